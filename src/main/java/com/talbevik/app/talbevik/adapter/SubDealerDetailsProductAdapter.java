/*
 * Shows a row of product images whose URLs come from a Gson array of strings, each loaded by
 * Picasso and sized to its view. Tapping an image sets the host activity's zoom pager to the same
 * index and makes its zoom popup visible, so this array and the pager's items must match index for
 * index. The host must be a SubDealerDetailsActivity, since the constructor casts to it. updateSR
 * swaps in a new array and redraws every row.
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
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.SubDealerDetailsActivity;
import com.squareup.picasso.Picasso;

public class SubDealerDetailsProductAdapter extends RecyclerView.Adapter<SubDealerDetailsProductAdapter.ViewHolder> {
    public BaseActivity mAct;
    public SubDealerDetailsActivity dAct;

    public JsonArray items;

    public SubDealerDetailsProductAdapter(BaseActivity act, JsonArray items) {
        this.mAct = act;
        // The cast throws ClassCastException when act is any other BaseActivity, so the adapter
        // can only be built on that screen.
        this.dAct = (SubDealerDetailsActivity)act;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView galleryImg;
        Context context;

        public ViewHolder(View view, int viewType, Context c) {
            super(view);
            context = c;
            view.setClickable(true);
            galleryImg = (ImageView) view.findViewById(R.id.ddProdImg);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public SubDealerDetailsProductAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                        int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.dealler_details_product_item, parent, false);
        return new SubDealerDetailsProductAdapter.ViewHolder(listItem,viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final SubDealerDetailsProductAdapter.ViewHolder holder, final int position) {
        // Each element must be a JSON primitive holding an image URL, and it is read again on
        // every bind.
        final String item = items.get(position).getAsString();
        final Bundle bundle = new Bundle();
        // fit() waits until the ImageView has been measured and then scales the picture to its
        // size.
        Picasso.with(mAct)
                .load(item)
                .fit()
                .into(holder.galleryImg)
        ;

        // The listener is set again on every bind, so a recycled holder always acts on the
        // position it was last bound to.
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

    public void updateSR(JsonArray items) {
        this.items = items;
        notifyDataSetChanged();
    }

}
