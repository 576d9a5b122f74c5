/*
 * Pages through a catalog's images in a ViewPager, inflating one image page per position and
 * loading its URL with Picasso; the first URL in the array is not shown as a page.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.CatalogDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.squareup.picasso.Picasso;

public class CatalogDetailsAdapter extends PagerAdapter {

    JsonArray imgs;
    CatalogDetailsActivity mAct;

    public CatalogDetailsAdapter(CatalogDetailsActivity mAct, JsonArray imgs) {
        this.imgs = imgs;
        this.mAct = mAct;
    }

    // The first image is skipped, so pages map to imgs[1..]
    @Override
    public int getCount() {
        return imgs.size()-1;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are the inflated layout roots, so the root of catalog_details_item must be a
        // RelativeLayout for this cast and the one in destroyItem to work.
        return view == ((RelativeLayout) o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // For example, with 4 URLs there are 3 pages and position 0 loads imgs[1]; positions past
        // the end get null instead of a view.
        if(position < imgs.size()-1) {
            View view = mAct.getLayoutInflater().inflate(R.layout.catalog_details_item, container, false);

            ImageView catalogIMG = (ImageView) view.findViewById(R.id.catalogDetailsImg);

            Picasso.with(mAct)
                    .load(imgs.get(position + 1).getAsString())
                    .fit()
                    .into(catalogIMG);

            container.addView(view);
            return view;
        } else {
            return null;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((RelativeLayout) object);
    }
}
