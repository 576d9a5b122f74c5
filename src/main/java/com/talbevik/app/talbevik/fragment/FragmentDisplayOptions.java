/*
 * Loads display options from the server whenever its view is created and lists them through a
 * WebViewAdapter in a vertical RecyclerView. onCreate stores the host activity, onCreateView
 * builds the list, and onViewCreated calls getDisplayOptions. Its callback either passes the data
 * array to the adapter or shows the server's error message. Nothing is cached, so each new view
 * triggers a fresh request.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.talbevik.app.talbevik.adapter.WebViewAdapter;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentDisplayOptions extends Fragment {

    public WebViewAdapter adapter;
    public BaseActivity mAct;
    public RecyclerView doList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a BaseActivity host, and it must happen here so that onCreateView can
        // build the layout manager and the adapter from mAct.
        mAct = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_display_options, null);

        doList = (RecyclerView) v.findViewById(R.id.doList);
        doList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        doList.setLayoutManager(llm);
        // WebViewAdapter receives its rows through updateList once the response arrives.
        adapter = new WebViewAdapter(mAct, new JsonArray());
        doList.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView has created the adapter, so the response callback always
        // finds it set.
        getDisplayOptions();
    }

    void getDisplayOptions(){
        Call<JsonObject> req = MMApp.httpService.getDisplayOptions();
        req.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // data is logged as it came, before status is checked.
                Log.e("webview", String.valueOf(response.body().get("data")));
                // The status must equal "success" exactly, and data must then be a JSON array, or
                // getAsJsonArray throws. Any other status reads errorMessage as a string for the
                // toast.
                if (response.body().get("status").getAsString().equals("success")){
                    adapter.updateList(response.body().get("data").getAsJsonArray());
                }else {
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure only the exception message is shown. The list keeps its initial empty
                // contents.
                new Utils().showToast(t.getMessage());
            }
        });
    }
}
