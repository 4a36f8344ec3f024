/*
 * An address search screen that shows a list loaded by FamilyListAdapter and, above it, a
 * suggestion panel filled as the user types. Each text change sends the keyword and a city to the
 * map SDK's SuggestionSearch. Results come back through the listener set in onCreate, which fills
 * AddressListAdapter and reveals the panel. The back key hides the panel first and closes the
 * screen only on a second press, and onDestroy releases the search object.
 */
package com.wellator.streetmap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;

import java.util.ArrayList;

public class FamilyActivity extends Activity {
    /**
     * Taken from the "CITY" intent extra; when absent, it is set to a fixed default on the first
     * text change and kept for later searches.
     */
    private String city;
    private SuggestionSearch suggestionSearch;
    private MyEditText editText;

    /**
     * The container of the suggestion list; it starts hidden and becomes visible when the first
     * result arrives.
     */
    private RelativeLayout sugest_item;
    private RecyclerView sugest_list;
    private AddressListAdapter sugest_adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.family_activity);

        RecyclerView listView = findViewById(R.id.list_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter loads its own data in its constructor, so the list is filled before onCreate
        // returns.
        FamilyListAdapter listAdapter = new FamilyListAdapter(this);
        listView.setAdapter(listAdapter);


        sugest_item = findViewById(R.id.sugest_item);

        sugest_adapter = new AddressListAdapter(this);
        sugest_list = findViewById(R.id.sugest_list);
        sugest_list.setLayoutManager(new LinearLayoutManager(this));
        sugest_list.setAdapter(sugest_adapter);


        Intent intent = getIntent();
        city = intent.getStringExtra("CITY");

        // Created before the TextWatcher is attached, because afterTextChanged calls
        // requestSuggestion on it.
        suggestionSearch = SuggestionSearch.newInstance();
        OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
            @Override
            public void onGetSuggestionResult(SuggestionResult suggestionResult) {
                if (suggestionResult == null || suggestionResult.getAllSuggestions() == null) {
                    return;
                }
                ArrayList<String> labels = new ArrayList<>();
                ArrayList<String> addresses = new ArrayList<>();
                ArrayList<LatLng> coords = new ArrayList<>();
                // Suggestions without a point are skipped, so all three lists stay the same length
                // and line up by index. For example, with five results and one missing pt, each
                // list gets four entries.
                for (SuggestionResult.SuggestionInfo info : suggestionResult.getAllSuggestions()) {
                    if (info.pt == null) {
                        continue;
                    }
                    Log.e("info.ccity", "info.city" + info.city + "info.district" + info.district + "info.key" + info.key);
                    labels.add(info.key);
                    addresses.add(info.address);
                    coords.add(info.pt);
                }
                // The panel is shown even when every suggestion was skipped, in which case the
                // adapter gets three empty lists.
                sugest_item.setVisibility(View.VISIBLE);
                sugest_adapter.initData(labels, addresses, coords);
            }
        };
        suggestionSearch.setOnGetSuggestionResultListener(listener);

        editText = findViewById(R.id.btn_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This reads the field editText rather than the Editable parameter; both hold the
                // same text here.
                String keyword = editText.getText().toString();

                if (city == null) {
                    city = "北京";
                }
                // Clearing the field sends no request and leaves the last suggestions on screen.
                if (!keyword.equals("")) {
                    Log.d("neo", "city = " + city + " - keyword = " + keyword);
                    suggestionSearch.requestSuggestion((new SuggestionSearchOption()).city(city).keyword(keyword));
                }
            }
        });

        ImageView back = findViewById(R.id.btn_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }


    @Override
    public void onBackPressed() {
        // A first back press only hides an open suggestion panel; a second one runs the default
        // back handling.
        if (sugest_item.getVisibility() == View.VISIBLE) {
            sugest_item.setVisibility(View.INVISIBLE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; any result that arrives later has no listener left to
        // receive it.
        suggestionSearch.destroy();
    }
}
