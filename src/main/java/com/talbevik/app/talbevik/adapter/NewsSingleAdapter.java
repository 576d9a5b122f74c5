/*
 * Shows one news entry as a vertical list: position 0 holds the entry's "text" and each later
 * position shows one URL from its "images" array. getItemViewType returns 0 for the text row and 1
 * for image rows. onCreateViewHolder and onBindViewHolder use the same split to choose the holder
 * class and to cast to it. The row count is the number of images plus one, so an entry with three
 * images gives four rows.
 */
package com.talbevik.app.talbevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

/**
 * Parameterised on the base holder type because two different holder classes come back from
 * onCreateViewHolder.
 */
public class NewsSingleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public BaseActivity mAct;
    public JsonObject items;

    public NewsSingleAdapter(BaseActivity mAct, JsonObject items) {
        this.mAct = mAct;
        this.items = items;
    }

    public static class TextHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        TextView newsSingleTitle;

        public TextHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);

            newsSingleTitle = (TextView) v.findViewById(R.id.newsSingleText);
        }

        @Override
        public void onClick(View v) {
        }
    }

    public static class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Context context;
        ImageView newsSingleImage;

        public ImageHolder(View v, int viewType, Context context) {
            super(v);
            this.context = context;
            v.setClickable(true);

            newsSingleImage = (ImageView) v.findViewById(R.id.newsSingleImage);
        }

        @Override
        public void onClick(View v) {
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any non-zero type gets an image holder; getItemViewType only produces 0 and 1.
        if (viewType == 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_single_text_item, parent, false);
            return new TextHolder(v, viewType, mAct);
        } else  {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_single_image_item, parent, false);
            return new ImageHolder(v, viewType, mAct);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is worked out from the position the same way as at creation, so the holder
        // really is the class it is cast to.
        if (getItemViewType(position) == 0) {
            TextHolder textHolder = (TextHolder) holder;

            String newsText = items.get("text").getAsString();
            textHolder.newsSingleTitle.setText(newsText);
        } else {
            ImageHolder imageHolder = (ImageHolder) holder;

            // Subtracting one skips the text row: row 1 shows images[0] and row 3 shows images[2].
            String newsImg = items.get("images").getAsJsonArray().get(position - 1).getAsString();
            // No fit or resize is applied, so the image is loaded at its own size.
            Picasso.with(mAct).load(newsImg).into(imageHolder.newsSingleImage);
        }

    }

    @Override
    public int getItemCount() {
        // "images" must be present as an array; an empty one leaves only the text row, giving a
        // count of 1.
        return items.get("images").getAsJsonArray().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }
}
