/*
 * Lists a user's sub-dealers, reusing the dealers layout and list adapter. The user arrives as a
 * Parcelable "user" extra in onCreate. onResume parses that user's subDealers field, a JSON array
 * string, and hands the result to the adapter, so the list is rebuilt each time the screen
 * returns.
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

public class SubDealersActivity extends BaseActivity {

    public ListView list;
    public DeallersListAdapter adapter;
    public User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        // Without the extra, user stays null and onResume shows an empty list.
        if (getIntent().hasExtra("user")){
            user = getIntent().getExtras().getParcelable("user");
        }
        setContentView(R.layout.activity_dealers);
        initToolbar(false, true);
        list = (ListView) findViewById(R.id.dealersList);
        adapter = new DeallersListAdapter(this, new JsonArray());
        list.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
            default:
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
        JsonArray subDealers;
        // A null user or null subDealers string yields an empty array; otherwise the string has to
        // parse as a JSON array, or getAsJsonArray throws.
        if(user != null && user.subDealers != null) {
            subDealers = new JsonParser().parse(user.subDealers).getAsJsonArray();
        } else {
            subDealers = new JsonArray();
        }
        adapter.updateDeallerList(subDealers);
    }
}
