/*
 * Parses the gallery images from the intent and shows them in a two-column grid, with a pager
 * popup over it that updateGallPopup opens and closeGallPopup hides. The grid adapter gets this
 * activity along with the items, while the popup pager gets a new adapter at each opening. The
 * finish receiver is registered in onCreate and released in onDestroy, so a closeAllActivities
 * broadcast ends this screen too.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.GalleryDetailsAdapter;
import com.talbevik.app.talbevik.adapter.GalleryDetailsPopupAdapter;

/**
 * Images of one gallery in a two-column grid. "galleryData" is the gallery's "imgs" array as JSON
 * text. Tapping an image opens a full-screen, zoomable pager at that image.
 */
public class GalleryDetailsActivity extends BaseActivity {
    public RecyclerView gallGrid;
    public GalleryDetailsAdapter gallAdapter;
    public JsonArray items;

    public LinearLayout gallPopup;
    public ViewPager gallPopupVP;
    public TextView gallPopupClose;
    public GalleryDetailsPopupAdapter popupAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_gallery_details);
        initToolbar(false, true);

        setTitle(getIntent().getStringExtra("galleryName"));
        // The extra must be JSON text for an array; text that parses to an object or a primitive
        // makes getAsJsonArray throw before any view is set up.
        items = new JsonParser().parse(getIntent().getStringExtra("galleryData")).getAsJsonArray();

        gallGrid = (RecyclerView) findViewById(R.id.gallDetGrid);
        // A span count of 2 gives the two columns, and each image takes one cell.
        gallGrid.setLayoutManager(new GridLayoutManager(this, 2));
        gallAdapter = new GalleryDetailsAdapter(this, items);
        gallGrid.setAdapter(gallAdapter);

        gallPopup = (LinearLayout) findViewById(R.id.gallPopup);
        gallPopupVP = (ViewPager) findViewById(R.id.gallPopupVP);
        gallPopupClose = (TextView) findViewById(R.id.gallPopupClose);

        gallPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeGallPopup();
            }
        });
    }

    /**
     * Shows the zoom popup over the grid with items, opened at position.
     */
    public void updateGallPopup(JsonArray items, int position) {
        // A fresh adapter, since GalleryDetailsPopupAdapter keeps already created pages on update.
        popupAdapter = new GalleryDetailsPopupAdapter(this, items);
        gallPopupVP.setAdapter(popupAdapter);
        // Passing false skips the scroll animation, so the popup appears at position directly
        // instead of sliding there from the first page.
        gallPopupVP.setCurrentItem(position, false);
        gallPopup.setVisibility(View.VISIBLE);
    }

    public void closeGallPopup() {
        // This only hides the popup; its adapter and page stay until the next updateGallPopup
        // replaces them.
        gallPopup.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow enabled by initToolbar(false, true) acts like the back key.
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
