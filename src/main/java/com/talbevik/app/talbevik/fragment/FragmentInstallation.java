/*
 * Lists installation entries in a vertical RecyclerView. It reads them from the shared cache under
 * "httpInstallations" when that entry is non-empty, and otherwise calls updateList to fetch them.
 * A reply with an empty errorMessage is written to both the cache and the adapter. reloadWV loads
 * the installation page into the wv WebView and does nothing while wv is null.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.talbevik.app.talbevik.adapter.InstallationAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentInstallation extends Fragment {

    public BaseActivity mAct;
    public InstallationAdapter installationAdapter;
    public RecyclerView recyclerView;
    public WebView wv;
    public CacheSingletone cacheSingletone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAct = (BaseActivity) getActivity();
        // The cache handle is taken in onCreate, so it is ready before onViewCreated checks it.
        cacheSingletone = CacheSingletone.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_installation, null);
        recyclerView = (RecyclerView) v.findViewById(R.id.installationList);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(mAct);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);
        installationAdapter = new InstallationAdapter(mAct, new JsonArray());
        recyclerView.setAdapter(installationAdapter);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // An empty string means no cached entry. Otherwise the text must be a JSON array, or
        // getAsJsonArray throws.
        if(cacheSingletone.getCache("httpInstallations").equals("")){
            updateList();
        }else{
            JsonArray jArr = new JsonParser().parse(cacheSingletone.getCache("httpInstallations")).getAsJsonArray();
            installationAdapter.updateList(jArr);
        }
    }

    public void updateList(){
        Call<JsonObject> instReq = MMApp.httpService.getInstallation();
        instReq.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The reply must carry an errorMessage string. An empty one means success, and any
                // other text is shown as a toast without touching the cache.
                if (!response.body().get("errorMessage").getAsString().equals("")){
                    new Utils().showToast(response.body().get("errorMessage").getAsString());
                }else {
                    // data must be an object holding an installation array. The array is cached as
                    // JSON text so that onViewCreated can parse it back on a later view.
                    cacheSingletone.saveCache("httpInstallations", response.body().get("data").getAsJsonObject().get("installation").toString());
                    installationAdapter.updateList(response.body().get("data").getAsJsonObject().get("installation").getAsJsonArray());
                }
            }

            // A failed request leaves the list and the cache unchanged and shows nothing, so an
            // empty cache leads to another fetch on the next view creation.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

            }
        });
    }

    public void reloadWV(){
        // The null check lets reloadWV be called safely at any point in the lifecycle, even when
        // no WebView has been assigned.
        if (wv != null){
            // As with the about page, the path is concatenated directly onto MMApp.apiBaseUrl, so
            // the base must end with a slash.
            wv.loadUrl(MMApp.apiBaseUrl + "mobile/installation.php");
        }
    }


}
