// Stand-in for the map SDK's place suggestion search (the map service can't be reached here):
// answers on the main thread with the places of a small table in the asked city whose name holds
// the keyword. One place has no point, as the real service sometimes answers.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SuggestionSearch {
    private static final List<SuggestionResult.SuggestionInfo> PLACES = Arrays.asList(
            new SuggestionResult.SuggestionInfo("天安门广场", "北京", "东城区", "东长安街", new LatLng(39.903, 116.397)),
            new SuggestionResult.SuggestionInfo("天坛公园", "北京", "东城区", "天坛东里甲1号", new LatLng(39.882, 116.406)),
            new SuggestionResult.SuggestionInfo("天安门地铁站", "北京", "东城区", "地铁1号线", null),
            new SuggestionResult.SuggestionInfo("故宫博物院", "北京", "东城区", "景山前街4号", new LatLng(39.916, 116.397)),
            new SuggestionResult.SuggestionInfo("外滩", "上海", "黄浦区", "中山东一路", new LatLng(31.240, 121.490)),
            new SuggestionResult.SuggestionInfo("新天地", "上海", "黄浦区", "太仓路181弄", new LatLng(31.219, 121.475)));

    private OnGetSuggestionResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        final List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        for (SuggestionResult.SuggestionInfo place : PLACES) {
            if (place.city.equals(option.city) && place.key.contains(option.keyword)) {
                found.add(place);
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetSuggestionResult(new SuggestionResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
