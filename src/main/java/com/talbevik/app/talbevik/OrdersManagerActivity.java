package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.ManagerOrdersListAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

/**
 * Lists the manager orders of the User passed as the Parcelable extra "user"; its ordersManager
 * field holds a JSON array as text. Without the extra the signed-in user is shown.
 */
public class OrdersManagerActivity extends BaseActivity {

    public User user;
    public JsonArray orders;
    public RecyclerView list;
    public ManagerOrdersListAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_orders_manager);
        initToolbar(false, true);
        setTitle("Manager Orders");

        Bundle extras = getIntent().getExtras();
        if (extras != null) user = extras.getParcelable("user");
        if (user == null) user = UserSingleton.getInstance().getUser();

        // Null, empty or non-array text (e.g. "null") gives an empty list.
        orders = new JsonArray();
        if (user != null && user.ordersManager != null && !user.ordersManager.trim().equals("")) {
            JsonElement parsed = new JsonParser().parse(user.ordersManager);
            if (parsed.isJsonArray()) orders = parsed.getAsJsonArray();
        }

        list = (RecyclerView) findViewById(R.id.ordersManagerList);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ManagerOrdersListAdapter(this, orders);
        list.setAdapter(adapter);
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
