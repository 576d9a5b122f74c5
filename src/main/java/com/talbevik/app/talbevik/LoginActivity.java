package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.talbevik.app.talbevik.adapter.ProfileViewPagerAdapter;
import com.talbevik.app.talbevik.fragment.FragmentSignUp;

/**
 * Login screen with a LOGIN and a SIGN UP tab. The sign-up page asks for the location permission
 * through this activity, so the result is handed on to it here.
 */
public class LoginActivity extends BaseActivity {

    public ProfileViewPagerAdapter adapter;
    public TabLayout tabLayout;
    public ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterBaseActivityReceiver() in onDestroy().
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_login);
        initToolbar(true, true);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText("LOGIN"));
        tabLayout.addTab(tabLayout.newTab().setText("SIGN UP"));

        adapter = new ProfileViewPagerAdapter(this, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // Swipes move the tab indicator; tab taps move the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    /**
     * The sign-up page the pager created, or null before it exists.
     */
    public FragmentSignUp getSignUpFragment() {
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSignUp) return (FragmentSignUp) f;
        }
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // FragmentSignUp requests with the activity, so the fragment manager does not route the
        // result to it; forward it. The fragment ignores request codes other than its own.
        FragmentSignUp signUp = getSignUpFragment();
        if (signUp != null) {
            signUp.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    // Closes every open activity.
    public void closeAll() {
        closeAllActivities();
    }
}
