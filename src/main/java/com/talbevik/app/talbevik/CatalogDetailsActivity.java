package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.CatalogDetailsAdapter;
import com.talbevik.app.talbevik.adapter.CatalogPagerAdapter;

/**
 * One catalog: its pages in catalogVP and a horizontal strip of thumbnails below. "catalog" is the
 * catalog item as JSON text; its "img" array holds the cover at 0 and the pages after it, which is
 * why CatalogDetailsAdapter skips the first image and a thumbnail tap moves to position - 1.
 */
public class CatalogDetailsActivity extends BaseActivity {
    public ViewPager catalogVP;
    public RecyclerView catalogRV;
    public CatalogDetailsAdapter catalogDetailsAdapter;
    public CatalogPagerAdapter catalogPagerAdapter;
    public JsonObject catalog;
    public JsonArray imgs;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_catalog_details);
        initToolbar(false, true);

        setTitle(getIntent().getStringExtra("catalogName"));
        catalog = new JsonParser().parse(getIntent().getStringExtra("catalog")).getAsJsonObject();
        imgs = catalog.getAsJsonArray("img");

        catalogVP = (ViewPager) findViewById(R.id.catalogVP);
        catalogDetailsAdapter = new CatalogDetailsAdapter(this, imgs);
        catalogVP.setAdapter(catalogDetailsAdapter);

        catalogRV = (RecyclerView) findViewById(R.id.catalogPagerRV);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        catalogRV.setLayoutManager(llm);
        catalogPagerAdapter = new CatalogPagerAdapter(this, imgs);
        catalogRV.setAdapter(catalogPagerAdapter);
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
