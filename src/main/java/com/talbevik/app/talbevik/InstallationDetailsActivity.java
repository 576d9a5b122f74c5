/*
 * Sets the title from the intent and has Picasso load the image URL into the zoomable view. The
 * finish receiver lives from onCreate to onDestroy, so a closeAllActivities broadcast ends this
 * screen too.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.squareup.picasso.Picasso;
import com.talbevik.app.talbevik.custom_views.TouchImageView;

/**
 * One installation picture, zoomable. Extras: "instName" (title) and "instImg" (image URL).
 */
public class InstallationDetailsActivity extends BaseActivity {
    public TouchImageView instImg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_installation_details);
        initToolbar(false, true);

        setTitle(getIntent().getStringExtra("instName"));
        instImg = (TouchImageView) findViewById(R.id.instDetImg);
        // Picasso loads the image asynchronously and fills the view when it arrives, so the view
        // is empty at first.
        Picasso.with(this).load(getIntent().getStringExtra("instImg")).into(instImg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }
}
