/*
 * Inflates the vr_fragment layout and fills its RecyclerView with a vertical list whose rows come
 * from a VRWaterFallAdapter built on the host activity.
 */
package com.wellator.streetmap;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class VRFragment extends Fragment {
    RecyclerView list_view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vr_fragment, container, false);

        list_view = view.findViewById(R.id.list_view);
        // The RecyclerView needs a layout manager before it can lay out the adapter's rows.
        list_view.setLayoutManager(new LinearLayoutManager(getActivity()));
        list_view.setAdapter(new VRWaterFallAdapter(getActivity()));

        return view;
    }
}
