/*
 * Shows gallery items in a two-column grid, taking them from the shared cache under "httpGallery"
 * when present and fetching them otherwise. onCreate gets the activity and the cache, and
 * onCreateView builds the grid with an empty GalleryAdapter. onViewCreated then either parses the
 * cached text or calls updateGallery. A successful fetch writes the gallery array both to the
 * cache and to the adapter.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.GalleryAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentGallery extends Fragment {

    public GalleryAdapter galleryAdapter;
    public RecyclerView recyclerView;
    public WebView wvGallery;
    public BaseActivity mAct;
    public CacheSingletone cacheSingletone;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity) getActivity();
        cacheSingletone = CacheSingletone.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_gallery, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.galleryGrid);
        recyclerView.setHasFixedSize(true);
        // A span count of 2 puts two items in each row. For example, five items fill three rows,
        // and the last row holds a single item.
        GridLayoutManager llm = new GridLayoutManager(mAct, 2);
        llm.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        galleryAdapter = new GalleryAdapter(mAct, new JsonArray());
        recyclerView.setAdapter(galleryAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // An empty string means nothing is cached yet. Cached text must be a JSON array, as
        // written by updateGallery.
        if(cacheSingletone.getCache("httpGallery").equals("")){
            updateGallery();
        }else{
            JsonArray jArr = new JsonParser().parse(cacheSingletone.getCache("httpGallery")).getAsJsonArray();
            galleryAdapter.updateGallery(jArr);
        }
    }

    public void updateGallery(){
        Call<JsonObject> galleryReq = MMApp.httpService.getGallery();
        galleryReq.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Success is judged by errorMessage, not by a status field. A missing key and an
                // empty string both count as no error, so {"errorMessage":"","data":{...}} reaches
                // the else branch.
                if (response.body().get("errorMessage") != null && !response.body().get("errorMessage").getAsString().equals("")){
                    new Utils().showToast(response.body().get("errorMessage").getAsString());

                } else{
                    // If data is not a JSON object, the reply is dropped without a message:
                    // nothing is cached or shown. When it is an object, its gallery value must be
                    // an array.
                    if (response.body().get("data").isJsonObject()) {
                        cacheSingletone.saveCache("httpGallery", response.body().get("data").getAsJsonObject().get("gallery").toString());
                        galleryAdapter.updateGallery(response.body().get("data").getAsJsonObject().get("gallery").getAsJsonArray());
                    }
                }

            }

            // Failures are ignored: no toast and no cache change. With the cache still empty, the
            // next view creation retries the request.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
