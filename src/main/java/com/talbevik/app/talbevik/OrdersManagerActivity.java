package com.talbevik.app.talbevik;

import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.ManagerOrdersListAdapter;

/**
 * Lists the orders to confirm of the User passed as the Parcelable extra "user"; its
 * ordersManager field holds a JSON array as text.
 */
public class OrdersManagerActivity extends OrdersActivity {

    @Override
    protected RecyclerView.Adapter ordersAdapter() {
        return new ManagerOrdersListAdapter(this, new JsonParser().parse(user.ordersManager).getAsJsonArray());
    }
}
