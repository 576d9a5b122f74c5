/*
 * Supplies the four fixed pages of a tabbed about screen, creating a fresh fragment for whichever
 * page index the pager asks for.
 */
package com.talbevik.app.talbevik.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talbevik.app.talbevik.AboutActivity;
import com.talbevik.app.talbevik.fragment.FragmentAbout;
import com.talbevik.app.talbevik.fragment.FragmentContactUs;
import com.talbevik.app.talbevik.fragment.FragmentNews;
import com.talbevik.app.talbevik.fragment.FragmentToolsTab;

public class AboutViewPagerAdapter extends FragmentPagerAdapter{
    public AboutActivity bAct;

    public AboutViewPagerAdapter(AboutActivity bAct, FragmentManager fm) {
        super(fm);
        this.bAct = bAct;
    }

    @Override
    public Fragment getItem(int position) {

        // Page order is fixed here as 0 about, 1 news, 2 tools and 3 contact, and it must stay in
        // step with getCount.
        switch (position){
            case 0:
                return new FragmentAbout();
            case 1:
                return new FragmentNews();
            case 2:
                return new FragmentToolsTab();
            case 3:
                return new FragmentContactUs();
        }
        // Reached only for positions outside 0 to 3, which the pager doesn't request while
        // getCount returns 4.
        return null;
    }

    @Override
    public int getCount() {
        return 4;
    }
}
