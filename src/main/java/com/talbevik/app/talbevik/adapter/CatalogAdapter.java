/*
 * Lists catalogs from a JSON array, each row showing the name and the first image. Taps go either
 * to a sub-catalog page inside ToolsActivity or to CatalogDetailsActivity. The tools activity is
 * passed apart from the base activity because sub-catalog navigation goes through its
 * globSubCatalog field and openFragPage method. updateCatalog replaces the array and redraws all
 * rows.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.CatalogDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.ToolsActivity;
import com.squareup.picasso.Picasso;

public class CatalogAdapter extends RecyclerView.Adapter<CatalogAdapter.ViewHolder> {

    public BaseActivity mAct;
    public ToolsActivity tAct;
    public JsonArray items;

    public CatalogAdapter(BaseActivity mAct, ToolsActivity tAct, JsonArray items) {
        this.mAct = mAct;
        this.tAct = tAct;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.catalog_list_item, parent, false);
        return new ViewHolder(view, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Each element must be an object with a string name and an img array; a missing key makes
        // the getAs calls throw.
        final JsonObject item = items.get(position).getAsJsonObject();
        holder.itemTitle.setText(item.get("name").getAsString());

        // "img" must be present and be an array, and only its first entry is shown. With an empty
        // array no image is loaded: a recycled row's pending load is cancelled and the placeholder
        // shown.
        if(item.get("img").getAsJsonArray().size() != 0) {
            // Picasso's fit() waits until the image view is measured and then scales the image to
            // its size.
            Picasso.with(mAct).load(item.get("img").getAsJsonArray().get(0).getAsString()).fit().into(holder.itemImg);
        } else {
            Picasso.with(mAct).cancelRequest(holder.itemImg);
            holder.itemImg.setImageResource(R.drawable.placeholder);
        }

        // The year and format line is always hidden in this list.
        holder.itemYearFormat.setVisibility(View.GONE);

        holder.catalogItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The details screen receives the name as catalogName and the whole item,
                // serialized as JSON text, under catalog.
                final Bundle b = new Bundle();
                b.putString("catalogName", item.get("name").getAsString());
                b.putString("catalog", item.toString());
                // Catalogs with sub-catalogs open the sub-catalog page instead of the details screen
                if(item.get("sub") != null) {
                    if (item.get("sub").getAsJsonArray().size() != 0) {
                        Log.e("catalog adapter sub", item.get("sub").getAsJsonArray().toString());
                        // The array is stored on the tools activity before the page switch, so it
                        // is already in place when openFragPage(4, true) runs.
                        tAct.globSubCatalog = item.get("sub").getAsJsonArray();
                        tAct.openFragPage(4, true);
                    } else {
                        mAct.openActivity(CatalogDetailsActivity.class, b);
                    }
                } else {
                    mAct.openActivity(CatalogDetailsActivity.class, b);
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
        LinearLayout catalogItemWrap;
        ImageView itemImg;
        TextView itemTitle, itemYearFormat, itemFileSize;

        public ViewHolder( View itemView, int viewType, Context context) {
            super(itemView);
            this.context = context;
            itemView.setClickable(true);
            catalogItemWrap = (LinearLayout) itemView.findViewById(R.id.catalogItemWrap);
            itemTitle = (TextView) itemView.findViewById(R.id.catalogTitle);
            itemYearFormat = (TextView) itemView.findViewById(R.id.yearFormat);
            itemFileSize = (TextView) itemView.findViewById(R.id.fileSize);
            itemImg = (ImageView) itemView.findViewById(R.id.catalogImg);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Swaps in a new catalog array and rebinds every row through notifyDataSetChanged.
     */
    public void updateCatalog(JsonArray data) {
        items = data;
        notifyDataSetChanged();
    }

}
