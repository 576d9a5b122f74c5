/*
 * Displays a row of icons in a RecyclerView, loading each element's "img" URL into an ImageView
 * with Picasso. Items have no click handling, and updateIconList swaps the backing array and
 * redraws every item.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class IconHorizontalAdapter extends RecyclerView.Adapter<IconHorizontalAdapter.ViewHolder> {
    public BaseActivity bAct;
    public JsonArray icons;

    public IconHorizontalAdapter(BaseActivity mAct, JsonArray icons) {
        bAct = mAct;
        this.icons = icons;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView itemImg;
        public Context context;

        public ViewHolder(View itemView, int ViewType, Context ctx) {
            super(itemView);
            context = ctx;

            itemView.setClickable(true);

            itemImg = (ImageView)itemView.findViewById(R.id.iconHorizontal);
        }

        @Override
        public void onClick(final View view) {
        }
    }

    @Override
    public IconHorizontalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.icon_horizontal_item, parent, false);
        // The holder stores the activity, not the parent's context, as its context.
        return new ViewHolder(v, viewType, bAct);
    }

    @Override
    public void onBindViewHolder(IconHorizontalAdapter.ViewHolder holder, int position) {
        // Each element must be a JSON object with an "img" string; any other shape makes
        // getAsJsonObject throw, or makes get return null so the getAsString that follows throws.
        JsonObject icon = icons.get(position).getAsJsonObject();

        // fit() holds the request until itemImg has been measured, then resizes the icon to its
        // bounds.
        Picasso.with(bAct).load(icon.get("img").getAsString()).fit().into(holder.itemImg);
    }

    @Override
    public int getItemCount() {
        return icons.size();
    }

    public void updateIconList(JsonArray newList){
        icons = newList;
        notifyDataSetChanged();
    }
}
