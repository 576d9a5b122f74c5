/*
 * Lets the user pick product filters from an expandable list loaded from the server, then sends
 * the chosen filters and opens the product grid with the results. The options are requested from
 * the server every time the view is created and are not cached. The adapter holds the selections,
 * and the footer buttons clear them or build the request. Matching products are handed to the next
 * screen through CacheSingletone under "data".
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.ProductsGridActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.ProductSelectionExpandableAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//fragment contains expandable list view
public class FragmentSetProductSelection extends Fragment {

    public ExpandableListView lv;
    public ProductSelectionExpandableAdapter adapter;
    public BaseActivity mAct;
    public Utils utils;
    public TextView cleanBtn;
    public TextView applyBtn;
    public LinearLayout progressBarWrapp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must be a BaseActivity; any other host makes this cast throw
        // ClassCastException.
        mAct = (BaseActivity) getActivity();
        utils = new Utils();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_product_selection, null);
        View footerView = inflater.inflate(R.layout.product_selection_lv_footer, null);
        progressBarWrapp = (LinearLayout) view.findViewById(R.id.progressBarWrapp);
        cleanBtn = (TextView) footerView.findViewById(R.id.clearFilter);
        applyBtn = (TextView) footerView.findViewById(R.id.applyFilter);
        lv = (ExpandableListView) view.findViewById(R.id.prodSelectionExpand);
        // The footer is added before setAdapter, the order that older Android list views need for
        // footers to appear.
        lv.addFooterView(footerView);
        // An empty JsonObject stands in until updateList supplies the real options.
        adapter = new ProductSelectionExpandableAdapter(mAct, new JsonObject());
        lv.setAdapter(adapter);

        //clean filter
        cleanBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.clearFilter();
            }
        });

        //apply filter
        applyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress wrapper is shown here and hidden as the first step of both
                // onResponse and onFailure, so it comes down however the call ends.
                progressBarWrapp.setVisibility(View.VISIBLE);
                //check selected item
                String area = (adapter.area.size() > 0) ? utils.getStringFromArray(adapter.area) : null;
                String materials = (adapter.materials.size() > 0) ? utils.getStringFromArray(adapter.materials) : null;
                String colors = (adapter.colors.size() > 0) ? utils.getStringFromArray(adapter.colors) : null;
                String styles = (adapter.styles.size() > 0) ? utils.getStringFromArray(adapter.styles) : null;
                // Spec is 1 when at least one spec item is picked (three picked still gives 1) and
                // null when none is.
                Integer spec = (adapter.spec.size() > 0) ? 1 : null;

                //make http request
                MMApp.httpService.getResultFromFilter(area, materials, styles, colors, spec).enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        progressBarWrapp.setVisibility(View.GONE);
                        // A body "status" of "error" shows "errorMessage" through toString, which
                        // gives that element's JSON form. Any other status is treated as success.
                        if(response.body().get("status").getAsString().equals("error")){
                            Toast.makeText(mAct, response.body().get("errorMessage").toString(), Toast.LENGTH_LONG).show();
                        }else{
                            //save result to cache
                            CacheSingletone.getInstance().saveCache("data", response.body().get("data").getAsJsonArray().toString());
                            //go to the next activity
                            Bundle bundle = new Bundle();
                            bundle.putString("from", "filter");
                            mAct.openActivity(ProductsGridActivity.class, bundle);
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        progressBarWrapp.setVisibility(View.GONE);
                        Toast.makeText(mAct, "System error", Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateList();
    }

    //update data from server
    void updateList(){
        // Replaces the adapter's options with the response's "data" object, which must be a JSON
        // object or getAsJsonObject throws IllegalStateException. A failed request is ignored,
        // leaving the list empty.
        MMApp.httpService.getFilterParams().enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                adapter.updateList(response.body().get("data").getAsJsonObject());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }
}
