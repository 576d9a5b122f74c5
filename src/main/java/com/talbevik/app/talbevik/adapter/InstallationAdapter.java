/*
 * Shows a JSON array of installations as a RecyclerView list, one catalog row per element, with
 * the element's "name" as the title and its "img_preview" URL loaded into the image by Picasso.
 * Tapping a row's wrapper opens the installation details screen through the hosting BaseActivity,
 * passing the name and the "img_text" URL in a Bundle. updateList swaps in a whole new array,
 * after which every row is bound again from it.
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
import com.talbevik.app.talbevik.InstallationDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class InstallationAdapter extends RecyclerView.Adapter<InstallationAdapter.ViewHolder> {
    /**
     * Static, so one value is shared by every instance of this adapter; each constructor call
     * overwrites it for all of them.
     */
    public static BaseActivity mAct;
    public JsonArray items;

    public InstallationAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    /**
     * Caches the three views found in catalog_list_item so binding does not search the row layout
     * again for each position.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        LinearLayout catalogItemWrap;
        ImageView itemImage;
        TextView itemTitle;

        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);
            v.setOnClickListener(this);
            catalogItemWrap = (LinearLayout) v.findViewById(R.id.catalogItemWrap);
            itemImage = (ImageView) v.findViewById(R.id.catalogImg);
            itemTitle = (TextView) v.findViewById(R.id.catalogTitle);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false lets RecyclerView attach the row itself while the row
        // still gets the parent's layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_list_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Each element must be a JSON object; getAsJsonObject throws IllegalStateException for any
        // other element, and a missing key returns null, which then fails on getAsString.
        final JsonObject item = items.get(position).getAsJsonObject();

        // The size is in scaled pixels and is set again on every bind.
        holder.itemTitle.setTextSize(14);
        holder.itemTitle.setText(item.get("name").getAsString());
        // fit() scales the image to the ImageView's measured size, so the load waits until the
        // view has been laid out.
        Picasso.with(mAct).load(item.get("img_preview").getAsString()).fit().into(holder.itemImage);

        // The listener captures this position's item, and rebinding a recycled holder replaces it,
        // so a tap always uses the element the row currently shows.
        holder.catalogItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle instParams = new Bundle();
                instParams.putString("instName",item.get("name").getAsString());
                instParams.putString("instImg",item.get("img_text").getAsString());
                mAct.openActivity(InstallationDetailsActivity.class, instParams);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reflects whichever array is current, so it changes after updateList.
        return items.size();
    }

    // Replace the whole list and redraw it
    public void updateList(JsonArray new_items) {
        this.items = new_items;
        notifyDataSetChanged();
    }
}
