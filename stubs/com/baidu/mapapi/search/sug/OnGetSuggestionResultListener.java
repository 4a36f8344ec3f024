// Stand-in for the map SDK's suggestion callback (the map service can't be reached here).
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
