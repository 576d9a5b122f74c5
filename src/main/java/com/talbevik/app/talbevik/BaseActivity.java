package com.talbevik.app.talbevik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Base of every screen: the toolbar, the bottom bar, opening screens and closing them all at once.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String FINISH_ACTION = "com.talbevik.app.talbevik.FINISH_ACTIVITY";

    public Toolbar toolbar;
    public BaseActivity baseActivity = this;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    // Drawer screens: the toolbar without a back arrow.
    public void initToolbar() {
        initToolbar(false, false);
    }

    // Screens with tabs keep the toolbar flat so the tabs join it; back shows the Up arrow.
    public void initToolbar(boolean tabs, boolean back) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (tabs) toolbar.setElevation(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(back);
    }

    // The bottom bar opens the same pages as the drawer rows 1 to 5, through the screen's changePage.
    public void initFooter() {
        int[] items = {R.id.footerShop, R.id.footerScan, R.id.footerCalc, R.id.footerProfile, R.id.footerAbout};
        ((View) findViewById(items[0]).getParent()).setVisibility(View.VISIBLE);
        for (int i = 0; i < items.length; i++) {
            final int page = i + 1;
            findViewById(items[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePage(page);
                }
            });
        }
    }

    // Each screen with a bottom bar or drawer overrides this with its own pages.
    public void changePage(int page) {
    }

    public void openActivity(Class<?> activity) {
        openActivity(activity, null);
    }

    public void openActivity(Class<?> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        if (extras != null) intent.putExtras(extras);
        startActivity(intent);
    }

    public void registerBaseActivityReceiver() {
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter(FINISH_ACTION));
    }

    public void unRegisterBaseActivityReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    public void closeAllActivities() {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(FINISH_ACTION));
    }
}
