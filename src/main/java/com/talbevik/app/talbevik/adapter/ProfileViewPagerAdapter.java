/*
 * Supplies the two pages of the profile pager: position 0 creates the login fragment and position
 * 1 the sign-up fragment. getCount returns 2, so the pager never asks for a position that reaches
 * getItem's null default.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.fragment.FragmentLogin;
import com.talbevik.app.talbevik.fragment.FragmentSignUp;

public class ProfileViewPagerAdapter extends FragmentPagerAdapter {
    public BaseActivity bAct;

    public ProfileViewPagerAdapter(BaseActivity act, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.bAct = act;
    }

    //Return fragment with respect to position
    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0 :
                return new FragmentLogin();
            case 1 :
                return new FragmentSignUp();
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
