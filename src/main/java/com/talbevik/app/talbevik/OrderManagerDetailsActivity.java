/*
 * Shows the same order details screen in manager mode. It reuses the activity_order_details
 * layout, reveals the PO-number row and the accept and decline buttons, and loads item lists and
 * totals through updateList in the same way as the read-only screen. Accepting passes the typed PO
 * number and the order id to PaintActivity through openActivity. Declining shows the moPB progress
 * overlay and calls declineOrderSendRequest. That method hides the overlay again on a reply or a
 * failure, and leaves the screen when the server reports no error.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.adapter.OrdersManagerAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.fragment.FragmentOrders;
import com.talbevik.app.talbevik.fragment.FragmentOrdersSample;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderManagerDetailsActivity extends BaseActivity {

  public FragmentOrders            fragOrders;
  public FragmentOrdersSample      fragOrdersSample;
  public OrdersManagerAdapter      adapter;
  public TableRow                  orderManagerPO;
  public TableRow                  orderManagerButtons;
  public TabLayout                 tabLayout;
  public ViewPager                 viewPager;
  public EditText                  cartPO;
  public TextView                  acceptOrder;
  public TextView                  declineOrder;
  public TextView                  unitTotal;
  public TextView                  totalProducts;
  public TextView                  totalProductsDisc;
  public TextView                  totalProductsDiscPrice;
  public TextView                  totalSamples;
  public TextView                  total;
  public RelativeLayout            moPB;
  public TableRow                  cartDiscWrap;
  public TableRow                  cartSamplesWrap;
  public int                       orderId;
  public User user;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_order_details);

    // getExtras() must be non-null, so the caller has to start this screen with an "order_id"
    // extra.
    orderId = getIntent().getExtras().getInt("order_id");

    registerBaseActivityReceiver();

    initToolbar(true, true);

    orderManagerPO = (TableRow) findViewById(R.id.orderManagerPO);
    // These rows are made visible here, which turns the shared layout into the manager variant.
    orderManagerPO.setVisibility(View.VISIBLE);
    orderManagerButtons = (TableRow) findViewById(R.id.orderManagerButtons);
    orderManagerButtons.setVisibility(View.VISIBLE);

    unitTotal = (TextView) findViewById(R.id.ordUnitTotal);
    cartDiscWrap = (TableRow) findViewById(R.id.ordDiscWrap);
    cartSamplesWrap = (TableRow) findViewById(R.id.ordSamplesWrap);
    totalProducts = (TextView) findViewById(R.id.ordTotalProducts);
    totalProductsDisc = (TextView) findViewById(R.id.ordTotalProdDiscount);
    totalProductsDiscPrice = (TextView) findViewById(R.id.ordTotalProdDiscPrice);
    totalSamples = (TextView) findViewById(R.id.ordTotalSamples);
    total = (TextView) findViewById(R.id.ordTotal);
    moPB = (RelativeLayout) findViewById(R.id.moPB);

    acceptOrder = (TextView) findViewById(R.id.acceptOrder);
    // cartPO is assigned further down in onCreate, but a click can only arrive after onCreate
    // returns, so the field is set by then.
    acceptOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("po_number", cartPO.getText().toString());
        bundle.putString("is_order", "order");
        // The key here is "orderId", not the "order_id" used to open this screen, so PaintActivity
        // has to read it under this camel-case name.
        bundle.putInt("orderId", orderId);

        openActivity(PaintActivity.class, bundle);
      }
    });

    declineOrder = (TextView) findViewById(R.id.declineOrder);
    declineOrder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The overlay is shown before the request; declineOrderSendRequest hides it in both the
        // response and the failure callbacks.
        moPB.setVisibility(View.VISIBLE);
        declineOrderSendRequest();
      }
    });

    cartPO = (EditText) findViewById(R.id.cartPO);

    fragOrders = new FragmentOrders();
    fragOrdersSample = new FragmentOrdersSample();

    user = UserSingleton.getInstance().getUser();

    tabLayout = (TabLayout) findViewById(R.id.tabs);
    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.addTab(tabLayout.newTab().setText("PRODUCTS"));
    tabLayout.addTab(tabLayout.newTab().setText("SAMPLES"));

    adapter = new OrdersManagerAdapter(this, getSupportFragmentManager());
    viewPager = (ViewPager) findViewById(R.id.viewPager);
    viewPager.setAdapter(adapter);
    // Swiping selects the matching tab and the tab listener moves the pager, keeping both on the
    // same page.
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
    Call<JsonObject> call = MMApp.httpService.getOrderDetails(user.id, user.token, orderId);
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject body = response.body();
        // An empty "errorMessage" means success. Other messages are toasted through toString(), so
        // a string message keeps its surrounding quotes.
        if (body.get("errorMessage").getAsString().equals("")) {
          // A list is replaced only when its key is present; otherwise that tab keeps its earlier
          // rows.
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

          // total_count, total_count_product and total_price_product are read with get() and no
          // has() check, so they must be present in "data".
          if (!orderData.get("total_count_product").isJsonNull()) {
            tabLayout.getTabAt(0).setText("PRODUCTS ("+ orderData.get("total_count_product").getAsString() +")");
          }
          else {
            tabLayout.getTabAt(0).setText("PRODUCTS (0)");
          }

          if (!orderData.get("total_price_product").isJsonNull()) {
            totalProducts.setText(orderData.get("total_price_product").getAsString());
          }

          // A missing, null or "0" discount hides the discount row; otherwise it shows as a
          // percentage, e.g. "15" gives "TOTAL: (Products) -15%".
          if (orderData.get("discount") != null && !orderData.get("discount").isJsonNull() && !orderData.get("discount").getAsString().equals("0")) {
            totalProductsDisc.setText("TOTAL: (Products) -" + orderData.get("discount").getAsString() + "%");
          }
          else {
            cartDiscWrap.setVisibility(View.GONE);
          }

          // The has() checks make total_discount_product, total_price_sample and total_price
          // optional: an absent key is treated the same as JSON null.
          if (orderData.has("total_discount_product") && !orderData.get("total_discount_product").isJsonNull()) {
            totalProductsDiscPrice.setText(orderData.get("total_discount_product").getAsString());
          }

          // A non-null sample price fills the samples row and labels the tab. Otherwise the row is
          // hidden and the tab reads "SAMPLES (0)".
          if (orderData.has("total_price_sample") && !orderData.get("total_price_sample").isJsonNull()) {
            totalSamples.setText(orderData.get("total_price_sample").getAsString());
            // total_count_sample must be present whenever total_price_sample is non-null, since it
            // is read without a check.
            tabLayout.getTabAt(1).setText("SAMPLES ("+ orderData.get("total_count_sample").getAsString() +")");
          }
          else {
            cartSamplesWrap.setVisibility(View.GONE);
            tabLayout.getTabAt(1).setText("SAMPLES (0)");
          }

          if (orderData.has("total_price") && !orderData.get("total_price").isJsonNull()) {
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

  public void declineOrderSendRequest() {
    Call<JsonObject> call = MMApp.httpService.declineManagerOrder(user.id, user.token, orderId, 0);
    call.enqueue(new Callback<JsonObject>() {
      @Override
      public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject body = response.body();
        // The overlay is hidden before the body is examined, so it clears on a server error as
        // well as on success.
        moPB.setVisibility(View.GONE);
        if (body.get("errorMessage").getAsString().equals("")) {
          new Utils().showToast("Order has been deleted.");
          // Leaves this screen once the server confirms the decline.
          onBackPressed();
        }
        else {
          new Utils().showToast(body.get("errorMessage").toString());
        }
      }

      @Override
      public void onFailure(Call<JsonObject> call, Throwable t) {
        // Called on network or conversion failure; the exception message is toasted and the
        // overlay removed, so the user can try again.
        new Utils().showToast(t.getMessage());
        moPB.setVisibility(View.GONE);
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Обработка нажатий кнопок на тулбаре
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
    }

    // The home button triggers back navigation, then the item still goes to the superclass
    // handler.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Releases the receiver registered in onCreate, after the superclass teardown.
    unRegisterBaseActivityReceiver();
  }
}
