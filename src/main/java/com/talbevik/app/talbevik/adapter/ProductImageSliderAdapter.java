/*
 * Pages through a product's image URLs, one inflated slider_img page per URL loaded with Picasso
 * and fitted to the view. Tapping a slide sets pAct's imgZoomViewPager to the same index and shows
 * imgZoomPopup, so the two pagers line up by position. The activity passed in must be a
 * ProductDetailsActivity, because the constructor casts it.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.ProductDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class ProductImageSliderAdapter extends PagerAdapter {

	public JsonArray items;
	public BaseActivity mAct;
	public ProductDetailsActivity pAct;

	public ProductImageSliderAdapter(BaseActivity act, JsonArray items) {
		mAct = act;
		pAct = (ProductDetailsActivity) act;
		this.items = items;
	}

	@Override
	public boolean isViewFromObject(View view, Object o) {
		// Each page's key is the view that instantiateItem returns, so a page matches only its own
		// view.
		return view.equals(o);
	}

	@Override
	public View instantiateItem(final ViewGroup viewWrapper, final int position) {
		// Each element must be a JSON string holding an image URL.
		final String imageUrl = items.get(position).getAsString();

		final View imageLayout = mAct.getLayoutInflater().inflate(R.layout.slider_img, null);

		ImageView slide = (ImageView) imageLayout.findViewById(R.id.prodSlide);

		// position is captured at creation, so the zoom pager opens at the index this page had
		// when it was built.
		slide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				pAct.imgZoomViewPager.setCurrentItem(position);
				pAct.imgZoomPopup.setVisibility(View.VISIBLE);
			}
		});
		Picasso.with(mAct).load(imageUrl).fit().into(slide);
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
