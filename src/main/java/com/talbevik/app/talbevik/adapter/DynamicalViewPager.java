/*
 * Supplies one product-grid fragment per element of a JSON array; each element must be an object
 * whose "products" array is assigned to a new FragmentProductsGrid. The page count is the array
 * size.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.fragment.FragmentProductsGrid;

public class DynamicalViewPager extends FragmentPagerAdapter {
    public BaseActivity bAct;
    public JsonArray items;

    public DynamicalViewPager(BaseActivity bAct, FragmentManager fm, JsonArray items) {
        super(fm);

        this.bAct = bAct;
        this.items = items;
    }

    @Override
    public Fragment getItem(int position) {
        FragmentProductsGrid fpg = new FragmentProductsGrid();
        // FragmentPagerAdapter calls getItem only when its FragmentManager has no fragment for
        // that position yet, so pages already created keep the products they were first given.
        fpg.products = items.get(position).getAsJsonObject().get("products").getAsJsonArray();

        return fpg;
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
