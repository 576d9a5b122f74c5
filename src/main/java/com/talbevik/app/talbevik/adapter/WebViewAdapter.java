/*
 * Lists news items from a Gson array of objects, each row showing the item's "name" and a preview
 * picture. The picture comes from "image_preview" when starting that load succeeds, otherwise from
 * "image". Tapping the row opens WebViewActivity through the host's openActivity, passing the name
 * as the title and either the HTML from "text" or the address from "url". updateList replaces the
 * array and redraws every row.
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
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.WebViewActivity;
import com.squareup.picasso.Picasso;

public class WebViewAdapter extends RecyclerView.Adapter<WebViewAdapter.ViewHolder>{
    public BaseActivity mAct;

    public JsonArray items;

    public WebViewAdapter(BaseActivity act, JsonArray items) {
        this.mAct = act;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView itemTitle;
        ImageView itemImg;
        LinearLayout newsItemWrap;
        Context context;

        public ViewHolder(View view, int viewType, Context c) {
            super(view);
            context = c;
            view.setClickable(true);
            newsItemWrap =(LinearLayout)view.findViewById(R.id.newsItemWrap);
            itemTitle = (TextView) view.findViewById(R.id.newsTitle);
            itemImg = (ImageView) view.findViewById(R.id.newsImg);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public WebViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
        View listItem= LayoutInflater.from(parent.getContext()).inflate(
                R.layout.news_list_item, parent, false);
        return new WebViewAdapter.ViewHolder(listItem,viewType, mAct);
    }

    @Override
    public void onBindViewHolder(final WebViewAdapter.ViewHolder holder, final int position) {
        // Each element must be a JSON object, because Gson's getAsJsonObject throws
        // IllegalStateException for anything else.
        final JsonObject item = items.get(position).getAsJsonObject();

        // A missing "name" makes get return null, so this call throws NullPointerException.
        holder.itemTitle.setText(item.get("name").getAsString());

        // A missing "image_preview" throws NullPointerException, a JSON null throws
        // UnsupportedOperationException, and an empty string is rejected by Picasso's load. Any of
        // these switches to "image", whose own failures are not caught.
        try{
            Picasso.with(mAct)
                    .load(item.get("image_preview").getAsString())
                    .fit()
                    .into(holder.itemImg)
            ;
        }catch (Exception e){
            Picasso.with(mAct)
                    .load(item.get("image").getAsString())
                    .fit()
                    .into(holder.itemImg)
            ;
        }

        holder.newsItemWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The name is read again from the object captured at bind time, not from the row's
                // text.
                String name = item.get("name").getAsString();

                bundle.putString("title", name);
                // "text" wins when both keys exist, and with neither key the bundle carries only
                // the title.
                if (item.has("text")) {
                    bundle.putString("htmlContent", item.get("text").getAsString());
                } else if (item.has("url")) {
                    bundle.putString("urlContent", item.get("url").getAsString());
                }

                mAct.openActivity(WebViewActivity.class, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void updateList(JsonArray items) {
        this.items = items;
        notifyDataSetChanged();
    }
}
