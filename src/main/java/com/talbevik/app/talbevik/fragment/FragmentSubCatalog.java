/*
 * Shows a JsonArray of catalog entries as a vertical list, inside a ToolsActivity host. onCreate
 * takes the host twice, as BaseActivity and as ToolsActivity, and gets the CacheSingletone
 * instance. onCreateView then builds a CatalogAdapter from both host references and subCatalog.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.ToolsActivity;
import com.talbevik.app.talbevik.adapter.CatalogAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;

public class FragmentSubCatalog extends android.support.v4.app.Fragment {


    public ToolsActivity tAct;
    /**
     * Starts as an empty array and is the array handed to the adapter in onCreateView.
     */
    public JsonArray subCatalog = new JsonArray();

    public BaseActivity mAct;

    public CatalogAdapter catalogAdapter;
    public CacheSingletone cacheSingletone;

    public RecyclerView recyclerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mAct = (BaseActivity)getActivity();

        // The host must be a ToolsActivity; any other host throws a ClassCastException here.
        tAct = (ToolsActivity) getActivity();


        cacheSingletone = CacheSingletone.getInstance();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_catalog, null);

        Log.e("sub catalog fragmenyt", "yes");

        recyclerView = (RecyclerView) view.findViewById(R.id.catalogList);
        // Tells RecyclerView that changes to its items do not resize the list itself, so it can
        // skip relayout of the list view.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager llManager = new LinearLayoutManager(mAct);
        llManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(llManager);


        // Built on every onCreateView, so a recreated view gets a new adapter over the same
        // subCatalog.
        catalogAdapter = new CatalogAdapter(mAct, tAct, subCatalog);

        recyclerView.setAdapter(catalogAdapter);

        return view;
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
