/*
 * Shows the cached product categories as tabs over a ViewPager, with one page per element of the
 * JSON array cached under "cat_data". Two listeners keep the tabs and pages in step. Choosing a
 * tab moves the pager, and a page change selects its tab, retitles the toolbar and stores
 * tabPosition. onResume posts a short delayed jump to tabPosition, which starts from the
 * "tabPosition" extra, and refreshes the cart badge. changePage maps bottom-navigation indices to
 * screens.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.DynamicalViewPager;
import com.talbevik.app.talbevik.adapter.ProductsGridAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

public class ProductsTabGridActivity extends BaseActivity {
    public ProductsGridAdapter prodAdapter;
    public RecyclerView recyclerView;
    TabLayout tabLayout;
    ViewPager viewPager;
    DynamicalViewPager vpAdapter;
    public JsonArray categories;
    /**
     * Starts from the intent extra and is updated on each page change, so returning to the screen
     * restores the last page viewed.
     */
    public int tabPosition;
    public TextView badge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // Bundle.getInt gives 0 when the extra is absent, so the first tab is used.
        tabPosition = extras.getInt("tabPosition");

        // The cache must hold a JSON array under "cat_data", and each element needs a "name"
        // string for its tab label.
        categories = new JsonParser().parse(CacheSingletone.getInstance().getCache("cat_data")).getAsJsonArray();

        registerBaseActivityReceiver();

        setContentView(R.layout.activity_products_tabs_grid);

        initToolbar(true, true);
        this.setTitle(extras.getString("catName"));

        tabLayout = (TabLayout) findViewById(R.id.tabs);

        // Tabs are added in array order, and the pager adapter receives the same array, so tab i
        // and page i refer to the same category.
        for (int i = 0; i < categories.size(); i++) {
            JsonObject jo = categories.get(i).getAsJsonObject();
            tabLayout.addTab(tabLayout.newTab().setText(jo.get("name").getAsString()));

        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        vpAdapter = new DynamicalViewPager(this, getSupportFragmentManager(), categories);
        viewPager = (ViewPager) findViewById(R.id.prodViewPager);
        viewPager.setAdapter(vpAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Keeps the selected tab and title in step with swipes. tabPosition is remembered
                // so onResume returns to this page.
                tabLayout.getTabAt(position).select();
                ProductsTabGridActivity.this.setTitle(tabLayout.getTabAt(position).getText().toString());
                tabPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Choosing a tab moves the pager, and onPageSelected then selects that tab again.
        // Selecting a tab that is already selected reaches onTabReselected, which does nothing, so
        // the two listeners do not loop.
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
        getMenuInflater().inflate(R.menu.cart_menu, menu);

        // The edit and save actions from the shared cart menu are hidden on this screen.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);

        final MenuItem item = menu.findItem(R.id.action_cart);
        View view = item.getActionView();

        badge = (TextView) view.findViewById(R.id.cartBadge);

        if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
        }

        // Without a logged-in user the cart item is hidden, and the click handler falls back to
        // login.
        if (UserSingleton.getInstance().getUser() == null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }


        RelativeLayout cartIco = (RelativeLayout) view.findViewById(R.id.cartIco);

        cartIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSingleton.getInstance().getUser() != null) {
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


        switch (item.getItemId()) {
            case R.id.action_search:

                openActivity(SearchActivity.class);

                return true;

            case android.R.id.home:
                onBackPressed();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Index 1 opens the shop, 2 the QR scanner, 3 the calculator and 5 the about screen. Index 4
     * depends on the user: no user opens login, type "manager" opens the profile, and any other
     * type opens the dealer details. Other indices do nothing.
     */
    @Override
    public void changePage(int index) {
        switch (index) {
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
                if (UserSingleton.getInstance().getUser() == null) {
                    openActivity(LoginActivity.class);
                } else if (UserSingleton.getInstance().getUser().type.equals("manager")) {
                    openActivity(ProfileActivity.class);

                } else {
                    openActivity(DeallerDetailsActivity.class);
                }

                break;
            case 5:
                openActivity(AboutActivity.class);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The jump is posted with a 100 ms delay, so it runs after onResume returns; on first
        // launch it applies the tab from the intent.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(tabPosition);
            }
        }, 100);

        // The badge is null until the options menu has been created, so it is refreshed only after
        // that.
        if (badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }

    }
}
