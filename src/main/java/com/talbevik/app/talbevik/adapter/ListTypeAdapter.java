/*
 * Lists categories from a JSON array as wide image banners with titles; each element is read for
 * "name", "img", "id" and "child". A tap on a banner image picks the next screen from "child": 0
 * opens the product grid for that category and 1 opens another category list. Both targets receive
 * the name under "collName" and the numeric id under "catId" through BaseActivity.openActivity.
 * updateList replaces the array and redraws every row.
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
import com.talbevik.app.talbevik.CategoryListActivity;
import com.talbevik.app.talbevik.ProductsGridActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class ListTypeAdapter extends RecyclerView.Adapter<ListTypeAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public ListTypeAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ImageView itemImage;
        TextView itemTitle;
        View divider;

        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);
            v.setOnClickListener(this);
            itemImage = (ImageView) v.findViewById(R.id.listTypeImage);
            itemTitle = (TextView) v.findViewById(R.id.listTypeTitle);
            divider = v.findViewById(R.id.itemDivider);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_type_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final JsonObject item = items.get(position).getAsJsonObject();

        holder.itemTitle.setText(item.get("name").getAsString());
        // resize then centerCrop scales the image to cover a 960×194 pixel box and trims the
        // overflow; a 1920×600 source scales by 0.5 to 960×300 and loses 53 pixels at the top and
        // at the bottom.
        Picasso.with(mAct).load(item.get("img").getAsString()).resize(960, 194).centerCrop().into(holder.itemImage);

        // Only the image carries this listener, so tapping the title does not navigate.
        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // "child" is read as an int, so a numeric string also works; any value other than
                // 0 or 1 makes the tap do nothing.
                if (item.get("child").getAsInt() == 0) {
                    Bundle productsBundle = new Bundle();
                    productsBundle.putString("collName", item.get("name").getAsString());
                    // Both branches build the same two keys, so the target screens get identical
                    // parameters and only the activity differs.
                    productsBundle.putInt("catId", item.get("id").getAsInt());
                    mAct.openActivity(ProductsGridActivity.class, productsBundle);
                } else if (item.get("child").getAsInt() == 1) {
                    Bundle categories = new Bundle();
                    categories.putString("collName", item.get("name").getAsString());
                    categories.putInt("catId", item.get("id").getAsInt());
                    mAct.openActivity(CategoryListActivity.class, categories);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        // Reflects whichever array is current, so it changes after updateList.
        return items.size();
    }

    // Replace the whole list and redraw it
    public void updateList(JsonArray newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }
}
