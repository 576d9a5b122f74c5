/*
 * Shop home screen with three tabs that switch pages of a pager that cannot be swiped, a left
 * navigation drawer, and a cart icon with a count badge in the action bar. The badge text comes
 * from the "cartTotal" cache entry and is set both when the options menu is built and on every
 * resume, so the count refreshes after returning from other screens. The cart action is hidden
 * when no user is signed in. changePage maps a drawer index to a screen and then closes the
 * drawer.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.adapter.ShopViewPagerAdapter;
import com.talbevik.app.talbevik.custom_views.CustomViewPager;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

public class ShopActivity extends BaseActivity {

    TabLayout tabLayout;
    CustomViewPager viewPager;
    ShopViewPagerAdapter vpAdapter;
    public DrawerLayout drawer;
    public RecyclerView drawerMenu;
    public RelativeLayout drawerWrapper;
    MenuAdapter menuAdapter;
    public TextView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // Resets the "set_product" cache entry to empty, as the profile screen also does on
        // creation.
        CacheSingletone.getInstance().saveCache("set_product", "");
        closeAllActivities();
        registerBaseActivityReceiver();
        initToolbar(true, false);
        initFooter();
        // Same deferral as on the profile screen: the posted runnable runs after onCreate, by
        // which time drawer has been assigned further down.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                initDrawerMenu();
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // Tab order fixes the pager index, because the tab position 0, 1 or 2 is passed straight
        // to setCurrentItem; the adapter's pages must be in the same order.
        tabLayout.addTab(tabLayout.newTab().setText("COLLECTIONS"));
        tabLayout.addTab(tabLayout.newTab().setText("GALLERY"));
        tabLayout.addTab(tabLayout.newTab().setText("PRODUCT FILTER"));

        //left menu
        drawerMenu = (RecyclerView) findViewById(R.id.shopLeftDrawerRecyclerview);
        drawerMenu.setHasFixedSize(true);
        LinearLayoutManager layouManager = new LinearLayoutManager(this);
        layouManager.setOrientation(LinearLayoutManager.VERTICAL);
        drawerMenu.setLayoutManager(layouManager);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout_shop);
        menuAdapter = new MenuAdapter(this);
        drawerMenu.setAdapter(menuAdapter);
        //--end left menu

        vpAdapter = new ShopViewPagerAdapter(this, getSupportFragmentManager());
        viewPager = (CustomViewPager) findViewById(R.id.shopViewPager);
        viewPager.setAdapter(vpAdapter);
        // Swiping is turned off, so selecting a tab is the only way to change page.
        viewPager.setPagingEnabled(false);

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

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // The shared cart menu also holds edit and save items, which this screen hides.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        View cart = menu.findItem(R.id.action_cart).getActionView();
        // Kept in a field so onResume can update it; it stays null until the menu is first built.
        badge = (TextView) cart.findViewById(R.id.cartBadge);

        // An empty "cartTotal" hides the badge, and any other string is shown exactly as stored.
        if(CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
        }

        // Hidden for signed-out users; the click handler still checks the user again and falls
        // back to the login screen.
        if(UserSingleton.getInstance().getUser() == null){
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        RelativeLayout cartIco = (RelativeLayout)cart.findViewById(R.id.cartIco);
        // The click is set on the custom action view's inner layout because taps on a custom
        // action view do not reach onOptionsItemSelected.
        cartIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserSingleton.getInstance().getUser() != null) {
                    openActivity(CartActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only search opens a screen, but every item reports as handled.
        if (item.getItemId() == R.id.action_search) {
            openActivity(SearchActivity.class);
        }

        return true;
    }

    public void initDrawerMenu() {
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(actionBarDrawerToggle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the drawer entries each time the screen returns to the front, then redraws the
        // list.
        if (menuAdapter != null) {
            menuAdapter.updateMenu();
            menuAdapter.notifyDataSetChanged();
        }
        // badge is assigned only when the options menu is created, which can happen after the
        // first onResume, so it may still be null here.
        if(badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_shop);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void changePage(int i) {
        switch (i){
            case 1:
                openActivity(ShopActivity.class);
                break;
            case 2:
                openActivity(QRScannerActivity.class);
                break;
            case 3:
                openActivity(CalculatorActivity.class);
                break;
            case 4:
                if (UserSingleton.getInstance().getUser() != null) {
                    User user = UserSingleton.getInstance().getUser();
                    if (user != null && user.type.equals("manager")) {
                        openActivity(ProfileActivity.class);
                    } else if(user != null && user.type.equals("subdealer")) {
                        openActivity(SubDealerDetailsActivity.class);
                    } else {
                        openActivity(DeallerDetailsActivity.class);
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case 5:
                openActivity(AboutActivity.class);
                break;
        }
        drawer.closeDrawer(Gravity.START);
    }
}
