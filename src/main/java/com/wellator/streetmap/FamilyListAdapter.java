/*
 * A RecyclerView adapter that shows one card per entry of the bundled asset "recode.json". It
 * reads the asset into a string, which Gson turns into a list of FamilyJsonData in the
 * constructor. The list is never changed after that, so getItemCount and onBindViewHolder both
 * read the same fixed data. Tapping a card opens BrowserActivity with the entry's name and a
 * street view URL built from its coordinates.
 */
package com.wellator.streetmap;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class FamilyListAdapter extends RecyclerView.Adapter<FamilyListAdapter.FamilyListViewHolder> {
    private Context context;

    /**
     * Filled once by initData in the constructor; it is not null once construction has finished.
     */
    List<FamilyJsonData> familyJsonDataList;

    public FamilyListAdapter(Context context) {
        super();
        this.context = context;
        initData();
    }

    /**
     * The whole asset must be a JSON array. readLocalJson returns an empty string on any read
     * error, which is not an array, so getAsJsonArray then throws and the adapter cannot be built.
     */
    private void initData() {
        String jsonData = readLocalJson(context, "recode.json");
        Gson gson = new Gson();
        Type type = new TypeToken<List<FamilyJsonData>>() {
        }.getType();
        JsonElement jsonElement = new JsonParser().parse(jsonData);
        JsonArray jsonArray = jsonElement.getAsJsonArray();
        familyJsonDataList = gson.fromJson(jsonArray, type);
    }

    /**
     * This sizes the buffer from available() and relies on a single read() filling it before
     * decoding the bytes as UTF-8. Any exception is swallowed and the empty string is returned.
     */
    public String readLocalJson(Context context, String assetsFileName) {
        String resultString = "";
        try {
            InputStream stream = context.getResources().getAssets().open(assetsFileName);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            resultString = new String(buffer, "utf-8");
        } catch (Exception e) {
        }
        return resultString;
    }

    @NonNull
    @Override
    public FamilyListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FamilyListViewHolder(LayoutInflater.from(context).inflate(R.layout.family_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FamilyListViewHolder viewHolder, int position) {
        // Each entry must carry at least three thumbnail URLs, because indexes 0 to 2 are read
        // without a size check.
        FamilyJsonData data = familyJsonDataList.get(position);
        Glide.with(context).load(data.getHeaderimg()).into(viewHolder.userHead);
        viewHolder.userName.setText(data.getName());
        // A count of 12 is shown as "12人正在围观 > ".
        viewHolder.peopleTitle.setText(data.getPeople() + "人正在围观 > ");
        Glide.with(context).load(data.getPic_thumb_arr().get(0)).into(viewHolder.imageView1);
        Glide.with(context).load(data.getPic_thumb_arr().get(1)).into(viewHolder.imageView2);
        Glide.with(context).load(data.getPic_thumb_arr().get(2)).into(viewHolder.imageView3);
        viewHolder.userPos.setText(data.getAddress());
        // The card's view id is set to its adapter position so that the click handler can find the
        // entry again. For example, the card at position 3 gets id 3, and a click on it reads
        // familyJsonDataList.get(3).
        viewHolder.userView.setId(position);
        viewHolder.userView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();
                FamilyJsonData data = familyJsonDataList.get(id);
                // Latitude and longitude are placed in the query string exactly as the getters
                // return them.
                String url = "http://street.example/street/?lat=" + data.getLat() + "&lng=" + data.getLng();
                Intent intent = new Intent(context, BrowserActivity.class);
                intent.putExtra("TITLE", data.getName());
                intent.putExtra("URL", url);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return familyJsonDataList.size();
    }

    class FamilyListViewHolder extends RecyclerView.ViewHolder {
        private ImageView userHead;
        private TextView userName;
        private TextView peopleTitle;
        private ImageView imageView1;
        private ImageView imageView2;
        private ImageView imageView3;
        private TextView userPos;
        private RelativeLayout userView;

        public FamilyListViewHolder(@NonNull View itemView) {
            super(itemView);
            userView = itemView.findViewById(R.id.user_view);
            userHead = itemView.findViewById(R.id.user_head);
            userName = itemView.findViewById(R.id.user_name);
            peopleTitle = itemView.findViewById(R.id.people_title);
            imageView1 = itemView.findViewById(R.id.imageView1);
            imageView2 = itemView.findViewById(R.id.imageView2);
            imageView3 = itemView.findViewById(R.id.imageView3);
            userPos = itemView.findViewById(R.id.user_pos);
        }

    }

}
