/*
 * Supplies the two cart tabs, products then samples, and records each newly created fragment in
 * the cart activity, so the activity holds references to both.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.CartActivity;
import com.talbevik.app.talbevik.fragment.FragmentCartProducts;
import com.talbevik.app.talbevik.fragment.FragmentCartSample;

public class CartViewPagerAdapter extends FragmentPagerAdapter {

    public BaseActivity bAct;

    public CartViewPagerAdapter(BaseActivity bAct, FragmentManager fm) {
        super(fm);
        this.bAct = bAct;
    }

    @Override
    public Fragment getItem(int position) {

        // The casts mean bAct must be a CartActivity, and each call overwrites fragProd or
        // fragSample with the fragment just built.
        switch (position) {
            case 0:
                FragmentCartProducts fragProd = new FragmentCartProducts();
                ((CartActivity) bAct).fragProd = fragProd;
                return fragProd;
            case 1:
                FragmentCartSample fragSample = new FragmentCartSample();
                ((CartActivity) bAct).fragSample = fragSample;
                return fragSample;
        }
        // Only positions 0 and 1 are valid, matching the getCount of 2.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
