/*
 * Supplies the two pages of the set-product pager: position 0 creates the collections fragment and
 * position 1 the product selection fragment. Because getCount returns 2, the null default in
 * getItem lies outside the range the pager requests.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.fragment.FragmentCollections;
import com.talbevik.app.talbevik.fragment.FragmentProductSelection;

public class SetProductAdapter extends FragmentPagerAdapter {
    public BaseActivity bAct;

    public SetProductAdapter(BaseActivity act, FragmentManager fragmentManager) {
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
                return new FragmentProductSelection();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
