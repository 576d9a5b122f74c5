/*
 * Lists cart items in a vertical RecyclerView. onCreate keeps the host activity as a BaseActivity,
 * and onCreateView builds the list with a CartRVAdapter that starts from an empty JsonArray.
 * Nothing in this fragment requests or loads rows, so data can only reach the list through the
 * public adapter field.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.CartRVAdapter;

public class FragmentCartProducts extends Fragment {

    public BaseActivity mAct;
    public CartRVAdapter adapter;
    public RecyclerView list;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the host is a BaseActivity. It runs in
        // onCreate so that mAct is set before onCreateView passes it to the layout manager and the
        // adapter.
        mAct = (BaseActivity) getActivity();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root element are not resolved
        // against any parent.
        View v = inflater.inflate(R.layout.fragment_cart_products, null);
        list = (RecyclerView) v.findViewById(R.id.cartProdList);
        list.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(llm);
        adapter = new CartRVAdapter(mAct, new JsonArray());
        list.setAdapter(adapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

}
