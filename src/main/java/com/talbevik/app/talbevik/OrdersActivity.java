/*
 * Reads the User from the extras, then fills a vertical list with the adapter that ordersAdapter
 * returns. Subclasses change only that adapter, as OrdersManagerActivity does for its own list.
 * The finish receiver spans onCreate to onDestroy, so a closeAllActivities broadcast ends this
 * screen.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.OrderListAdapter;
import com.talbevik.app.talbevik.entities.User;

/**
 * Lists the orders of the User passed as the Parcelable extra "user"; its orders field holds a
 * JSON array as text.
 */
public class OrdersActivity extends BaseActivity {

    public User user;
    public RecyclerView list;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_orders);
        initToolbar(false, true);

        // Callers must pass a Bundle holding "user"; without any extras getExtras() returns null.
        user = getIntent().getExtras().getParcelable("user");
        list = (RecyclerView) findViewById(R.id.ordersList);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(ordersAdapter());
    }

    /**
     * Called from onCreate after user is set, so an override may read user; user.orders must parse
     * to a JSON array.
     */
    protected RecyclerView.Adapter ordersAdapter() {
        return new OrderListAdapter(this, new JsonParser().parse(user.orders).getAsJsonArray());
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
}
