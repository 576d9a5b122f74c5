/*
 * Shows sample orders as a vertical list, reusing the fragment_orders layout and an
 * OrderDetailAdapter that starts with an empty JsonArray. No request is made here, so rows can
 * only arrive through the public adapter field. The host must be a BaseActivity, since onCreate
 * casts it.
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
import com.talbevik.app.talbevik.adapter.OrderDetailAdapter;

public class FragmentOrdersSample extends Fragment {

    public BaseActivity mAct;

    public RecyclerView rv;

    public OrderDetailAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast in onCreate, so the host must extend BaseActivity.
        mAct = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_orders, null);

        rv = (RecyclerView) v.findViewById(R.id.ordersList);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        rv.setLayoutManager(llm);

        // Starts empty; the list stays empty until its data is supplied from outside.
        adapter = new OrderDetailAdapter(mAct, new JsonArray());
        rv.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
