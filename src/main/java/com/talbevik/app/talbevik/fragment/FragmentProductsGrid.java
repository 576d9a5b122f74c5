/*
 * Shows a product JSON array as a two-column, vertically scrolling grid built by
 * ProductsGridAdapter.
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

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.ProductsGridAdapter;

//contains recycler view
public class FragmentProductsGrid extends Fragment {

    RecyclerView recyclerView;
    ProductsGridAdapter prodAdapter;
    BaseActivity mAct;
    /**
     * Must be assigned before the view is created, because onCreateView hands it to the adapter at
     * that moment and nothing here updates it later.
     */
    public JsonArray products;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_products_grid, null);
        recyclerView = (RecyclerView) view.findViewById(R.id.productGrid);
        // Tells the RecyclerView that its own size does not depend on the adapter's content, so
        // item changes need not relayout the view itself.
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mAct, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        prodAdapter = new ProductsGridAdapter(mAct, products);
        recyclerView.setAdapter(prodAdapter);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
