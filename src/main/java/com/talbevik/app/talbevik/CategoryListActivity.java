/*
 * Lists the child categories of one category, named by the "collName" extra and identified by the
 * "catId" extra, which is 0 when missing. Child lists are cached together as one JSON object under
 * the cache key "httpChildCat", keyed "cat_id_<id>", with each child array stored as a JSON
 * string. onCreate serves a cache hit directly; otherwise it calls updateCatList, which fetches
 * the category and adds its entry. Both paths copy the array string to "cat_data" before giving
 * the array to the adapter. The toolbar shows a cart badge from the "cartTotal" cache value.
 */
package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.CategoryListAdapter;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryListActivity extends BaseActivity{
    public RecyclerView catList;
    public LinearLayout pb;

    public CategoryListAdapter catAdapter;

    public CacheSingletone cacheSingletone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        cacheSingletone = CacheSingletone.getInstance();
        // getExtras is used without a null check, so this activity must be started with extras.
        Bundle bundle = getIntent().getExtras();
        JsonParser parser = new JsonParser();
        setContentView(R.layout.activity_category_list);
        initToolbar(false,true);
        setTitle(bundle.getString("collName"));
        pb = (LinearLayout) findViewById(R.id.catPB);
        catList = (RecyclerView)findViewById(R.id.categoryList);
        catList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this); llm.setOrientation(LinearLayoutManager.VERTICAL);
        catList.setLayoutManager(llm);
        catAdapter = new CategoryListAdapter(this,new JsonArray());
        catList.setAdapter(catAdapter);
        // For example, catId 7 looks up "cat_id_7". When the cache is empty or has no such key,
        // the list comes from the server and the progress view stays up until the server answers;
        // on a hit it is hidden at once.
        if(cacheSingletone.getCache("httpChildCat").equals("")) {
            updateCatList(bundle.getInt("catId",0));
        }else {
            JsonObject cacheObj =parser.parse(cacheSingletone.getCache("httpChildCat")).getAsJsonObject();
            if (cacheObj.get("cat_id_"+bundle.getInt("catId",0)) == null)
                updateCatList(bundle.getInt("catId",0));
            else {
                pb.setVisibility(View.GONE);
                cacheSingletone.saveCache("cat_data",cacheObj.get("cat_id_"+bundle.getInt("catId",0)).getAsString());
                catAdapter.updateList(parser.parse(cacheObj.get("cat_id_"+bundle.getInt("catId",0)).getAsString()).getAsJsonArray());
            }
        }
    }


    void updateCatList(final int id){
        MMApp.httpService.getByCategoryId(id).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                pb.setVisibility(View.GONE);
                if(!res.get("errorMessage").getAsString().equals("")){
                    new Utils().showToast(res.get("errorMessage").getAsString());
                }
                else {
                    // New entries are merged into the existing cache object, so cached entries for
                    // other categories survive; fetching the same id again overwrites its key.
                    JsonObject cacheObj = new JsonObject();
                    if(!cacheSingletone.getCache("httpChildCat").equals(""))
                        cacheObj = new JsonParser().parse(cacheSingletone.getCache("httpChildCat")).getAsJsonObject();
                    // Only the first element of data is used. Its child array is stored as text so
                    // that onCreate can parse it again on a later cache hit.
                    cacheObj.addProperty("cat_id_"+id,res.get("data").getAsJsonArray().get(0).getAsJsonObject().get("child").toString());
                    cacheSingletone.saveCache("httpChildCat",cacheObj.toString());
                    cacheSingletone.saveCache("cat_data",res.get("data").getAsJsonArray().get(0).getAsJsonObject().get("child").toString());
                    catAdapter.updateList(res.get("data").getAsJsonArray().get(0).getAsJsonObject().get("child").getAsJsonArray());
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pb.setVisibility(View.GONE);
                // On failure the progress view is hidden and the exception message is shown as a
                // toast.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // The edit and save actions from this shared menu do not apply here. The badge is kept in
        // a field so onResume can refresh it.
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        View view = menu.findItem(R.id.action_cart).getActionView();

        badge = (TextView) view.findViewById(R.id.cartBadge);

        if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
        }

        // The cart action is hidden when nobody is logged in, and the click handler below still
        // sends a missing user to login.
        if (UserSingleton.getInstance().getUser() == null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        RelativeLayout cartIco = (RelativeLayout) view.findViewById(R.id.cartIco);
        cartIco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (UserSingleton.getInstance().getUser() != null) {
                    openActivity(CartActivity.class);
                } else {
                    openActivity(LoginActivity.class);
                }

            }
        });


        return true;
    }

    /**
     * Null until onCreateOptionsMenu has run, which is why onResume checks it.
     */
    public TextView badge;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                // Search is handled here and returns true without calling the base handler.
                openActivity(SearchActivity.class);
                return true;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the badge on return from screens such as CartActivity, which rewrite
        // "cartTotal".
        if (badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }
}
