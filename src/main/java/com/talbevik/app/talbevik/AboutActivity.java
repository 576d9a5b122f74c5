package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.RelativeLayout;

import com.talbevik.app.talbevik.adapter.AboutViewPagerAdapter;
import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.fragment.FragmentInstallation;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

/**
 * Screen with four pages in a ViewPager kept in step with a TabLayout, plus a left drawer menu
 * that navigates to other screens.
 */
public class AboutActivity extends BaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    public DrawerLayout drawer;
    MenuAdapter menuAdapter;
    public RecyclerView drawerMenu;

    AboutViewPagerAdapter vpAdapter;
    public FragmentInstallation fragInstall;
    public RelativeLayout drawerWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        // Overwrites the cached "set_product" value with an empty string every time this screen is
        // created.
        CacheSingletone.getInstance().saveCache("set_product","");
        registerBaseActivityReceiver();

        initToolbar(true, false);
        initFooter();

        // The runnable uses the drawer field, which is assigned further down in onCreate. Posting
        // it means it runs only after onCreate returns, so the drawer is already set.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                initDrawerMenu();
            }
        });

        fragInstall = new FragmentInstallation();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab order must match the adapter's page order, because positions are passed straight
        // between the two. Index 1 is NEWS, which the openNews extra relies on.
        tabLayout.addTab(tabLayout.newTab().setText("OUR STORY"));
        tabLayout.addTab(tabLayout.newTab().setText("NEWS"));
        tabLayout.addTab(tabLayout.newTab().setText("TOOLS"));
        tabLayout.addTab(tabLayout.newTab().setText("CONTACT US"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);


        drawerMenu = (RecyclerView) findViewById(R.id.aboutLeftDrawerRecyclerview);
        drawerMenu.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerMenu.setLayoutManager(layoutManager);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_about);
        menuAdapter = new MenuAdapter(this);
        drawerMenu.setAdapter(menuAdapter);

        vpAdapter = new AboutViewPagerAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(vpAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe selects the page's tab, so a tap on any other tab moves the pager.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tab.getPosition();
            }
        });

        // Only the presence of the extra is checked, not its value. The pager then opens on NEWS.
        if (getIntent().hasExtra("openNews")){
            viewPager.setCurrentItem(1);
        }

    }


    public void initDrawerMenu() {

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes through onBackPressed so an open drawer closes first. Every item is reported
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }



    @Override
    public void onBackPressed() {
        // Same view as the drawer field, found by the same id.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_about);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void changePage(int pageID) {
        switch (pageID){
            case 1:{
                openActivity(ShopActivity.class);
            }
            break;
            case 2:{
                openActivity(QRScannerActivity.class);
            }
            break;
            case 3:{
                openActivity(CalculatorActivity.class);
            }
            break;
            case 4:{
                if (UserSingleton.getInstance().getUser() == null) {
                    openActivity(LoginActivity.class);
                } else {
                    // Only the "manager" type goes to the profile screen; every other logged-in
                    // user goes to dealer details.
                    if (UserSingleton.getInstance().getUser().type.equals("manager")) {
                        openActivity(ProfileActivity.class);
                    } else {
                        openActivity(DeallerDetailsActivity.class);
                    }
                }
            }
            break;
            case 5:{
                openActivity(AboutActivity.class);
            }
            break;
        }

        drawer.closeDrawer(GravityCompat.START);
    }
}
