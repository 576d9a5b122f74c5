/*
 * Shows the logged-in user's cart on two tabbed pages, products and samples, above a totals panel,
 * and starts checkout. onCreate keeps the tabs and ViewPager in step, binds the totals views, and
 * hides the order button and discount row for subdealers whose flags are 0. It then posts
 * updateCart, which fetches the cart and passes the products and samples arrays to the two
 * fragments' adapters. updateCart also fills the totals and the tab counts, and stores the unit
 * count under the "cartTotal" cache key. updateCartTotals and updateCartTotalsAfterEdit change
 * that count from the text shown in unitTotal and write the same value to the cache, which
 * CategoryListActivity reads for its cart badge.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.adapter.CartViewPagerAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.fragment.FragmentCartProducts;
import com.talbevik.app.talbevik.fragment.FragmentCartSample;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CartActivity extends BaseActivity {
    CartViewPagerAdapter adapter;

    /**
     * Read in updateCart, which uses their adapters without a null check, so both must be set
     * before a cart response arrives.
     */
    public FragmentCartProducts fragProd;
    public FragmentCartSample fragSample;
    public User user;

    public TableRow cartDiscWrap;
    public TableRow cartSamplesWrap;

    public TextView unitTotal;
    public TextView totalProducts;
    public TextView totalProductsDisc;
    public TextView totalProductsDiscPrice;
    public TextView totalSamples;
    public TextView total;
    public TextView acceptOrder;
    public EditText cartPO;
    public LinearLayout cartPB;
    public LinearLayout cartEmpty;

    TabLayout tabLayout;

    ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_cart);
        user = UserSingleton.getInstance().getUser();
        initToolbar(true, true);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText("PRODUCTS"));
        tabLayout.addTab(tabLayout.newTab().setText("SAMPLES"));

        adapter = new CartViewPagerAdapter(this, getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        // Pager and tabs are synced both ways: a swipe selects the page's tab here, and a tab tap
        // moves the page in the tab listener below.
        viewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int position) {
                        tabLayout.getTabAt(position).select();
                    }

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            public void onTabUnselected(TabLayout.Tab tab) {
            }

            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        cartEmpty = (LinearLayout) findViewById(R.id.cartEmpty);
        cartDiscWrap = (TableRow) findViewById(R.id.cartDiscWrap);
        cartSamplesWrap = (TableRow) findViewById(R.id.cartSamplesWrap);
        unitTotal = (TextView) findViewById(R.id.unitTotal);
        totalProducts = (TextView) findViewById(R.id.totalProducts);
        totalProductsDisc = (TextView) findViewById(R.id.totalProdDiscount);
        totalProductsDiscPrice = (TextView) findViewById(R.id.totalProdDiscPrice);
        totalSamples = (TextView) findViewById(R.id.totalSamples);
        total = (TextView) findViewById(R.id.total);
        cartPO = (EditText) findViewById(R.id.cartPO);
        acceptOrder = (TextView) findViewById(R.id.acceptOrder);
        // user.type is compared case-sensitively here: a subdealer with enable_order 0 gets no
        // order button, and one with enable_discount 0 never sees the discount row.
        if (user != null)
            if (user.type.equals("subdealer") && user.enable_order == 0)
                acceptOrder.setVisibility(View.GONE);
        if (user != null)
            if (user.type.equals("subdealer") && user.enable_discount == 0)
                cartDiscWrap.setVisibility(View.GONE);

        acceptOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user is read again from the singleton at click time and used without a null
                // check.
                User user = UserSingleton.getInstance().getUser();
                // An empty PO number stops checkout with a toast; otherwise the number is passed
                // on as the "po_number" extra. A type of "manager" in any letter case goes to
                // CreateManagerOrder, which lists the user's dealers; every other type goes
                // straight to PaintActivity.
                if (!cartPO.getText().toString().equals("")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("po_number", cartPO.getText().toString());
                    if (user.type.toLowerCase().equals("manager"))
                        openActivity(CreateManagerOrder.class, bundle);
                    else
                        openActivity(com.talbevik.app.talbevik.PaintActivity.class, bundle);
                } else {
                    new Utils().showToast("Pleace add your PO №");
                }
            }
        });
        cartPB = (LinearLayout) findViewById(R.id.cartPB);
        // Posted, so that it runs after the first layout, once the pager has made the list pages.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                updateCart();
            }
        });
    }

    /**
     * The toolbar home arrow acts like Back, and the item is still passed to the base handler.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Maps a menu position to a screen: 1 shop, 2 QR scanner, 3 calculator, 5 about. For 4, it
     * opens login when nobody is logged in, the profile for managers and dealer details for any
     * other type; ids outside 1 to 5 do nothing.
     */
    public void changePage(int id) {
        switch (id) {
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
        }
    }

    /**
     * Needs a logged-in user, since its id and token are read without a null check. The
     * progress view is hidden again on both response and failure.
     */
    public void updateCart() {
        cartPB.setVisibility(View.VISIBLE);
        final User currentUser = UserSingleton.getInstance().getUser();
        // Retrofit on Android runs these callbacks on the main thread, so the views are updated
        // directly inside them.
        MMApp.httpService.getCart(currentUser.id, currentUser.token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                Log.e("CART", res.toString());
                cartPB.setVisibility(View.GONE);
                // A non-empty errorMessage only shows a toast, and a JSON null data changes
                // nothing; in both cases the lists and totals keep what they showed before.
                if (!res.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(res.get("errorMessage").getAsString());
                } else if (!res.get("data").toString().equals("null")) {
                    // Each list is replaced only when its key is present, so a response without
                    // "samples" leaves the sample page as it was.
                    if (res.get("data").getAsJsonObject().get("products") != null)
                        fragProd.adapter.updateList(res.get("data").getAsJsonObject().get("products").getAsJsonArray());
                    if (res.get("data").getAsJsonObject().get("samples") != null)
                        fragSample.adapter.updateList(res.get("data").getAsJsonObject().get("samples").getAsJsonArray());

                    JsonObject total = res.get("data").getAsJsonObject();
                    // total_count is the number of units. "0" shows the empty view and caches an
                    // empty "cartTotal", which hides the badge elsewhere; any other value, e.g.
                    // "4", is shown and cached as "4".
                    if (total.get("total_count").getAsString().equals("0")) {
                        cartEmpty.setVisibility(View.VISIBLE);
                        CacheSingletone.getInstance().saveCache("cartTotal", "");
                    } else {
                        unitTotal.setText(total.get("total_count").getAsString());
                        CacheSingletone.getInstance().saveCache("cartTotal", total.get("total_count").getAsString());
                    }

                    // A JSON null count gives the label "PRODUCTS (0)"; a count of 3 gives
                    // "PRODUCTS (3)".
                    if (!total.get("total_count_product").isJsonNull()) {
                        tabLayout.getTabAt(0).setText("PRODUCTS (" + total.get("total_count_product").getAsString() + ")");
                    } else {
                        tabLayout.getTabAt(0).setText("PRODUCTS (0)");
                    }


                    // The product price is left as it was when the server sends null.
                    if (!total.get("total_price_product").isJsonNull()) {
                        totalProducts.setText(total.get("total_price_product").getAsString());
                    }

                    // The discount row is hidden when the key is absent, null or "0"; a discount of
                    // 10 reads "TOTAL: (Products) -10%".
                    if (total.get("discount") == null || total.get("discount").isJsonNull() || total.get("discount").getAsString().equals("0")) {
                        cartDiscWrap.setVisibility(View.GONE);
                    } else
                        totalProductsDisc.setText("TOTAL: (Products) -" + total.get("discount").getAsString() + "%");


                    // The grand total is set here and may be set again below from the same key
                    // when total_discount_product is present.
                    if (!total.get("total_price").isJsonNull())
                        CartActivity.this.total.setText(total.get("total_price").getAsString());

                    // The server's figures already carry the discount (as in the order details),
                    // so dealers are shown them as they come too.
                    if (!total.get("total_discount_product").isJsonNull()) {
                        if (currentUser != null && currentUser.type.equals("dealer")) {
                            totalProductsDiscPrice.setText(total.get("total_discount_product").getAsString());
                            CartActivity.this.total.setText(total.get("total_price").getAsString());
                        } else {
                            totalProductsDiscPrice.setText(total.get("total_discount_product").getAsString());
                            CartActivity.this.total.setText(total.get("total_price").getAsString());
                        }
                    }

                    // total_price_sample decides the samples row. When it is null the row is
                    // hidden and the tab reads "SAMPLES (0)"; otherwise total_count_sample is read
                    // alongside it for the tab label.
                    if (!total.get("total_price_sample").isJsonNull()) {
                        totalSamples.setText(total.get("total_price_sample").getAsString());
                        tabLayout.getTabAt(1).setText("SAMPLES (" + total.get("total_count_sample").getAsString() + ")");
                    } else {
                        cartSamplesWrap.setVisibility(View.GONE);
                        tabLayout.getTabAt(1).setText("SAMPLES (0)");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure only the progress view is hidden; no message is shown.
                cartPB.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Adds tCount to the integer parsed from unitTotal and caches the result as "cartTotal": "5"
     * with tCount 2 gives "7". unitTotal must hold a plain integer, or parseInt throws
     * NumberFormatException.
     */
    public void updateCartTotals(int tCount, int total) {
        int unitTotalInt = Integer.parseInt(unitTotal.getText().toString());

        unitTotal.setText(Integer.toString(unitTotalInt + tCount));
        CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(unitTotalInt + tCount));
    }

    /**
     * A direction of 1 adds change, and any other value subtracts it: from "5" with change 2 this
     * gives 7 or 3. The cache and the text always get the same value.
     */
    public void updateCartTotalsAfterEdit(int change, int total, int direction) {
        int unitTotalInt = Integer.parseInt(unitTotal.getText().toString());

        if (direction == 1) {
            CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(unitTotalInt + change));
            unitTotal.setText(Integer.toString(unitTotalInt + change));
        } else {
            CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(unitTotalInt - change));
            unitTotal.setText(Integer.toString(unitTotalInt - change));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerBaseActivityReceiver call in onCreate.
        unRegisterBaseActivityReceiver();
    }
}
