package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.talbevik.app.talbevik.adapter.SetProductAdapter;

/**
 * Picks a product for the calculator: COLLECTIONS and PRODUCT FILTER tabs over SetProductAdapter.
 * While "set_product" is "yes", a tap in the product grid opens CalculatorActivity with the
 * product's "productId" instead of its details.
 */
public class SetProductActivity extends BaseActivity {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public SetProductAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_set_product);
        initToolbar(true, true);
        setTitle("Select product");

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.addTab(tabLayout.newTab().setText("COLLECTIONS"));
        tabLayout.addTab(tabLayout.newTab().setText("PRODUCT FILTER"));

        adapter = new SetProductAdapter(this, getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.setProductViewPager);
        viewPager.setAdapter(adapter);

        // Swipes move the tab indicator; tab taps move the page.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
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
}
