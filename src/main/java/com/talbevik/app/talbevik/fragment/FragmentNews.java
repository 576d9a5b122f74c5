/*
 * Shows a vertical list of news items fetched from the server. The adapter starts with an empty
 * JsonArray in onCreateView, and onViewCreated then calls getNews, whose success callback replaces
 * the adapter's list with the response "data". A non-"success" status or a request failure shows a
 * toast through Utils and leaves the list as it was.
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
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.adapter.NewsAdapter;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentNews extends Fragment {

    public BaseActivity mAct;

    public RecyclerView newsList;

    public NewsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured in onCreate, so the host activity must be a BaseActivity; it serves as the
        // context for the layout manager and the adapter.
        mAct = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_news, null);

        newsList = (RecyclerView) v.findViewById(R.id.newsList);
        // Declares that item changes do not alter the RecyclerView's own size, letting it skip
        // relayout of itself.
        newsList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        newsList.setLayoutManager(llm);

        // Created empty so the list has an adapter before any data arrives.
        adapter = new NewsAdapter(mAct, new JsonArray());
        newsList.setAdapter(adapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called here rather than in onCreate, because the callback needs the adapter made in
        // onCreateView.
        getNews();
    }

    void getNews() {
        Call<JsonObject> request = MMApp.httpService.getNews();
        request.enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String status = response.body().get("status").getAsString();

                if (status.equals("success")) {
                    JsonArray data = response.body().get("data").getAsJsonArray();
                    adapter.updateList(data);
                } else {
                    // The server's "errorMessage" is shown and the list keeps its current
                    // contents.
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }
            }
            @Override public void onFailure(Call<JsonObject> call, Throwable e) {
                new Utils().showToast(e.getMessage());
            }
        });
    }
}
