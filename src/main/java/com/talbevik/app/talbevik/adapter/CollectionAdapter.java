/*
 * Shows collections from a JSON array as image rows with titles, all rows sharing a fixed total
 * image height. A tap on the image leads to either a product grid or a category list, depending on
 * the item's child flag. Both destinations get the collection name as collName and its numeric id
 * as catId. updateList replaces the array and rebinds all rows, so the per-row height is
 * recomputed for the new count.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolder> {

    public BaseActivity mAct;
    public JsonArray items;
    public int height;


    public CollectionAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
        height = 0;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_type_item, parent, false);
        return new ViewHolder(view, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final JsonObject item = items.get(position).getAsJsonObject();
        holder.itemTitle.setText(item.get("name").getAsString());

        // Items share a fixed total height equally
        int sHeight = 1170/items.size();
        Log.e("height item",sHeight+"");
        // Each image is resized to 960 wide by that height and center-cropped, so it fills the row
        // and its edges are trimmed to fit the aspect.
        Picasso.with(mAct).load(item.get("img").getAsString()).resize(960,
                sHeight).centerCrop().into(holder.itemImage);

        items.size();

        holder.itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A child value of 0 opens ProductsGridActivity and 1 opens CategoryListActivity;
                // any other value leaves the tap without effect.
                if (item.get("child").getAsInt() == 0) {
                    Bundle b = new Bundle();
                    b.putString("collName", item.get("name").getAsString());
                    b.putInt("catId", item.get("id").getAsInt());
                    mAct.openActivity(ProductsGridActivity.class, b);
                } else if (item.get("child").getAsInt() == 1) {
                    Bundle b = new Bundle();
                    b.putString("collName", item.get("name").getAsString());
                    b.putInt("catId", item.get("id").getAsInt());
                    mAct.openActivity(CategoryListActivity.class, b);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Context context;
        ImageView itemImage;
        TextView itemTitle;
        View divider;

        public ViewHolder( View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            // Row taps reach the holder's own onClick, which is empty, so only taps on the image
            // navigate.
            itemView.setOnClickListener(this);

            itemImage = (ImageView) itemView.findViewById(R.id.listTypeImage);
            itemTitle = (TextView) itemView.findViewById(R.id.listTypeTitle);
            divider = itemView.findViewById(R.id.itemDivider);
        }

        @Override
        public void onClick(View v) {

        }
    }

    public void updateList(JsonArray data) {
        items = data;
        notifyDataSetChanged();
    }
}
