/*
 * Shows ten rows, each loading the same fixed remote image into its note avatar with Picasso.
 * Neither the row count nor the image depends on the position or on the items array, so every row
 * looks the same whatever array is passed in.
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
import com.squareup.picasso.Picasso;

public class NotesListAdapter extends RecyclerView.Adapter<NotesListAdapter.ViewHolder> {
    public BaseActivity mAct;
    public JsonArray items;

    public NotesListAdapter(BaseActivity mAct, JsonArray items) {
        this.mAct = mAct;
        this.items = items;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ImageView galleryImg;

        public ViewHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);

            galleryImg = (ImageView) v.findViewById(R.id.noteAva);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from notes_item, and the holder keeps only the noteAva ImageView.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notes_item, parent, false);
        return new ViewHolder(v, viewType, mAct);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        final Bundle readyItem = new Bundle();


        // fit() scales the image to the ImageView's laid-out size, so the load waits for layout.
        Picasso.with(mAct).load("https://avatarfiles.alphacoders.com/134/13402.jpg").fit().into(holder.galleryImg);
        holder.galleryImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public int getItemCount() {
        // The count is the constant 10, so the number of rows stays the same whatever the items
        // array holds.
        return 10;
    }

}
