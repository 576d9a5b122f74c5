/*
 * Shows the search screen as two tabs over a ViewPager whose pages come from SearchPagerAdapter.
 * Two listeners keep the pager and the tab row in step in both directions. The finish receiver is
 * registered in onCreate and removed in onDestroy, so a closeAllActivities broadcast from any
 * screen also closes this one while it exists.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.talbevik.app.talbevik.fragment.FragmentSearchAdvanced;
import com.talbevik.app.talbevik.fragment.FragmentSearchNormal;

/**
 * Search screen with a SEARCH and an ADVANCED SEARCH tab. Both forms open SearchResultActivity
 * themselves through openActivity.
 */
public class SearchActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SearchPagerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterBaseActivityReceiver() in onDestroy().
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_search);
        // The toolbar stays flat so the tab row sits flush under it, and its Up arrow is handled
        // in onOptionsItemSelected.
        initToolbar(true, true);
        setTitle("Search");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Tab order must match adapter positions: tab 0 shows FragmentSearchNormal and tab 1 shows
        // FragmentSearchAdvanced.
        tabLayout.addTab(tabLayout.newTab().setText("SEARCH"));
        tabLayout.addTab(tabLayout.newTab().setText("ADVANCED SEARCH"));

        adapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.searchViewPager);
        viewPager.setAdapter(adapter);

        // Swipes move the tab indicator; tab taps move the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like the back key, and returning true consumes the event.
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    /**
     * Page 0 is the plain search form, page 1 the advanced one. Both cast their host to
     * SearchActivity.
     */
    public static class SearchPagerAdapter extends FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return new FragmentSearchNormal();
            }
            return new FragmentSearchAdvanced();
        }

        @Override
        public int getCount() {
            // This count must equal the two tabs added in onCreate.
            return 2;
        }
    }
}
