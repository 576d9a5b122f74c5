/*
 * Shows one order's line items and totals, read only. onCreate reads the order id, binds the
 * totals views and builds a PRODUCTS/SAMPLES TabLayout and ViewPager that two listeners keep in
 * step. After the first layout pass, updateList fetches the order from the HTTP service. It feeds
 * the "products" and "samples" arrays to the adapters of fragOrders and fragOrdersSample and fills
 * counts, prices and the discount row from the response's "data" object. The handler reaches those
 * fragments' adapter fields directly, so the fragments must have built their adapters before the
 * reply arrives.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.adapter.OrdersAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.fragment.FragmentOrders;
import com.talbevik.app.talbevik.fragment.FragmentOrdersSample;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderDetailsActivity extends BaseActivity {

  /**
   * Fragment instances whose adapter fields updateList fills with the order's product and sample
   * arrays.
   */
  public FragmentOrders        fragOrders;
  public FragmentOrdersSample  fragOrdersSample;
  public OrdersAdapter         adapter;
  public TabLayout             tabLayout;
  public ViewPager             viewPager;
  public TextView              unitTotal;
  public TextView              totalProducts;
  public TextView              totalProductsDisc;
  public TextView              totalProductsDiscPrice;
  public TextView              totalSamples;
  public TextView              total;
  public TableRow              cartDiscWrap;
  public TableRow              cartSamplesWrap;
  public int                   orderId;
  public User user;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_details);

    // getExtras() must be non-null, so this activity has to be started with an "order_id" extra.
    orderId = getIntent().getExtras().getInt("order_id");

    // Paired with unRegisterBaseActivityReceiver in onDestroy, so the receiver lives exactly as
    // long as this activity.
    registerBaseActivityReceiver();

    initToolbar(true, true);

    unitTotal = (TextView) findViewById(R.id.ordUnitTotal);
    cartDiscWrap = (TableRow) findViewById(R.id.ordDiscWrap);
    cartSamplesWrap = (TableRow) findViewById(R.id.ordSamplesWrap);
    totalProducts = (TextView) findViewById(R.id.ordTotalProducts);
    totalProductsDisc = (TextView) findViewById(R.id.ordTotalProdDiscount);
    totalProductsDiscPrice = (TextView) findViewById(R.id.ordTotalProdDiscPrice);
    totalSamples = (TextView) findViewById(R.id.ordTotalSamples);
    total = (TextView) findViewById(R.id.ordTotal);

    fragOrders = new FragmentOrders();
    fragOrdersSample = new FragmentOrdersSample();

    // Supplies the id and token for every request, so a user must already be stored in the
    // singleton before this screen opens.
    user = UserSingleton.getInstance().getUser();

    tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.addTab(tabLayout.newTab().setText("PRODUCTS"));
    tabLayout.addTab(tabLayout.newTab().setText("SAMPLES"));

    adapter = new OrdersAdapter(this, getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setAdapter(adapter);
    // Swiping the pager selects the matching tab, and the tab listener below moves the pager,
    // giving two-way sync between them.
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {
        tabLayout.getTabAt(position).select();
      }

      @Override
      public void onPageScrollStateChanged(int state) {}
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

      }
    });

    // Posted, so that it runs after the first layout, once the pager has made the list pages.
    viewPager.post(new Runnable() {
      @Override
      public void run() {
        updateList();
      }
    });
  }

  public void updateList() {
    // Asynchronous; on Android, Retrofit delivers the callbacks on the main thread, which lets the
    // handler touch views directly.
    Call<JsonObject> call = MMApp.httpService.getOrderDetails(user.id, user.token, orderId);
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject body = response.body();
        // An empty "errorMessage" means success. Any other text is toasted through toString(), so
        // a string message keeps its JSON quotes, e.g. Not found shows as "Not found".
        if (body.get("errorMessage").getAsString().equals("")) {
          // Each list is replaced only when its key is present; an absent key leaves that tab's
          // previous rows in place.
          if (body.get("data").getAsJsonObject().get("products") != null) {
            fragOrders.adapter.updateList(body.get("data").getAsJsonObject().get("products").getAsJsonArray());
          }

          if (body.get("data").getAsJsonObject().get("samples") != null) {
            fragOrdersSample.adapter.updateList(body.get("data").getAsJsonObject().get("samples").getAsJsonArray());
          }

          JsonObject orderData = body.get("data").getAsJsonObject();
          if (orderData.get("total_count").getAsString().equals("0")) {
            unitTotal.setText("0");
          }
          else {
            unitTotal.setText(orderData.get("total_count").getAsString());
          }

          // A JSON null count labels the tab "PRODUCTS (0)"; otherwise the count is shown, e.g. 3
          // gives "PRODUCTS (3)".
          if (!orderData.get("total_count_product").isJsonNull()) {
            tabLayout.getTabAt(0).setText("PRODUCTS ("+ orderData.get("total_count_product").getAsString() +")");
          }
          else {
            tabLayout.getTabAt(0).setText("PRODUCTS (0)");
          }

          // Price fields that are JSON null leave the view's existing text unchanged.
          if (!orderData.get("total_price_product").isJsonNull()) {
            totalProducts.setText(orderData.get("total_price_product").getAsString());
          }

          // A missing, null or "0" discount hides the whole discount row; otherwise it shows as a
          // percentage, e.g. "15" gives "TOTAL: (Products) -15%".
          if (orderData.get("discount") != null && !orderData.get("discount").isJsonNull() && !orderData.get("discount").getAsString().equals("0")) {
            totalProductsDisc.setText("TOTAL: (Products) -" + orderData.get("discount").getAsString() + "%");
          }
          else {
            cartDiscWrap.setVisibility(View.GONE);
          }

          if (!orderData.get("total_discount_product").isJsonNull()) {
            totalProductsDiscPrice.setText(orderData.get("total_discount_product").getAsString());
          }

          // Whether the sample price is null decides both the samples row and the tab label. When
          // it is null, the row is hidden and the tab reads "SAMPLES (0)" whatever
          // total_count_sample holds.
          if (!orderData.get("total_price_sample").isJsonNull()) {
            totalSamples.setText(orderData.get("total_price_sample").getAsString());
            tabLayout.getTabAt(1).setText("SAMPLES ("+ orderData.get("total_count_sample").getAsString() +")");
          }
          else {
            cartSamplesWrap.setVisibility(View.GONE);
            tabLayout.getTabAt(1).setText("SAMPLES (0)");
          }

          if (!orderData.get("total_price").isJsonNull()) {
            total.setText(orderData.get("total_price").getAsString());
          }
        }
        else {
          new Utils().showToast(body.get("errorMessage").toString());
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {

      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Обработка нажатий кнопок на тулбаре
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    // After handling home, the item still goes to the superclass, unlike the news screen, which
    // consumes every item.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Unregisters after the superclass teardown, matching the registration made in onCreate.
    unRegisterBaseActivityReceiver();
  }
}
