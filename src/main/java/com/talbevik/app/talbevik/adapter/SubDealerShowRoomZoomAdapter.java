/*
 * Builds one full-screen, zoomable page per image URL for a ViewPager, taking the URL array from
 * the detail activity's sr field. Each page inflates the popup layout, hides its text area, adds a
 * TouchImageView that fills the image wrapper and has Picasso load the URL into it. Pages are
 * attached to the container here and removed in destroyItem, and the page view itself is the key
 * object the pager compares.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.SubDealerDetailsActivity;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.squareup.picasso.Picasso;

public class SubDealerShowRoomZoomAdapter extends PagerAdapter {
    public BaseActivity mAct;

    public JsonArray items;

    public SubDealerShowRoomZoomAdapter(BaseActivity act) {
        this.mAct = act;
        // The array reference is taken once, so a later reassignment of the activity's sr is not
        // seen here, while changes made to that same array are.
        this.items = ((SubDealerDetailsActivity)act).sr;
    }


    @Override
    public View instantiateItem(ViewGroup viewGroup, final int position) {
        final String item = items.get(position).getAsString();

        LayoutInflater inflater = mAct.getLayoutInflater();

        View picView = inflater.inflate(R.layout.gallery_details_popup_item, null);
        // The tag, such as "sr-3" for the fourth page, lets the page be looked up with
        // findViewWithTag.
        picView.setTag("sr-" + position);

        LinearLayout imgWrap =(LinearLayout) picView.findViewById(R.id.imgWrap);

        TouchImageView galleryImg = new TouchImageView(viewGroup.getContext());
        ViewGroup.LayoutParams imgParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
                );
        galleryImg.setId(R.id.gallDetPopupImg);
        // The image view is tagged with its own URL.
        galleryImg.setTag(item);
        galleryImg.setLayoutParams(imgParams);
        galleryImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

        RelativeLayout textWrap = (RelativeLayout)picView.findViewById(R.id.gallDetPopupTextWrap);
        textWrap.setVisibility(View.GONE);

        Picasso.with(mAct)
                .load(item)
                .into(galleryImg);

        imgWrap.addView(galleryImg);
        viewGroup.addView(picView);

        return picView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        ((ViewPager) container).removeView(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals (object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as gone on notifyDataSetChanged, so all
        // pages are rebuilt.
        return POSITION_NONE;
    }


}
