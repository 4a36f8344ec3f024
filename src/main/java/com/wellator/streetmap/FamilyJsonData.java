/*
 * Holds one family entry: a header image, a name, a watcher count, thumbnail picture addresses, an
 * address and a point, all read-only.
 */
package com.wellator.streetmap;

import java.util.List;

/**
 * One entry of assets/recode.json.
 */
public class FamilyJsonData {
    private String headerimg;
    private String name;
    private int people;
    private List<String> pic_thumb_arr;
    private String address;
    /**
     * lat and lng make up the street-view URL of the family list; the tests expect
     * lat=31.24&lng=121.49 for the entry named 小李.
     */
    private double lat;
    private double lng;

    public String getHeaderimg() {
        return headerimg;
    }

    public String getName() {
        return name;
    }

    public int getPeople() {
        return people;
    }

    public List<String> getPic_thumb_arr() {
        return pic_thumb_arr;
    }

    public String getAddress() {
        return address;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
