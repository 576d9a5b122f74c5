/*
 * Fetches the catalog from the server each time its view is created and shows it in a vertical
 * list. onCreate stores the host activity twice, as BaseActivity and as ToolsActivity, and takes
 * the shared cache. onCreateView builds the list with an empty CatalogAdapter, and onViewCreated
 * enqueues the request. A successful reply saves the catalogs array under "httpCatalogs" and also
 * hands it to the adapter. The cache is written here but never read.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.ToolsActivity;
import com.talbevik.app.talbevik.adapter.CatalogAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCatalog extends Fragment {

    public BaseActivity mAct;
    public ToolsActivity tAct;
    public CatalogAdapter catalogAdapter;
    public RecyclerView recyclerView;
    public CacheSingletone cacheSingletone;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity) getActivity();
        // The host must be both a BaseActivity and a ToolsActivity, otherwise one of these casts
        // throws ClassCastException.
        tAct = (ToolsActivity) getActivity();
        cacheSingletone = CacheSingletone.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_catalog, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.catalogList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        catalogAdapter = new CatalogAdapter(mAct, tAct, new JsonArray());
        recyclerView.setAdapter(catalogAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request starts only after onCreateView, because its callback writes to
        // catalogAdapter, which must already exist.
        updateCatalog();
    }


    void updateCatalog(){
        Call<JsonObject> request = MMApp.httpService.getNewCatalog();
        Log.e("catalog request", request.request().toString());
        request.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                Log.e("new get catalog", response.body().toString());
                // Only the exact status "success" counts. Any other value goes to the error
                // branch, which expects an errorMessage string in the body.
                if (response.body().get("status").getAsString().equals("success")){
                    // setCache
                    cacheSingletone.saveCache("httpCatalogs", response.body().get("data").getAsJsonObject().get("catalogs").toString());
                    catalogAdapter.updateCatalog(response.body().get("data").getAsJsonObject().get("catalogs").getAsJsonArray());
                }else {
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network or conversion failure only shows a toast. The adapter keeps what it
                // already holds, which is empty on first load.
                new Utils().showToast(t.getMessage());
            }
        });
    }

}
