/*
 * Shows categories in a vertical list, taken from the shared cache when present and fetched from
 * the server otherwise. onCreateView sets up the progress bar, the cache handle and an empty
 * CollectionAdapter. onViewCreated checks the "httpCat" cache entry and either parses it straight
 * into the adapter or calls updateList. updateList stores the reply's data array back under
 * "httpCat", so later views skip the request while the cache holds it.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.CollectionAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentCollections extends Fragment{

    public BaseActivity mAct;
    public RecyclerView recyclerView;
    public CollectionAdapter collectionAdapter;
    public CacheSingletone cacheSingletone;
    public ProgressBar collPB;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_collections, null);
        collPB = (ProgressBar) v.findViewById(R.id.collPB);
        // The cache handle is taken here rather than in onCreate. onViewCreated relies on it,
        // which works because onCreateView always runs first.
        cacheSingletone = CacheSingletone.getInstance();

        recyclerView = (RecyclerView) v.findViewById(R.id.collectionsList);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        collectionAdapter = new CollectionAdapter(mAct, new JsonArray());
        recyclerView.setAdapter(collectionAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty string marks a missing entry. Any other cached value must be JSON array text,
        // or getAsJsonArray throws.
        if(cacheSingletone.getCache("httpCat").equals("")){
            updateList();
        }else{
            JsonArray jArr = new JsonParser().parse(cacheSingletone.getCache("httpCat")).getAsJsonArray();
            // On the cached path nothing here changes collPB; only the callbacks in updateList set
            // it to GONE.
            collectionAdapter.updateList(jArr);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void updateList(){
        Call<JsonObject> catProm = MMApp.httpService.getCategory();
        catProm.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The data value is cached without any status check. This same JSON text is what
                // onViewCreated parses on later visits.
                cacheSingletone.saveCache("httpCat", response.body().get("data").toString());
                collectionAdapter.updateList(response.body().get("data").getAsJsonArray());
                collPB.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The progress bar is hidden on failure too. Nothing is cached, so the next view
                // creation requests the data again.
                collPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }
}
