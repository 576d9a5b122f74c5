/*
 * Works out how many sheets of a chosen product are needed to cover an area, and can add that many
 * to the cart. If the intent carries a productId, updateView fetches that product and fills the
 * product panel and the sq_ft_calc and prodCode fields; the calculate button does nothing until
 * sq_ft_calc is set. Text watchers keep the length, width and area fields consistent, and the
 * button divides the area by sq_ft_calc, rounding up. addToCart posts to the cart service, retries
 * with a different flag after an out-of-stock reply if the user agrees, and keeps the cart badge
 * and the cached cartTotal in step.
 */
package com.talbevik.app.talbevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.adapter.MenuAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import retrofit2.Call;
import retrofit2.Response;

public class CalculatorActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous listeners and Retrofit callbacks below can use it as
     * the dialog context.
     */
    public BaseActivity mAct;
    public RecyclerView drawerMenu;
    public RelativeLayout drawerWrapper;
    public DrawerLayout drawer;
    MenuAdapter menuAdapter;
    public SearchView searchView;
    /**
     * Cart count shown on the toolbar cart icon. It is assigned only in onCreateOptionsMenu, and
     * only when a user is logged in, so it stays null for guests.
     */
    public TextView badge;

    public LinearLayout setedProduct;
    public RelativeLayout setProdBtn;

    public EditText calcLength;
    public EditText calcWidth;
    public EditText calcArea;
    public TextView calcBtn;
    public TextView calcBtnClear;

    public TextView setProdName;
    public TextView setProdCode;
    public TextView setProdPrice;
    public ImageView setProdImg;
    public TextView setProdSize;

    /**
     * Filled from the product response in updateView. Of these, only sq_ft_calc and prodCode are
     * read in this class.
     */
    public float width;
    public float height;
    /**
     * Area one sheet covers, used as the divisor for the sheet count. It stays 0 until a product
     * loads, and the calculate button ignores clicks while it is 0, which also keeps the division
     * from being by zero.
     */
    public float sq_ft_calc;
    public int count_in_box = 0;
    public String prodCode;
    public int price = 0;

    public LinearLayout calcPB;

    public User user;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Registers the base receiver here and unregisters it in onDestroy, so the two calls stay
        // paired over the activity's lifetime.
        super.onCreate(savedInstanceState);
        mAct = this;
        registerBaseActivityReceiver();

        setContentView(R.layout.activity_calculator);


        // calcPB must be looked up before updateView runs, because updateView shows it straight
        // away. The other views are used only once the product response arrives.
        calcPB = (LinearLayout) findViewById(R.id.calcPB);

        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            updateView(bundle.getString("productId"));
        }


        initToolbar();
        initFooter();

        // Posting defers initDrawerMenu until after onCreate returns. By then drawer has been
        // assigned further down, and the toggle would fail on a null drawer without that delay.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                initDrawerMenu();
            }
        });

        drawerMenu = (RecyclerView)findViewById(R.id.calcLeftDrawerRecyclerview);
        drawerMenu.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        drawerMenu.setLayoutManager(llm);

        drawer = (DrawerLayout)findViewById(R.id.drawer_layout_calc);

        menuAdapter = new MenuAdapter(this);
        drawerMenu.setAdapter(menuAdapter);

        searchView = (SearchView) findViewById(R.id.calcSearch);

        setedProduct = (LinearLayout) findViewById(R.id.setedProduct);
        setProdBtn = (RelativeLayout) findViewById(R.id.setProdBtn);


        calcLength = (EditText) findViewById(R.id.calcLength);
        calcWidth = (EditText) findViewById(R.id.calcWidth);
        calcArea = (EditText) findViewById(R.id.calcArea);
        calcBtn = (TextView) findViewById(R.id.calcBtn);
        calcBtnClear = (TextView) findViewById(R.id.calcBtnClear);

        setProdName = (TextView) findViewById(R.id.setProdName);
        setProdCode = (TextView) findViewById(R.id.setProdCode);
        setProdPrice = (TextView) findViewById(R.id.setProdPrice);
        setProdImg = (ImageView) findViewById(R.id.setProdImg);
        setProdSize = (TextView) findViewById(R.id.setProdSize);



        // The price line is hidden for guests and for subdealers whose enable_price is 0. Everyone
        // else sees it.
        user = UserSingleton.getInstance().getUser();
        if(user == null){
            setProdPrice.setVisibility(View.GONE);
        }
        if(user != null)
            if(user.type.equals("subdealer"))
                if(user.enable_price == 0){
                    setProdPrice.setVisibility(View.GONE);
                }

        // Resets the set_product flag on each create. The set-product button and a search submit
        // change it to "yes" before leaving this screen.
        CacheSingletone.getInstance().saveCache("set_product", "");

        setProdBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CacheSingletone.getInstance().saveCache("set_product", "yes");
                openActivity(SetProductActivity.class);
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Bundle bundle = new Bundle();
                bundle.putString("searchQuery", query);
                CacheSingletone.getInstance().saveCache("set_product", "yes");

                // Returning false leaves submit handling to the SearchView as well as opening the
                // results screen.
                openActivity(SearchResultActivity.class, bundle);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        calcLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check makes only the user's own typing recompute. When the area
                // watcher clears this field, the area is not overwritten, so the two watchers
                // cannot loop. A lone decimal point counts as empty, like no text.
                if(calcLength.isFocused()){
                    if(calcWidth.getText().toString().matches("\\.?") || calcLength.getText().toString().matches("\\.?")){
                        calcArea.setText("");
                    } else {
                        // Example: width "2.5" and length "4" give 10.0f, so the area field shows
                        // "10.0".
                        float sq_ft = Float.parseFloat(calcWidth.getText().toString()) * Float.parseFloat(calcLength.getText().toString());
                        calcArea.setText(Float.toString(sq_ft));
                    }
                }
            }
        });

        calcWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Mirrors the length watcher, with the same focus guard and the same empty or
                // lone-point check on both fields.
                if(calcWidth.isFocused()){
                    if(calcLength.getText().toString().matches("\\.?") || calcWidth.getText().toString().matches("\\.?")){
                        calcArea.setText("");
                    } else {
                        float sq_ft = Float.parseFloat(calcWidth.getText().toString()) * Float.parseFloat(calcLength.getText().toString());
                        calcArea.setText(Float.toString(sq_ft));
                    }
                }
            }
        });

        calcArea.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing an area directly clears both dimensions, so the button's area-first
                // branch is unambiguous. The focus guard stops the length and width watchers from
                // writing the area back while they are cleared.
                if(calcArea.isFocused()){
                    calcLength.setText("");
                    calcWidth.setText("");
                }
            }
        });

        calcBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sq_ft_calc != 0){
                    // A non-empty area field takes precedence over width and length. A lone
                    // decimal point counts as empty.
                    if(!calcArea.getText().toString().matches("\\.?")){
                        final float area = Float.parseFloat(calcArea.getText().toString());
                        AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                        builder.setTitle("");
                        // Sheets are rounded up so the area is fully covered. Example: area 100
                        // with sq_ft_calc 12 gives 8.33, so 9 sheets.
                        builder.setMessage("You will need " + (int) Math.ceil(area / sq_ft_calc) + " sheets");
                        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        // Only logged-in users get the Add to cart button. This guarantees user
                        // and badge are set when addToCart runs.
                        if(user != null)
                            builder.setPositiveButton("Add to cart", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    addToCart((int) Math.ceil(area / sq_ft_calc), prodCode);
                                }
                            });
                        builder.create();
                        builder.show();
                    } else if(!calcWidth.getText().toString().matches("\\.?")){
                        if(!calcLength.getText().toString().matches("\\.?")) {

                            // Same rounding as the area branch, applied to width times length.
                            // Example: 3 by 5 is 15, and with sq_ft_calc 4 that gives ceil(3.75) =
                            // 4 sheets.
                            final float areaSize = Float.parseFloat(calcWidth.getText().toString()) * Float.parseFloat(calcLength.getText().toString());
                            AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                            builder.setTitle("");
                            builder.setMessage("You will need " + (int) Math.ceil(areaSize / sq_ft_calc) + " sheets");
                            builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            if(user != null)
                                builder.setPositiveButton("Add to cart", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        addToCart((int) Math.ceil(areaSize / sq_ft_calc), prodCode);
                                    }
                                });
                            builder.create();
                            builder.show();
                        } else {
                            new Utils().showToast("Data is empty");
                        }
                    } else {
                        new Utils().showToast("Data is empty");
                    }
                }

            }
        });

        calcBtnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the loaded product panel and shows the set-product button again. The
                // product values read by the calculate button are not touched here.
                setedProduct.setVisibility(View.GONE);
                setProdBtn.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initDrawerMenu(){
        // Links the toolbar's navigation button to the drawer, so tapping it opens and closes the
        // drawer.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cart_menu, menu);

        // The shared cart menu also holds search, edit and save actions, which this screen hides,
        // leaving only the cart icon.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);

        // Guests get no badge and no cart icon. For logged-in users, the badge starts from the
        // cached cartTotal, and an empty cache hides it.
        if(user != null){
            View item = menu.findItem(R.id.action_cart).getActionView();
            badge = (TextView) item.findViewById(R.id.cartBadge);
            if(!CacheSingletone.getInstance().getCache("cartTotal").equals("")){
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            } else {
                badge.setVisibility(View.GONE);
            }

            if(UserSingleton.getInstance().getUser() == null){
                menu.findItem(R.id.action_cart).setVisible(false);
            }

            RelativeLayout cartIco = (RelativeLayout) item.findViewById(R.id.cartIco);
            cartIco.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is read again at click time rather than taken from the field, so a
                    // logout after the menu was built sends the tap to login.
                    if(UserSingleton.getInstance().getUser() != null)
                        openActivity(CartActivity.class);
                    else
                        openActivity(LoginActivity.class);
                }
            });
        } else {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        // Returning true makes the menu display.
        return true;
    }

    public void addToCart(final int quant, final String code){
        // The final argument is 0 on this first request. If the reply carries a non-empty
        // errorMessage, it is treated as out of stock, and the same request is re-sent with 1 once
        // the user confirms.
        MMApp.httpService.addProductToCart(user.id, user.token, code, quant, 0).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject res = response.body();
                Log.e("calc add to cart", res.toString());
                if(res.get("errorMessage") != null && !res.get("errorMessage").getAsString().equals("")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                    builder.setTitle("");
                    builder.setMessage("Out of stock, do you still want to order?");
                    builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    // user is never null here, because addToCart is reachable only from buttons
                    // added for logged-in users.
                    if(user != null)
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // Retry with the flag set to 1 after the user agrees to order the
                                // out-of-stock quantity.
                                MMApp.httpService.addProductToCart(user.id, user.token, code, quant, 1).enqueue(new retrofit2.Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        JsonObject res = response.body();
                                        // As on the first request, a missing errorMessage
                                        // counts as success.
                                        if(res.get("errorMessage") != null && !res.get("errorMessage").getAsString().equals(""))
                                            (new Utils()).showToast(res.get("errorMessage").getAsString());
                                        else {
                                            (new Utils()).showDialog(mAct, res.get("data").getAsString());
                                            // Unlike the first-request path, this total is based
                                            // on the badge text, not the cache. Example: badge "5"
                                            // plus quant 3 shows "8" and caches "8".
                                            int total = 0;
                                            if(!badge.getText().toString().equals(""))
                                                total = Integer.parseInt(badge.getText().toString()) + quant;
                                            else
                                                total = quant;
                                            badge.setVisibility(View.VISIBLE);
                                            badge.setText(Integer.toString(total));
                                            CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(total));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                        (new Utils()).showToast(t.getMessage());
                                    }
                                });
                            }
                        });
                    builder.create();
                    builder.show();
                } else {
                    (new Utils()).showDialog(mAct, res.get("data").getAsString());
                    // This path updates the cache and the badge. Example: cached "5" plus quant 3
                    // stores "8".
                    int total = 0;
                    // An empty cached total means the cart count starts from this quantity alone.
                    if(!CacheSingletone.getInstance().getCache("cartTotal").equals(""))
                        total = Integer.parseInt(CacheSingletone.getInstance().getCache("cartTotal")) + quant;
                    else
                        total = quant;
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(Integer.toString(total));
                    CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(total));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                (new Utils()).showToast(t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The drawer is looked up again here instead of using the field. Back closes an open
        // drawer first, and leaves the screen only when the drawer is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout_calc);
        if(drawer.isDrawerOpen(Gravity.START)){
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void changePage(int page){
        // Drawer menu positions map to screens: 1 shop, 2 QR scanner, 3 this calculator again, 4
        // profile or dealer details or login, 5 about. Any other value only closes the drawer.
        switch(page){
            case 1:
                openActivity(ShopActivity.class);
                break;
            case 2:
                openActivity(QRScannerActivity.class);
                break;
            case 3:
                openActivity(CalculatorActivity.class);
                break;
            case 4:
                if (UserSingleton.getInstance().getUser() != null) {
                    // Managers go to the profile screen, and any other logged-in type goes to
                    // dealer details.
                    if(UserSingleton.getInstance().getUser().type.equals("manager")){
                        openActivity(ProfileActivity.class);
                    } else {
                        openActivity(DeallerDetailsActivity.class);
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            case 5:
                openActivity(AboutActivity.class);
            break;
            default:
                break;
        }
        // Runs after every case, including unknown pages, so the drawer never stays open after a
        // selection.
        drawer.closeDrawer(Gravity.START);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerBaseActivityReceiver in onCreate, so the receiver does not outlive
        // the activity.
        unRegisterBaseActivityReceiver();
    }

    void updateView(String id){
        // Shows the progress panel until the response arrives. The success path and the
        // empty-result path both hide it again.
        calcPB.setVisibility(View.VISIBLE);

        String ref_id = "";

        try {
            // The product code is URL-encoded before it becomes part of the request. If encoding
            // throws, ref_id keeps its empty default.
            ref_id = URLEncoder.encode(id, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MMApp.httpService.getProductDataByCode(ref_id).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject resp = response.body();
                // An empty data array (no product with this code) shows the server's message.
                if (resp.get("data").getAsJsonArray().size() == 0) {
                    calcPB.setVisibility(View.GONE);
                    (new Utils()).showToast(resp.get("errorMessage").getAsString());
                    return;
                }
                // Only the first matching product is used when the array holds several.
                JsonObject product = resp.get("data").getAsJsonArray().get(0).getAsJsonObject();

                calcPB.setVisibility(View.GONE);
                // Swaps the set-product button for the filled product panel. This is the reverse
                // of what the clear button does.
                setProdBtn.setVisibility(View.GONE);
                setedProduct.setVisibility(View.VISIBLE);
                Picasso.with(MMApp.context).load(product.get("img").getAsString()).fit().into(setProdImg);
                setProdName.setText("Product name: " + product.get("product_name").getAsString());
                setProdCode.setText("Product code: " + product.get("code").getAsString());
                setProdPrice.setText("Product price: $" + product.get("price").getAsString());
                setProdSize.setText("Product size: " + product.get("stone_size").getAsString());

                // These fields feed the calculator. Once sq_ft_calc is nonzero, the calculate
                // button starts working, and prodCode is the code sent by addToCart.
                prodCode = product.get("code").getAsString();
                width = product.get("width").getAsFloat();
                height = product.get("height").getAsFloat();
                sq_ft_calc = product.get("sq_ft_calculator").getAsFloat();
                // A count_in_box of 0 is stored as 1, so any later division by it cannot be by
                // zero.
                count_in_box = product.get("count_in_box").getAsInt() != 0 ? product.get("count_in_box").getAsInt() : 1;
                price = product.get("price").getAsInt();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The badge exists only after the options menu was built for a logged-in user. On each
        // resume, it is refreshed from the cached cartTotal and hidden when that cache is empty.
        if(badge != null)
            if(!CacheSingletone.getInstance().getCache("cartTotal").equals("")){
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            } else {
                badge.setVisibility(View.GONE);
            }
    }
}
