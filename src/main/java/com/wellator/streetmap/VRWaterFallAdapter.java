/*
 * Loads a list of VRJsonData entries from the bundled asset jingdian.json once, in the
 * constructor, and shows them two per row in a RecyclerView. The row at position p binds entries
 * 2p and 2p+1 to its left and right image button and title. It also stores each entry's index as
 * that button's view id. A click reads the index back from the id: when QukanUtils.isVip() is true
 * it opens BrowserActivity with that entry's title and URL, otherwise it opens VipActivity.
 */
package com.wellator.streetmap;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

public class VRWaterFallAdapter extends RecyclerView.Adapter<VRWaterFallAdapter.WaterFallViewHolder> {

    private Context context;
    /**
     * Filled once by initData and not replaced afterwards; getItemCount, binding and the click
     * handlers all index into it.
     */
    List<VRJsonData> vrJsonDataList;

    public VRWaterFallAdapter(Context context) {
        this.context = context;
        initData();
    }

    /**
     * Parses the whole asset text as a JSON array, then lets Gson map each element to VRJsonData
     * through the TypeToken, because a generic List type cannot be passed as a plain class.
     */
    private void initData() {
        String vr_json = readLocalJson(context, "jingdian.json");
        Gson gson = new Gson();
        Type type = new TypeToken<List<VRJsonData>>() {}.getType();
        JsonParser parser = new JsonParser();
        JsonArray jsonArray = parser.parse(vr_json).getAsJsonArray();
        vrJsonDataList = gson.fromJson(jsonArray, type);
    }

    /**
     * Reads the asset into a byte buffer sized by available() and decodes it as UTF-8; any
     * exception is caught and ignored, so the method then returns the initial empty string.
     */
    public String readLocalJson(Context context, String fileName) {
        String jsonString = "";

        try {
            //获取assets资源管理器
            AssetManager assetManager = context.getResources().getAssets();
            // 通过管理器打开文件并读取
            //打开本地
            InputStream inputStream = assetManager.open(fileName);
            //读取内容
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            jsonString = new String(buffer, "utf-8");
        } catch (Exception e) {
        }

        return jsonString;
    }



    @NonNull
    @Override
    public WaterFallViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new WaterFallViewHolder(LayoutInflater.from(context).inflate(R.layout.vrwaterfall_item,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull WaterFallViewHolder holder, final int position) {

        // Row position p owns entries 2p and 2p+1; for example row 3 shows entries 6 and 7.
        VRJsonData vrJsonData = vrJsonDataList.get(position*2);

        Glide.with(context)
                .load(vrJsonData.getPoster())
                .into(holder.imageButton1);

        holder.textView1.setText(vrJsonData.getTitle());
        // The entry index travels as the view id so the click code can find its entry; it is set
        // again on every bind because holders are recycled across rows.
        holder.imageButton1.setId(position*2);
        holder.imageButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                // VIP status is checked at click time rather than bind time, so a user who becomes
                // VIP later needs no rebind.
                if (QukanUtils.isVip()) {
                    int index = view.getId();
                    intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("TITLE", vrJsonDataList.get(index).getTitle());
                    intent.putExtra("URL", vrJsonDataList.get(index).getUrl());
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, VipActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        vrJsonData = vrJsonDataList.get(position*2+1);

        Glide.with(context)
                .load(vrJsonData.getPoster())
                .into(holder.imageButton2);

        holder.textView2.setText(vrJsonData.getTitle());
        holder.imageButton2.setId(position*2+1);
        holder.imageButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                if (QukanUtils.isVip()) {
                    int index = view.getId();
                    intent = new Intent(context, BrowserActivity.class);
                    intent.putExtra("TITLE", vrJsonDataList.get(index).getTitle());
                    intent.putExtra("URL", vrJsonDataList.get(index).getUrl());
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, VipActivity.class);
                    context.startActivity(intent);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Integer division pairs entries into rows: with 7 entries there are 3 rows, entry 6 is
        // never shown, and position*2+1 stays inside the list.
        return vrJsonDataList.size()/2;
    }


    /**
     * Holds the two button and title pairs of one row layout, looked up once when the holder is
     * created.
     */
    class WaterFallViewHolder extends RecyclerView.ViewHolder {

        private ImageButton imageButton1;
        private ImageButton imageButton2;
        private TextView textView1;
        private TextView textView2;
        public WaterFallViewHolder(@NonNull View itemView) {
            super(itemView);
            imageButton1 = itemView.findViewById(R.id.imageView1);
            textView1 = itemView.findViewById(R.id.textView1);
            imageButton2 = itemView.findViewById(R.id.imageView2);
            textView2 = itemView.findViewById(R.id.textView2);
        }
    }
}
