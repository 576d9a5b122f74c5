/*
 * Lists one gallery's images in a RecyclerView, each element an object with "img" and an optional
 * "text" caption. Tapping an image calls back into the hosting GalleryDetailsActivity with the
 * whole array and the tapped index, so that screen can show its popup at that image. updateGallery
 * swaps the array and redraws all rows.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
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

public class GalleryDetailsAdapter extends RecyclerView.Adapter<GalleryDetailsAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public GalleryDetailsAdapter(BaseActivity act, JsonArray items) {
        mAct = act;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView gallDetTitle;
        public ImageView galleryImg;
        public Context context;

        public ViewHolder(View itemView, int ViewType, Context ctx) {
            super(itemView);
            context = ctx;

            itemView.setClickable(true);

            gallDetTitle = (TextView) itemView.findViewById(R.id.gallDetTitle);
            galleryImg = (ImageView) itemView.findViewById(R.id.gallDetImg);
        }

        @Override
        public void onClick(final View view) {
        }
    }

    @Override
    public GalleryDetailsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_details_grid_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(GalleryDetailsAdapter.ViewHolder holder, final int position) {
        final JsonObject singleItem = items.get(position).getAsJsonObject();

        Picasso.with(mAct).load(singleItem.get("img").getAsString()).fit().into(holder.galleryImg);

        // Without "text" the title is left as it was, so a recycled holder keeps the caption from
        // its earlier bind.
        if(singleItem.get("text") != null){
            holder.gallDetTitle.setText(singleItem.get("text").getAsString());
        }

        holder.galleryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast happens at tap time, so hosting this adapter anywhere other than
                // GalleryDetailsActivity throws ClassCastException on the first tap.
                GalleryDetailsActivity gAct = (GalleryDetailsActivity) mAct;
                // Passes the current items reference, so after updateGallery the popup receives
                // the new array.
                gAct.updateGallPopup(items, position);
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
