/*
 * Pages full-screen, pinch-zoomable showroom images for DeallerDetailsActivity, reading its array
 * from the activity's sr field at construction. Each page inflates the shared popup item layout,
 * hides its caption area, and adds a TouchImageView that Picasso fills from the URL string at that
 * index. Returning POSITION_NONE from getItemPosition makes the pager discard and rebuild every
 * page whenever notifyDataSetChanged is called.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.DeallerDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.squareup.picasso.Picasso;

public class DeallerShowRoomZoomAdapter extends PagerAdapter {
    public BaseActivity mAct;
    public JsonArray items;

    public DeallerShowRoomZoomAdapter(BaseActivity bAct) {
        mAct = bAct;
        // Keeps the array reference read here; if the activity later assigns a different array to
        // sr, this adapter still pages over the old one.
        items = ((DeallerDetailsActivity) mAct).sr;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View v, Object obj){
        // A page is identified by its root view, the same object instantiateItem returns and
        // destroyItem removes.
        return v.equals(obj);
    }

    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    @Override
    public View instantiateItem(ViewGroup collection, int position) {
        JsonElement item = items.get(position);
        String imgUrl = item.getAsString();
        View view = null;

        view = mAct.getLayoutInflater().inflate(R.layout.gallery_details_popup_item, null);
        // Gives each page a tag built from its index, e.g. "sr-2" for the third image, that
        // findViewWithTag can look up.
        view.setTag("sr-" + position);

        LinearLayout wrapper = (LinearLayout) view.findViewById(R.id.imgWrap);

        // The zoomable image is created in code and added to imgWrap; its id and its URL tag make
        // it findable inside the page.
        TouchImageView img = new TouchImageView(collection.getContext());

        ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        img.setId(R.id.gallDetPopupImg);
        img.setTag(imgUrl);
        img.setLayoutParams(lparams);
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout descWrap = (RelativeLayout) view.findViewById(R.id.gallDetPopupTextWrap);
        descWrap.setVisibility(View.GONE);

        Picasso.with(mAct).load(imgUrl).into(img);

        wrapper.addView(img);
        collection.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        View v = (View) view;
        ((ViewPager) collection).removeView(v);
    }
}
