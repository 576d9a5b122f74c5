/*
 * Each page inflates the popup item layout, adds a Picasso-loaded TouchImageView into its imgWrap
 * container, and shows or hides the caption. The host activity is cast to GalleryDetailsActivity
 * in the constructor, so the adapter can only be built from that screen. updateSlider replaces the
 * array and calls notifyDataSetChanged, but getItemPosition is not overridden, so pages already
 * built keep their content and only the page count changes.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.GalleryDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.squareup.picasso.Picasso;

/**
 * Full-screen, zoomable pager over one gallery's images. Each element must have "img"; "text" is
 * optional.
 */
public class GalleryDetailsPopupAdapter extends PagerAdapter {
    public BaseActivity mAct;
    public JsonArray items;
    public GalleryDetailsActivity gAct;

    public GalleryDetailsPopupAdapter(BaseActivity bAct, JsonArray items) {
        mAct = bAct;
        gAct = (GalleryDetailsActivity) mAct;
        this.items = items;
    }

    public void updateSlider(JsonArray newList){
        items = newList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj){
        return v.equals(obj);
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        JsonObject item = items.get(position).getAsJsonObject();
        String imgUrl = item.get("img").getAsString();
        View view = null;

        // Inflating against the pager with attachToRoot false lets the root's layout attributes
        // resolve for the pager; the view is added explicitly further down.
        view = mAct.getLayoutInflater().inflate(R.layout.gallery_details_popup_item, collection, false);
        // Tags each page with its index, e.g. "gall-0" for the first image, so findViewWithTag can
        // look it up.
        view.setTag("gall-" + position);

        LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.imgWrap);

        TouchImageView img = new TouchImageView(collection.getContext());

        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        img.setId(R.id.gallDetPopupImg);
        // The image view's tag holds its URL.
        img.setTag(imgUrl);
        img.setLayoutParams(lparams);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        TextView title = (TextView) view.findViewById(R.id.gallDetPopupTitle);
        // text is optional, as in the grid. A missing or empty caption hides the caption area, but
        // the title is still set.
        String text = item.get("text") != null ? item.get("text").getAsString() : "";
        if(text.equals("")){
            RelativeLayout descWrap = (RelativeLayout) view.findViewById(R.id.gallDetPopupTextWrap);
            descWrap.setVisibility(View.GONE);
        }
        title.setText(text);

        // No fit() here, so the bitmap is decoded at its own size instead of being scaled to the
        // view first.
        Picasso.with(mAct).load(imgUrl).into(img);

        wrapper.addView(img);
        collection.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }
}
