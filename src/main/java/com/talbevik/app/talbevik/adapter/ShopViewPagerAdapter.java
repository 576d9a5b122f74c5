/*
 * Supplies the three pages of the shop pager: collections at position 0, gallery at 1 and product
 * selection at 2. getCount returns 3, matching the cases, so the pager never reaches the null
 * default. FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.fragment.FragmentCollections;
import com.talbevik.app.talbevik.fragment.FragmentGallery;
import com.talbevik.app.talbevik.fragment.FragmentProductSelection;

public class ShopViewPagerAdapter extends FragmentPagerAdapter {
    public BaseActivity bAct;

    public ShopViewPagerAdapter(BaseActivity act, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.bAct = act;
    }

    //Return fragment with respect to position
    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0 :
                return new FragmentCollections();
            case 1 :
                return new FragmentGallery();
            case 2 :
                return new FragmentProductSelection();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
