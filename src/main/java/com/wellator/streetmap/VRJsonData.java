/*
 * Holds one VR list entry: a poster image, a title and the page URL a member opens.
 */
package com.wellator.streetmap;

/**
 * One entry of assets/jingdian.json.
 */
public class VRJsonData {
    private String poster;
    private String title;
    private String url;

    public String getPoster() {
        return poster;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
