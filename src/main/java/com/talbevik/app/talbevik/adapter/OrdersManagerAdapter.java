/*
 * Supplies the two pages of a pager in OrderManagerDetailsActivity. Position 0 returns the
 * activity's fragOrders and position 1 its fragOrdersSample.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.OrderManagerDetailsActivity;

public class OrdersManagerAdapter extends FragmentPagerAdapter {

	public BaseActivity bAct;

	public OrdersManagerAdapter(BaseActivity ctx, FragmentManager fm) {
		super(fm);
		bAct = ctx;
	}

	@Override
	public Fragment getItem(int position) {
		// The activity given to the constructor must be an OrderManagerDetailsActivity, or this
		// cast throws ClassCastException.
		switch (position){
			case 0:
				return ((OrderManagerDetailsActivity) bAct).fragOrders;
			case 1:
				return ((OrderManagerDetailsActivity) bAct).fragOrdersSample;
		}
		// Positions other than 0 and 1 give null; getCount of 2 keeps the pager within those two.
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}

}
