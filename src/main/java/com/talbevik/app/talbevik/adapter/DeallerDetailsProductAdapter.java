/*
 * Shows a dealer's showroom images in a RecyclerView, where every element of the JSON array is an
 * image URL string loaded by Picasso. Tapping an image moves the activity's zoom ViewPager to the
 * same index and makes the zoom popup visible, so the list and that pager rely on the same array
 * order. The constructor casts the given activity to DeallerDetailsActivity, so the adapter can
 * only be built from that screen; updateSR swaps the array and redraws every row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.DeallerDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class DeallerDetailsProductAdapter extends RecyclerView.Adapter<DeallerDetailsProductAdapter.ViewHolder> {
    public BaseActivity mAct;
    public DeallerDetailsActivity dAct;
    public JsonArray items;

    public DeallerDetailsProductAdapter(BaseActivity act, JsonArray items) {
        mAct = act;
        dAct = (DeallerDetailsActivity) act;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView galleryImg;
        public Context context;

        public ViewHolder(View itemView, int ViewType, Context ctx) {
            super(itemView);
            context = ctx;

            itemView.setClickable(true);

            galleryImg = (ImageView) itemView.findViewById(R.id.ddProdImg);
        }

        @Override
        public void onClick(final View view) {
        }
    }

    @Override
    public DeallerDetailsProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.dealler_details_product_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(DeallerDetailsProductAdapter.ViewHolder holder, int position) {
        // Each element must be a JSON string; getAsString throws for an object or array element.
        String singleItem = items.get(position).getAsString();
        Bundle args = new Bundle();

        // fit() defers the load until galleryImg has been measured and then resizes the image to
        // its bounds.
        Picasso.with(mAct).load(singleItem).fit().into(holder.galleryImg);

        // A new listener is set on every bind, replacing the one left by an earlier binding of
        // this recycled holder, so the tap uses the position shown now.
        holder.galleryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dAct.imgZoomViewPager.setCurrentItem(position);
                dAct.imgZoomPopup.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateSR(JsonArray newList){
        items = newList;
        notifyDataSetChanged();
    }
}
