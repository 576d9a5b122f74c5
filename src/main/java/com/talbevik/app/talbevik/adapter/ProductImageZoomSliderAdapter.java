/*
 * Builds the pages of the full-screen zoom pager on the product details screen. For each image URL
 * it inflates gallery_details_popup_item and hides that layout's text block. It then adds a
 * TouchImageView, created in code, that fills the image wrapper, and loads the URL into it.
 * ProductImageSliderAdapter moves pAct's imgZoomViewPager by index, so both adapters' URL arrays
 * are expected to share one order.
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
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.ProductDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.custom_views.TouchImageView;
import com.squareup.picasso.Picasso;

public class ProductImageZoomSliderAdapter extends PagerAdapter {

	public BaseActivity mAct;
	public ProductDetailsActivity pAct;
	public JsonArray items;

	public ProductImageZoomSliderAdapter(BaseActivity act, JsonArray items) {
		mAct = act;
		// The activity must be a ProductDetailsActivity, or this cast throws ClassCastException.
		pAct = (ProductDetailsActivity) act;
		this.items = items;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		return view.equals(o);
	}


	@Override
	public View instantiateItem(final ViewGroup viewWrapper, final int position) {
		final String imageUrl = items.get(position).getAsString();

		View imageLayout = mAct.getLayoutInflater().inflate(R.layout.gallery_details_popup_item, null);
		LinearLayout imgWrap = (LinearLayout) imageLayout.findViewById(R.id.imgWrap);

		// A new TouchImageView is made for each page with the container's context, so no image
		// view is shared between pages.
		TouchImageView imageView = new TouchImageView(viewWrapper.getContext());
		final ViewGroup.LayoutParams touchIvParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		// The view gets the gallDetPopupImg id and carries its own URL as a tag.
		imageView.setId(R.id.gallDetPopupImg);
		imageView.setTag(imageUrl);
		imageView.setLayoutParams(touchIvParams);
		// FIT_CENTER scales the whole image to fit inside the view while keeping its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		RelativeLayout gallDetPopupTextWrap = (RelativeLayout) imageLayout.findViewById(R.id.gallDetPopupTextWrap);
		gallDetPopupTextWrap.setVisibility(View.GONE);

		// Unlike the small slider, no fit() is used here, so Picasso does not shrink the image to
		// the view's size.
		Picasso.with(mAct).load(imageUrl).into(imageView);
		imgWrap.addView(imageView);

		viewWrapper.addView(imageLayout);

		return imageLayout;
	}

	/**
	 * Removes the page's view from the container, which must be the ViewPager itself.
	 */
	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		((ViewPager) view).removeView((View) object);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	/**
	 * Replaces the URL array, and notifyDataSetChanged makes the pager re-read getCount.
	 */
	public void updateSlider(JsonArray items){
		this.items = items;
		notifyDataSetChanged();
	}
}
