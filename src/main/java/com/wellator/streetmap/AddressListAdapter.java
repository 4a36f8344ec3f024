/*
 * Lists place suggestions as rows of a label and an address, taken from three parallel lists the
 * caller hands over together. Tapping a row builds a street-view URL from the coordinate at the
 * same position. It then opens BrowserActivity with the label as TITLE and that URL as URL.
 */
package com.wellator.streetmap;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * The place suggestions of the search; a tap opens the street view of that place.
 */
public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {
    private Context context;
    /**
     * The three lists are read by the same position, so they must have equal length; the row count
     * comes from labels alone.
     */
    private List<String> labels = new ArrayList<>();
    private List<String> addresses = new ArrayList<>();
    private List<LatLng> coords = new ArrayList<>();

    public AddressListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the caller's lists as given and redraws every row, so changes the caller makes to them
     * later show only after another notify.
     */
    public void initData(List<String> labels, List<String> addresses, List<LatLng> coords) {
        this.labels = labels;
        this.addresses = addresses;
        this.coords = coords;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AddressViewHolder(LayoutInflater.from(context).inflate(R.layout.address_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AddressViewHolder viewHolder, final int position) {
        viewHolder.label.setText(labels.get(position));
        viewHolder.address.setText(addresses.get(position));
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatLng pt = coords.get(position);
                String url = "http://street.example/street/?lat=" + pt.latitude + "&lng=" + pt.longitude;
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("TITLE", labels.get(position));
                intent.putExtra("URL", url);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    class AddressViewHolder extends RecyclerView.ViewHolder {
        private TextView label;
        private TextView address;

        public AddressViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.address_label);
            address = itemView.findViewById(R.id.address_text);
        }
    }
}
