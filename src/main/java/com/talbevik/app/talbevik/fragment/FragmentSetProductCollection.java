/*
 * Lists the server's product categories in a vertical RecyclerView through ListTypeAdapter. The
 * list is created empty and filled when the categories request returns.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.ListTypeAdapter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//fragment contains recycler view
public class FragmentSetProductCollection extends Fragment {

    public RecyclerView recyclerView;
    public BaseActivity mAct;
    public ListTypeAdapter listTypeAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collections, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.collectionsList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        // Starting with an empty JsonArray lets the list be attached at once; updateList replaces
        // its content later.
        listTypeAdapter = new ListTypeAdapter(mAct, new JsonArray());
        recyclerView.setAdapter(listTypeAdapter);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Categories are requested on every view creation, with no caching, so coming back to this
        // fragment always sends a new request.
        updateList();
    }

    /**
     * The body's "data" field must be an array, or getAsJsonArray throws IllegalStateException. A
     * failed request is ignored, and the list keeps its current content, which is empty on first
     * load.
     */
    public void updateList(){
        MMApp.httpService.getCategories().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                listTypeAdapter.updateList(response.body().get("data").getAsJsonArray());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
