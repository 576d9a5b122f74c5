/*
 * Lists category names from a JSON array and opens ProductsTabGridActivity when a row is tapped.
 * Each row's bundle carries the category name as catName and the row's adapter position as
 * tabPosition, so the opened screen receives the index of the tapped category within this list.
 * updateList replaces the array and rebinds every row, which also rebuilds those bundles.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.ProductsTabGridActivity;
import com.talbevik.app.talbevik.R;

public class CategoryListAdapter extends RecyclerView.Adapter<CategoryListAdapter.ViewHolder> {

    public BaseActivity mAct;
    public JsonArray items;

    public CategoryListAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_list_item, parent, false);
        return new ViewHolder(view, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Each element must be an object with a string name. The bundle is built at bind time with
        // the position current then.
        final JsonObject item = items.get(position).getAsJsonObject();
        final Bundle b = new Bundle();
        b.putString("catName", item.get("name").getAsString());
        b.putInt("tabPosition", position);

        holder.itemTitle.setText(item.get("name").getAsString());

        // The listener is set on the whole row view and replaces any listener left from an earlier
        // binding when the row is recycled.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAct.openActivity(ProductsTabGridActivity.class, b);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Context context;
        TextView itemTitle;
        View divider;

        public ViewHolder( View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            itemTitle = (TextView) itemView.findViewById(R.id.catTitle);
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
