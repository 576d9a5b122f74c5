/*
 * Shows a two-column grid of products, choosing its source from intent extras. The source is raw
 * JSON in "productsData", filter results cached under "data", or a per-category entry inside the
 * cached "httpProdCats" object. When the chosen list is empty, it fetches the category from the
 * server, stores the products back into "httpProdCats" and hands them to the adapter. The progress
 * block stays visible until that request ends. The toolbar cart badge mirrors the cached
 * "cartTotal" and is refreshed on every resume.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.ProductsGridAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductsGridActivity extends BaseActivity {
    RecyclerView recyclerView;
    ProductsGridAdapter prodAdapter;
    /**
     * The array the adapter is built on; later server results reach the adapter through updateList
     * instead of this field.
     */
    public JsonArray products;
    public LinearLayout pb;
    /**
     * Null until onCreateOptionsMenu has run, which is why onResume checks it first.
     */
    public TextView badge;

    public CacheSingletone cacheSingletone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        registerBaseActivityReceiver();

        cacheSingletone = CacheSingletone.getInstance();
        // Extras are assumed non-null, since every branch below reads them.
        Bundle extras = getIntent().getExtras();

        JsonParser parser = new JsonParser();


        // No "from" extra and a catId of 0 or absent: productsData must then hold a JSON array
        // string.
        if (extras.getString("from") == null && extras.getInt("catId", 0) == 0) {
            products = parser.parse(extras.getString("productsData")).getAsJsonArray();
        } else if (extras.getString("from") != null && extras.getString("from").equals("filter")) {
            products = parser.parse(CacheSingletone.getInstance().getCache("data")).getAsJsonArray();

        } else {

            // Otherwise the category cache is used. httpProdCats is a JSON object whose values are
            // array texts, so for catId 7 the key "cat_id_prod_7" holds a string that is parsed a
            // second time below.
            if (cacheSingletone.getCache("httpProdCats").equals("")) {
                products = new JsonArray();
            } else {
                JsonObject httpProdCats = new JsonParser().parse(cacheSingletone.getCache("httpProdCats")).getAsJsonObject();
                // A missing key yields an empty array, which triggers the network load further
                // down.
                if (httpProdCats.get("cat_id_prod_" + extras.getInt("catId", 0)) == null) {
                    products = new JsonArray();
                } else {
                    products = new JsonParser().parse(httpProdCats.get("cat_id_prod_" + extras.getInt("catId", 0)).getAsString()).getAsJsonArray();
                }

            }

        }

        setContentView(R.layout.activity_products_grid);

        initToolbar(false, true);
        this.setTitle(extras.getString("collName"));

        pb = (LinearLayout) findViewById(R.id.prodPB);

        recyclerView = (RecyclerView) findViewById(R.id.productsGrid);

        recyclerView.setHasFixedSize(true);
        // Two columns per row, scrolling vertically.
        GridLayoutManager llm = new GridLayoutManager(this, 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        prodAdapter = new ProductsGridAdapter(this, products);
        recyclerView.setAdapter(prodAdapter);

        // An empty list from any branch starts a load for extras.getInt("catId"), which is 0 when
        // that extra is absent.
        if (products.size() == 0) {
            updateProdList(extras.getInt("catId"));
        } else {
            pb.setVisibility(View.GONE);
        }


    }

    /**
     * Loads one category's products, caches them under "cat_id_prod_<catId>" and refreshes the
     * grid.
     */
    void updateProdList(final int catId) {
        MMApp.httpService.getByCategoryId(catId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                // The progress block is hidden before the reply is inspected, so it disappears on
                // every response path.
                pb.setVisibility(View.GONE);
                if (!res.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(res.get("errorMessage").getAsString());

                } else if (!res.get("data").isJsonNull()) {


                    JsonObject cacheData;

                    // Read, modify and write back the whole object, so entries for other
                    // categories are kept.
                    if (cacheSingletone.getCache("httpProdCats").equals("")) {
                        cacheData = new JsonObject();
                    } else {
                        cacheData = new JsonParser().parse(cacheSingletone.getCache("httpProdCats")).getAsJsonObject();
                    }

                    // Only the "products" of the first element of the data array is used. It is
                    // stored with toString as JSON text, which matches the double parse in
                    // onCreate.
                    cacheData.addProperty("cat_id_prod_" + catId, res.get("data").getAsJsonArray().get(0).getAsJsonObject().get("products").toString());

                    cacheSingletone.saveCache("httpProdCats", cacheData.toString());

                    prodAdapter.updateList(res.get("data").getAsJsonArray().get(0).getAsJsonObject().get("products").getAsJsonArray());

                } else {
                    // Reached when data is JSON null and errorMessage is empty.
                    new Utils().showToast("No products for responce.");
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Failure also hides the progress block and shows the exception message as a
                // toast.
                pb.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);

        final MenuItem item = menu.findItem(R.id.action_cart);
        View view = item.getActionView();

        badge = (TextView) view.findViewById(R.id.cartBadge);

        // An empty cartTotal hides the badge; any other value is shown exactly as cached.
        if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
        }


        // With no logged-in user the cart item is hidden, and the click handler below would open
        // login instead.
        if (UserSingleton.getInstance().getUser() == null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }


        RelativeLayout cartIco = (RelativeLayout) view.findViewById(R.id.cartIco);

        cartIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UserSingleton.getInstance().getUser() != null) {
                    openActivity(CartActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Search consumes the event; home goes back and then still reaches the superclass call.
        switch (item.getItemId()) {
            case R.id.action_search:
                openActivity(SearchActivity.class);

                return true;

            case android.R.id.home:
                onBackPressed();
                break;

        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with registerBaseActivityReceiver in onCreate.
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The cart total may change on other screens, such as after an order is placed, so the
        // badge is re-read on every return here.
        if (badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }

}
