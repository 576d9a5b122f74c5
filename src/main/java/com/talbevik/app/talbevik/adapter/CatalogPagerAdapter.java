/*
 * Shows a strip of catalog images, one row per URL string in the array, and ties each thumbnail to
 * the catalog details activity's ViewPager. Tapping a thumbnail moves that pager. updateList swaps
 * in a new URL array and rebinds every row.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.CatalogDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class CatalogPagerAdapter extends RecyclerView.Adapter<CatalogPagerAdapter.ViewHolder> {

    public CatalogDetailsActivity mAct;
    public JsonArray items;

    public CatalogPagerAdapter(CatalogDetailsActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    @Override
    public CatalogPagerAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_pager_view, parent, false);
        return new ViewHolder(view, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final CatalogPagerAdapter.ViewHolder holder, final int position) {

        // Each element must be a plain URL string, since getAsString throws for objects and
        // arrays.
        String imgUrl = items.get(position).getAsString();

        Picasso.with(mAct)
            .load( imgUrl )
            .fit()
            .into(holder.iv);

        holder.iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager page is one less than the thumbnail position, so thumbnail 3 selects
                // page 2; position is the value captured when the row was bound.
                mAct.catalogVP.setCurrentItem( position-1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Holds only the catalogPagerIV image view from catalog_pager_view; clicks are handled by the
     * listener set in onBindViewHolder.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        Context context;
        ImageView iv;

        public ViewHolder( View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            iv = (ImageView) itemView.findViewById(R.id.catalogPagerIV);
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
