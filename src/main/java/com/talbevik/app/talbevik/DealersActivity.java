/*
 * Lists the logged-in user's dealers. onCreate sets up an empty adapter, and every onResume parses
 * user.dealers again and reloads the adapter, so the list matches the current user object whenever
 * the activity comes to the front.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.DeallersListAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

public class DealersActivity extends BaseActivity {

    public ListView list;
    public DeallersListAdapter adapter;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_dealers);
        initToolbar(false, true);
        list = (ListView) findViewById(R.id.dealersList);
        adapter = new DeallersListAdapter(this,new JsonArray());
        list.setAdapter(adapter);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JsonArray dealersArr;

        User user = UserSingleton.getInstance().getUser();

        // An empty dealers string means no dealers; otherwise it must hold a JSON array string.
        // The user is read without a null check.
        if (!user.dealers.equals("")) {
            dealersArr = new JsonParser().parse(user.dealers).getAsJsonArray();
        } else {
            dealersArr = new JsonArray();
        }

        adapter.updateDeallerList(dealersArr);
    }
}
