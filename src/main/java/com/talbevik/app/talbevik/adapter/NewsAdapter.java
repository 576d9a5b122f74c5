/*
 * Lists news entries from a JSON array, with a title and a preview image in each row. Tapping a
 * row copies the entry's "name" (as "title"), "text" and "images" into a new JSON object,
 * serializes it to a string under "content", and opens the single news screen with that Bundle.
 * The "text" and "images" keys match what NewsSingleAdapter reads from its JsonObject. updateList
 * replaces the array and redraws every row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.NewsSingleActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public NewsAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        LinearLayout newsItemWrap;
        ImageView itemImg;
        TextView itemTitle;

        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            // The holder is not registered as the row's listener, so taps are handled only by the
            // wrapper listener set during binding.
            v.setClickable(true);

            newsItemWrap = (LinearLayout) v.findViewById(R.id.newsItemWrap);
            itemTitle = (TextView) v.findViewById(R.id.newsTitle);
            itemImg = (ImageView) v.findViewById(R.id.newsImg);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_list_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JsonObject item = items.get(position).getAsJsonObject();

        holder.itemTitle.setText(item.get("name").getAsString());
        // The preview key here is "image_preview"; each element also needs "text" and an "images"
        // array for the tap to work.
        Picasso.with(mAct).load(item.get("image_preview").getAsString()).fit().into(holder.itemImg);

        holder.newsItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle newsParams = new Bundle();
                // Packing the entry as a JSON string lets the text and the image list travel
                // through a Bundle, which cannot hold Gson objects.
                JsonObject newsContent = new JsonObject();
                newsContent.addProperty("title", item.get("name").getAsString());
                newsContent.addProperty("text", item.get("text").getAsString());
                newsContent.add("images", item.get("images").getAsJsonArray());
                // The object is serialized right away, so the opened screen gets a snapshot of the
                // entry as it was at tap time.
                newsParams.putString("content", newsContent.toString());
                mAct.openActivity(NewsSingleActivity.class, newsParams);

            }
        });

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Replaces the array and redraws every row from it.
     */
    public void updateList(JsonArray newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }
}
