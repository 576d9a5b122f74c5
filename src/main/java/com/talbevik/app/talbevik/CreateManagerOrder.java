/*
 * Lets a manager choose who a cart order is placed for, carrying the PO number from the
 * "po_number" extra. The myOrder button passes that number to PaintActivity. The list shows the
 * user's dealers, parsed from the JSON array string in user.dealers, through OrderDealerList.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.OrderDealerList;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

public class CreateManagerOrder extends BaseActivity {

    Button myOrder;
    ListView orderDealerList;
    private String poNumber;
    public RelativeLayout progBar;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_manager_order);
        initToolbar(false, true);
        // Without the extra, poNumber stays null and is passed on as null.
        if (getIntent().hasExtra("po_number"))
            poNumber = getIntent().getExtras().getString("po_number");

        // A logged-in user is required, since dealers is read without a null check; an empty
        // dealers string gives an empty list.
        final User user = UserSingleton.getInstance().getUser();

        progBar = (RelativeLayout) findViewById(R.id.progBar);

        myOrder = (Button) findViewById(R.id.myOrder);
        myOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("po_number", poNumber);
                openActivity(PaintActivity.class, bundle);
            }
        });

        orderDealerList = (ListView) findViewById(R.id.orderDealerList);

        JsonArray dealersArr;

        if (!user.dealers.equals("")) {
            dealersArr = new JsonParser().parse(user.dealers).getAsJsonArray();
        } else {
            dealersArr = new JsonArray();
        }
        OrderDealerList adapter = new OrderDealerList(baseActivity, this, dealersArr);
        orderDealerList.setAdapter(adapter);
    }

    /**
     * Always returns true, so the base class never sees the item.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }
}
