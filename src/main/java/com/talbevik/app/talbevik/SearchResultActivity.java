/*
 * Runs a product search and shows the results in a two-column grid. onCreate picks the request
 * from the launching intent's extras: a plain "searchQuery" string, or, when that is absent, six
 * advanced-search fields. Both request paths share the same response handling. An empty
 * "errorMessage" means the "data" array replaces the adapter's list and the progress bar hides;
 * otherwise the message appears as a toast and the bar stays visible.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.adapter.ProductsGridAdapter;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchResultActivity extends BaseActivity{
    RecyclerView recyclerView;
    ProductsGridAdapter prodAdapter;
    public ProgressBar searchPB;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        Bundle extras = getIntent().getExtras();
        setContentView(R.layout.activity_search_result);
        initToolbar(false, true);

        recyclerView = (RecyclerView) findViewById(R.id.searchRResult);
        recyclerView.setHasFixedSize(true);

        // Two spans per row, scrolling vertically, so results fill the grid left to right and then
        // down.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Starts with an empty array so the grid is attached before any results arrive; updateList
        // swaps in the data later.
        prodAdapter = new ProductsGridAdapter(this, new JsonArray());
        recyclerView.setAdapter(prodAdapter);

        searchPB = (ProgressBar) findViewById(R.id.searchRPB);
        // A non-null "searchQuery" extra selects the simple search; otherwise each advanced field
        // is passed on as read, including any that are null.
        if(extras.getString("searchQuery") != null){
            search(extras.getString("searchQuery"));
        } else {
            searchAdv(
                    extras.getString("text"),
                    extras.getString("sheetsize"),
                    extras.getString("chipsize"),
                    extras.getString("thickness"),
                    extras.getString("material"),
                    extras.getString("series")
            );
        }
    }

    void search(String query) {
        // The call is enqueued rather than run inline, so onResponse or onFailure runs later
        // through Retrofit's callback, which on Android is delivered on the main thread and can
        // therefore touch views.
        MMApp.httpService.search(query).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                // The server signals success with an empty error message string, and only then is
                // the list replaced.
                if (responseBody.get("errorMessage").getAsString().equals("")) {
                    prodAdapter.updateList(responseBody.get("data").getAsJsonArray());
                    searchPB.setVisibility(View.GONE);
                } else {
                    new Utils().showToast(responseBody.get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network or conversion failures surface as a toast with the throwable's message;
                // the progress bar is left showing.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    void searchAdv(String text, String sheetSize, String chipSize, String thickness, String material, String series) {
        // Same response contract as search: the six filter values go to searchAdv, and the result
        // is handled the same way.
        MMApp.httpService.searchAdv(text, sheetSize, chipSize, thickness, material, series).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject responseBody = response.body();
                if (responseBody.get("errorMessage").getAsString().equals("")) {
                    prodAdapter.updateList(responseBody.get("data").getAsJsonArray());
                    searchPB.setVisibility(View.GONE);
                } else {
                    new Utils().showToast(responseBody.get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The search action is consumed here without opening anything.
            case R.id.action_search:
                return true;
            // The home (up) arrow behaves like back.
            case android.R.id.home:
                onBackPressed();
            default:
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
        unRegisterBaseActivityReceiver();
    }
}
