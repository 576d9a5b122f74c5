/*
 * Shows gallery covers in a RecyclerView, each element an object with "name", "img_preview" and an
 * "imgs" value. Binding sets the caption, loads the preview with Picasso and prepares a Bundle
 * holding the name and the imgs value as JSON text. Tapping the preview opens
 * GalleryDetailsActivity with that Bundle; updateGallery replaces the array and redraws every row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.GalleryDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public GalleryAdapter(BaseActivity act, JsonArray items) {
        mAct = act;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView galleryName;
        public ImageView galleryImg;
        public Context context;

        public ViewHolder(View itemView, int ViewType, Context ctx) {
            super(itemView);
            context = ctx;

            itemView.setClickable(true);

            galleryName = (TextView)itemView.findViewById(R.id.galleryName);
            galleryImg = (ImageView) itemView.findViewById(R.id.galleryImg);
        }

        @Override
        public void onClick(final View view) {
        }
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_grid_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(GalleryAdapter.ViewHolder holder, int position) {
        JsonObject singleItem = items.get(position).getAsJsonObject();
        final Bundle args = new Bundle();

        args.putString("galleryName", singleItem.get("name").getAsString());
        // toString on a JsonElement yields its JSON text, so imgs reaches the next screen as one
        // string that has to be parsed again there.
        args.putString("galleryData", singleItem.get("imgs").toString());

        holder.galleryName.setText(singleItem.get("name").getAsString());
        // fit() defers loading until galleryImg has been measured and resizes the preview to it.
        Picasso.with(mAct).load(singleItem.get("img_preview").getAsString()).fit().into(holder.galleryImg);

        // Only the preview image opens the details screen; the listener is replaced on each bind,
        // so a recycled holder opens the gallery it currently shows.
        holder.galleryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.openActivity(GalleryDetailsActivity.class, args);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateGallery(JsonArray newList){
        items = newList;
        notifyDataSetChanged();
    }
}
