/*
 * Shows one product, fetched by the code passed in the intent. A signed-in user can add the
 * product or its samples to the cart, check its stock, and estimate how many sheets an area needs.
 * onCreate binds the views, gives them empty adapters, wires the listeners and only then calls
 * setProductData. That response fills product, productId, sq_ft_calc, width, height and the
 * adapters, and most click handlers wait on productId or product being set. Cart requests add
 * their quantity to the toolbar badge and store the total under "cartTotal" in CacheSingletone,
 * which onCreateOptionsMenu and onResume read back.
 */
package com.talbevik.app.talbevik;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.IconHorizontalAdapter;
import com.talbevik.app.talbevik.adapter.ProductImageSliderAdapter;
import com.talbevik.app.talbevik.adapter.ProductImageZoomSliderAdapter;
import com.talbevik.app.talbevik.adapter.SamplePopupAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity for product details
 **/

public class ProductDetailsActivity extends BaseActivity implements View.OnClickListener{
    /**
     * View references bound once in onCreate by id; the click handlers and network callbacks below
     * read them directly, so none may be used before setContentView has run.
     */
    public NestedScrollView nestedScrollView;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public TableLayout tableLayout;
    public TextView prodName;
    public TextView prodPrice;
    public TextView orderBtn;
    public TextView addToCartBtn;
    public TextView showSpecific;
    public TextView checkStockBtn;
    public TextView calculateBtn;
    public LinearLayout btnsWrapp;
    public EditText calcLength;
    public EditText calcWidth;
    public EditText calcArea;
    public LinearLayout imgZoomPopup;
    public ImageView imgZoomClose;
    public ViewPager imgZoomViewPager;
    public LinearLayout samplePopup;
    public TextView sampleClose;
    public TextView sampleAdd;
    public RecyclerView sampleRV;
    public LinearLayout iconBox;
    public RecyclerView iconRV;
    public RelativeLayout pbWrap;

    /**
     * Stays 0 until setProductData's response stores the server's product_id, so the sample add,
     * add-to-cart and order handlers use a non-zero value as the sign that the product has loaded.
     */
    public int productId = 0;
    /**
     * Taken from the response's count_in_box, with a server value of 0 stored as 1.
     */
    public int count_in_box = 0;
    public ProductImageSliderAdapter sliderAdapter;
    public IconHorizontalAdapter iconAdapter;
    public ProductImageZoomSliderAdapter popupAdapter;
    public SamplePopupAdapter adapter;
    /**
     * Product code read from the intent extra named "productId"; it is a string code, not the
     * numeric productId field. addToCart overwrites it whenever it is given a non-empty code.
     */
    public String code;
    /**
     * Read once in onCreate and null when nobody is signed in. Every path that sends user.id and
     * user.token first checks it, or is reachable only after such a check.
     */
    public User user;
    /**
     * First element of the response's "data" array, null until setProductData succeeds; share, the
     * add-to-cart dialog, addToCart and the order button read its keys.
     */
    public JsonObject product;
    /**
     * sq_ft_calc is the divisor that turns an area or a piece count into sheets; the calculator
     * button does nothing while width or height is still 0.
     */
    public float sq_ft_calc, width, height;
    /**
     * Message shown by the specifications dialog in onClick.
     */
    public String specificText = "No specifications";
    /**
     * Its values are JsonObjects carrying "code" and "count"; the sample add button serializes
     * them into comma lists. Key order follows the HashMap, not insertion.
     */
    public Map<String, JsonObject> samplesList = new HashMap<>();
    /**
     * Cart count view inside the toolbar's cart action; it is null until onCreateOptionsMenu has
     * run, which is why onResume checks it.
     */
    public TextView badge;
    /**
     * The activity itself, kept so anonymous listeners can pass it as the context for dialogs.
     */
    public ProductDetailsActivity mAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bind BaseActivity receiver
        registerBaseActivityReceiver();
        // getExtras() must carry a "productId" string; the screen's title and first request both
        // use it.
        code = getIntent().getExtras().getString("productId");
        mAct = this;
        // The user is captured here only, so a sign-in made on another screen shows up only when
        // this activity is created again.
        user = UserSingleton.getInstance().getUser();
        // Set layout
        setContentView(R.layout.activity_product_details);
        // Toolbar setup
        initToolbar(false, true);
        setTitle(code);
        // NestedScrollView
        nestedScrollView = findViewById(R.id.prodDetNestedSV);
        nestedScrollView.setFillViewport(true);

        // Controller adapter - Slider
        viewPager = findViewById(R.id.prodDetViewPager);
        // Adapters start with empty arrays so the views have something to bind before the product
        // arrives; setProductData swaps in the real lists through updateSlider and the other
        // update methods.
        sliderAdapter = new ProductImageSliderAdapter(this, new JsonArray());
        viewPager.setAdapter(sliderAdapter);
        // Slider indicators
        tabLayout = findViewById(R.id.prodDetViewPagerDotts);
        // The true flag lets the dot tabs repopulate when the slider adapter's content changes, so
        // the dots match the photo count once the data loads.
        tabLayout.setupWithViewPager(viewPager, true);
        // Table description
        tableLayout = findViewById(R.id.prodDescTable);

        pbWrap = findViewById(R.id.pbWrap);
        prodName = findViewById(R.id.prodDetName);
        prodPrice = findViewById(R.id.prodDetPrice);
        orderBtn = findViewById(R.id.prodDetOrderBtn);
        addToCartBtn = findViewById(R.id.prodDetAddToCartBtn);
        showSpecific = findViewById(R.id.showSpecific);
        checkStockBtn = findViewById(R.id.checkStockBtn);
        calculateBtn = findViewById(R.id.calculateBtn);
        calcLength = findViewById(R.id.calLength);
        calcWidth = findViewById(R.id.calWidth);
        calcArea = findViewById(R.id.calArea);
        btnsWrapp = findViewById(R.id.btnsWrapp);
        // Image zoom popup
        imgZoomPopup = findViewById(R.id.imgZoomPopup);
        imgZoomClose = findViewById(R.id.imgZoomClose);
        // Image zoom controller
        imgZoomViewPager = findViewById(R.id.imgZoomViewPager);
        // Sample popup
        samplePopup = findViewById(R.id.samplePopup);
        // Tapping the popup's own background closes it the same way the close button does.
        samplePopup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplePopup.setVisibility(View.GONE);
            }
        });
        sampleClose = findViewById(R.id.sampleClose);
        sampleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                samplePopup.setVisibility(View.GONE);
            }
        });
        sampleAdd = findViewById(R.id.sampleAdd);
        sampleAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sample popup only becomes visible through the order button, which needs a
                // user, so user is non-null here once productId is set.
                if (productId != 0) {
                    samplePopup.setVisibility(View.GONE);
                    String strIds = "";
                    String strCount = "";
                    int countSum = 0;
                    JsonParser parser = new JsonParser();
                    // Collection.toString wraps the values as "[a, b]" and each JsonObject prints
                    // as JSON, so the string parses back as a JSON array. With an empty map it is
                    // "[]", the lists stay empty, countSum stays 0 and the request is still sent.
                    JsonArray jsonArray = parser.parse(samplesList.values().toString()).getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonObject sample = jsonArray.get(i).getAsJsonObject();
                        // Codes and counts are joined in the same order with commas between, never
                        // trailing; two samples A1 x3 and B2 x1 give "A1,B2", "3,1" and countSum
                        // 4.
                        strIds = strIds.concat(sample.get("code").getAsString());
                        strCount = strCount.concat(sample.get("count").getAsString());
                        countSum += sample.get("count").getAsInt();
                        if (i + 1 != jsonArray.size()) {
                            strIds = strIds.concat(",");
                            strCount = strCount.concat(",");
                        }
                    }

                    // Final copy so the async callback can add the summed count to the badge.
                    final int fCount = countSum;
                    MMApp.httpService.addSampleToCart(user.id, user.token, strIds, strCount).enqueue(new Callback<JsonObject>() {
                        @Override
                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                            JsonObject data = response.body();
                            // A non-empty errorMessage is shown as a toast, and the badge and
                            // cache are left unchanged.
                            if (!data.get("errorMessage").getAsString().equals("")) {
                                new Utils().showToast(data.get("errorMessage").getAsString());
                            } else {
                                if (!data.get("data").equals("")) {
                                    int quant;
                                    // The badge text holds the current cart count; for example "5"
                                    // plus a countSum of 4 gives 9, which is shown, saved as
                                    // "cartTotal", and then the cart screen opens.
                                    if (!badge.getText().toString().equals("")) {
                                        quant = Integer.parseInt(badge.getText().toString()) + fCount;
                                    } else {
                                        quant = fCount;
                                    }
                                    badge.setVisibility(View.VISIBLE);
                                    badge.setText(Integer.toString(quant));
                                    CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(quant));
                                    openActivity(CartActivity.class);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<JsonObject> call, Throwable t) {
                        }
                    });
                }
            }
        });
        sampleRV = findViewById(R.id.sampleRV);
        sampleRV.setHasFixedSize(true);
        // Samples are listed vertically, while icons further down scroll horizontally.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sampleRV.setLayoutManager(layoutManager);
        adapter = new SamplePopupAdapter(this, new JsonArray());
        sampleRV.setAdapter(adapter);

        // Icon RecyclerView
        iconRV = findViewById(R.id.iconRV);
        iconRV.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManagerIcons = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        iconRV.setLayoutManager(layoutManagerIcons);
        iconAdapter = new IconHorizontalAdapter(this, new JsonArray());
        iconRV.setAdapter(iconAdapter);
        // Deselect calculator fields
        calcLength.setSelected(false);
        calcWidth.setSelected(false);
        calcArea.setSelected(false);
        // Icon box
        iconBox = findViewById(R.id.iconBox);
        // Recalculate area on length input
        calcLength.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers run the same code, so editing either field recomputes the area:
                // length 12 and width 10 give "120 sq.ft". If either field is empty the area field
                // reads "0".
                if (!calcLength.getText().toString().equals("") && !calcWidth.getText().toString().equals("")) {
                    int area = Integer.parseInt(calcLength.getText().toString()) * Integer.parseInt(calcWidth.getText().toString());
                    calcArea.setText(Integer.toString(area) + " " + "sq.ft");
                } else {
                    calcArea.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Recalculate area on width input
        calcWidth.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!calcLength.getText().toString().equals("") && !calcWidth.getText().toString().equals("")) {
                    int area = Integer.parseInt(calcLength.getText().toString()) * Integer.parseInt(calcWidth.getText().toString());
                    calcArea.setText(Integer.toString(area) + " " + "sq.ft");
                } else {
                    calcArea.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Signed-out visitors see neither the price nor the order, cart or stock buttons.
        if (user == null) {
            btnsWrapp.setVisibility(View.GONE);
            prodPrice.setVisibility(View.GONE);
            checkStockBtn.setVisibility(View.GONE);
        }

        if (user != null) {
            // A subdealer whose enable_price is 0 also has the price hidden; other signed-in users
            // see it.
            if (user.type.equals("subdealer")) {
                if (user.enable_price == 0) {
                    prodPrice.setVisibility(View.GONE);
                }
            }
        }

        // The zoom pager gets the same photo list as the main slider later on, so both page
        // through the same images.
        popupAdapter = new ProductImageZoomSliderAdapter(this, new JsonArray());
        imgZoomViewPager.setAdapter(popupAdapter);
        imgZoomClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgZoomPopup.setVisibility(View.GONE);
            }
        });
        // Set onClick listener
        orderBtn.setOnClickListener(this);
        addToCartBtn.setOnClickListener(this);
        checkStockBtn.setOnClickListener(this);
        calculateBtn.setOnClickListener(this);
        // Get data of product from server
        setProductData(code);
    }

    /**
     * Set product data in view elements
     **/

    void setProductData(String productCode) {
        // Asynchronous; onResponse runs on the main thread after onCreate has returned, so the
        // fields it sets stay at their defaults until then.
        MMApp.httpService.getProductDataByCode(productCode).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // The progress overlay is hidden whether or not the response carries an error.
                pbWrap.setVisibility(View.GONE);
                JsonObject data = response.body();
                if (!data.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(data.get("errorMessage").getAsString());
                } else {
                    // A JSON null prints as "null", so a response with no data leaves the screen
                    // empty and productId at 0.
                    if (!data.get("data").toString().equals("null")) {
                        JsonArray arr = data.get("data").getAsJsonArray();
                        // Only the first product of the returned array is shown.
                        JsonObject product = arr.get(0).getAsJsonObject();
                        ProductDetailsActivity.this.product = product;
                        Log.e("prod", ProductDetailsActivity.this.product.toString());
                        JsonArray iconList = product.get("icons").getAsJsonArray();
                        productId = product.get("product_id").getAsInt();
                        sq_ft_calc = product.get("sq_ft_calculator").getAsFloat();
                        width = product.get("width").getAsFloat();
                        height = product.get("height").getAsFloat();
                        count_in_box = product.get("count_in_box").getAsInt() != 0 ? product.get("count_in_box").getAsInt() : 1;
                        // Slider data
                        JsonArray sliderList = new JsonArray();
                        JsonArray interiorPhoto = product.get("interior_photo").getAsJsonArray();
                        // interior_photo must be an array of URL strings; they are copied into a
                        // new array that both slider adapters receive.
                        for (int i = 0; i < interiorPhoto.size(); i++) {
                            sliderList.add(interiorPhoto.get(i).getAsString());
                        }
                        sliderAdapter.updateSlider(sliderList);
                        popupAdapter.updateSlider(sliderList);
                        // Fill product elements
                        prodName.setText(product.get("code").getAsString());

                        // For a subdealer with extra enabled the markup is a percentage: price 10
                        // with extra_value 15 gives 10 + 10 × 0.15 = 11.5, shown as "$11.5".
                        // Dividing by 100.0 keeps the ratio fractional.
                        if (user != null && user.type.equals("subdealer") && user.extra == 1 && product.get("price") != null) { // Correct if price extra applyed
                            double priceWithExtra = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                            prodPrice.setText("$" + priceWithExtra);
                        } else {
                            String userPrice = "$0";
                            // Without a price key the label shows "$0".
                            if(product.get("price") != null) {
                                userPrice = "$" + product.get("price").getAsDouble();
                            }
                            prodPrice.setText(userPrice);
                        }

                        // Product description
                        if (!product.get("product_name").getAsString().equals("")) {
                            setDescription(getString(R.string.prod_name), product.get("product_name").getAsString());
                        }
                        if (!product.get("material").getAsString().equals("")) {
                            setDescription(getString(R.string.material), product.get("material").getAsString());
                        }
                        if (!product.get("sold_by").getAsString().equals("")) {
                            setDescription(getString(R.string.sold_by), product.get("sold_by").getAsString());
                        }
                        if (!product.get("stone_size").getAsString().equals("")) {
                            setDescription(getString(R.string.sheet_size), product.get("stone_size").getAsString());
                        }
                        if (!product.get("stones-per-sheet").getAsString().equals("")) {
                            setDescription(getString(R.string.packing), product.get("stones-per-sheet").getAsString());
                        }
                        if (!product.get("thickness").getAsString().equals("")) {
                            setDescription(getString(R.string.thickness), product.get("thickness").getAsString());
                        }
                        if (!product.get("sq.ft/box").getAsString().equals("")) {
                            setDescription(getString(R.string.sq_ft_box), product.get("sq.ft/box").getAsString());
                        }
                        if (!product.get("weight/sheet").getAsString().equals("")) {
                            setDescription(getString(R.string.weight_sheet), product.get("weight/sheet").getAsString());
                        }
                        // The specification text is written onto the showSpecific view itself.
                        if (!product.get("specifications").getAsString().equals("")) {
                            showSpecific.setText(product.get("specifications").getAsString());
                        }

                        iconAdapter.updateIconList(iconList);

                        // Unlike the other keys, "samples" may be absent, as the order button
                        // at prodDetOrderBtn also allows for.
                        if (product.get("samples") != null) {
                            adapter.updateSampleList(product.get("samples").getAsJsonArray());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Hide progressBar
                pbWrap.setVisibility(View.GONE);
                // Network failures show the exception's message; the screen stays empty and
                // productId stays 0.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Set description elements
     **/

    void setDescription(String title, String description) {
        // Each row is inflated without a parent and then appended, so rows appear in call order
        // below the existing table content.
        View descItem = getLayoutInflater().inflate(R.layout.product_desc_item, null);
        TextView titleView = descItem.findViewById(R.id.prodDescTitle);
        titleView.setText(title);
        TextView valueView = descItem.findViewById(R.id.prodDescValue);
        valueView.setText(description);
        tableLayout.addView(descItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cart_menu, menu);
        // The shared cart menu is trimmed to the share and cart actions for this screen.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_save).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(true);
        View mCart = menu.findItem(R.id.action_cart).getActionView();
        // The badge is bound here rather than in onCreate because it lives in the menu's action
        // view; an empty cached total hides it.
        badge = mCart.findViewById(R.id.cartBadge);
        if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
            badge.setVisibility(View.GONE);
        } else {
            badge.setVisibility(View.VISIBLE);
            badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
        }

        // The cart action is hidden from signed-out visitors.
        if (UserSingleton.getInstance().getUser() == null) {
            menu.findItem(R.id.action_cart).setVisible(false);
        }

        // The cart item uses a custom action view, whose clicks do not reach
        // onOptionsItemSelected, so it needs its own listener; it opens the cart for a user and
        // the login screen otherwise.
        RelativeLayout cItem = mCart.findViewById(R.id.cartIco);
        cItem.setOnClickListener(new View.OnClickListener() {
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

    // Options menu selected items
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // Search is consumed without any action.
        if (id == R.id.action_search) {
            return true;
        }
        // Share does nothing until setProductData's response has set the product.
        if (id == R.id.action_share && product != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            share.putExtra(Intent.EXTRA_SUBJECT, "Mir Mosaic");
            // The shared text is the image URL followed by the product code on a second line.
            share.putExtra(Intent.EXTRA_TEXT, product.get("img").getAsString() + "\n" + "Product code: " + product.get("code").getAsString());
            share.putExtra(Intent.EXTRA_STREAM, product.get("img").getAsString());
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, "Share image using"));
            return true;
        }

        // Up navigation behaves like the back button and then still falls through to the
        // superclass.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Shows specificText in a plain dialog with a single Close button.
            case R.id.showSpecific:
                AlertDialog.Builder specificBuilder = new AlertDialog.Builder(mAct);
                specificBuilder.setTitle("");
                specificBuilder.setMessage(specificText);
                specificBuilder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                specificBuilder.create();
                specificBuilder.show();
                break;
            case R.id.calculateBtn:
                pbWrap.setVisibility(View.GONE);
                // Without width and height from the product the calculator does nothing at all.
                if ((this.width == 0) || (this.height == 0)) {
                    break;
                }
                // When the area field has text, sheets = ceil(area / sq_ft_calc); for "120 sq.ft"
                // with sq_ft_calc 10 that is 12 sheets.
                if (!calcArea.getText().toString().equals("")) {
                    // The area field may carry the " sq.ft" suffix set by the text watchers
                    final float area = Float.parseFloat(calcArea.getText().toString().replace("sq.ft", "").trim());
                    AlertDialog.Builder calculationBuilder = new AlertDialog.Builder(mAct);
                    calculationBuilder.setTitle("");
                    calculationBuilder.setMessage("You will need " + (int) Math.ceil(area / sq_ft_calc) + " sheets");
                    calculationBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // Only signed-in users get an add button; it passes the code, so addToCart
                    // sends the sheet count as it is, without dividing again.
                    if (user != null) {
                        calculationBuilder.setPositiveButton("Add to cart", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                addToCart(2, (int) Math.ceil(area / sq_ft_calc), code);
                            }
                        });
                    }
                    calculationBuilder.create();
                    calculationBuilder.show();
                } else {
                    if (!calcWidth.getText().toString().equals("") && !calcLength.getText().toString().equals("")) {
                        // Fallback when the area field is empty: the same sheet rule, with width
                        // times length parsed as floats.
                        final float newArea = Float.parseFloat(calcWidth.getText().toString()) * Float.parseFloat(calcLength.getText().toString());
                        AlertDialog.Builder calculationBuilder = new AlertDialog.Builder(mAct);
                        calculationBuilder.setTitle("");
                        calculationBuilder.setMessage("You will need " + (int) Math.ceil(newArea / sq_ft_calc) + " sheets");
                        calculationBuilder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                        if (user != null) {
                            calculationBuilder.setPositiveButton("Add to cart", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    addToCart(2, (int) Math.ceil(newArea / sq_ft_calc), code);
                                }
                            });
                        }
                        calculationBuilder.create();
                        calculationBuilder.show();
                    } else {
                        new Utils().showToast("Data is empty");
                    }
                }
                break;
            case R.id.checkStockBtn:
                if (user != null) {
                    // The stock check is a small dialog with a quantity field plus check and
                    // cancel buttons.
                    final Dialog dialog = new Dialog(mAct);
                    dialog.setTitle("Check stock");
                    View dialogView = getLayoutInflater().inflate(R.layout.custom_view_check_count, null);
                    final EditText et = dialogView.findViewById(R.id.checkCountET);
                    TextView cancel = dialogView.findViewById(R.id.checkCountCancel);
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    TextView check = dialogView.findViewById(R.id.checkCountCheck);
                    check.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The typed quantity is sent as an int along with the user's id and
                            // token; an empty field sends nothing.
                            if (et.getText().toString().equals("")) return;
                            MMApp.httpService.checkCount(user.id, user.token, productId, Integer.parseInt(et.getText().toString())).enqueue(new Callback<JsonObject>() {
                                @Override
                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                    // Hide progressBar
                                    pbWrap.setVisibility(View.GONE);
                                    JsonObject data = response.body();
                                    if (!data.get("errorMessage").getAsString().equals("")) {
                                        new Utils().showToast(data.get("errorMessage").getAsString());
                                    } else {
                                        String msg = "";
                                        // The result is stock_ca and stock_nj on two lines; if a
                                        // key is missing the exception is swallowed and whatever
                                        // text was built so far is still shown.
                                        JsonObject stock = data.get("data").getAsJsonObject();
                                        try {
                                            msg += stock.get("stock_ca").getAsString() + "\n";
                                            msg += stock.get("stock_nj").getAsString();
                                        } catch (Exception e){}
                                        Log.e("datacheckstock", data.get("data").toString());
                                        new Utils().showDialog(mAct, msg);
                                    }
                                }

                                @Override
                                public void onFailure(Call<JsonObject> call, Throwable t) {

                                }
                            });
                        }
                    });
                    dialog.setContentView(dialogView);
                    dialog.show();
                } else {
                    // Signed-out visitors are sent to the login screen instead.
                    pbWrap.setVisibility(View.GONE);
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.prodDetAddToCartBtn:
                if (productId != 0) {
                    if (user != null) {
                        View addToCartView = getLayoutInflater().inflate(R.layout.popup_add_to_cart, null);
                        final Dialog dialog = new Dialog(mAct);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(addToCartView);
                        TextView code = addToCartView.findViewById(R.id.prodCartCode);
                        TextView price = addToCartView.findViewById(R.id.prodCartPrice);
                        final EditText quant = addToCartView.findViewById(R.id.prodCartItemsQuant);
                        TextView cancel = addToCartView.findViewById(R.id.prodCartCancel);
                        TextView add = addToCartView.findViewById(R.id.prodCartAdd);
                        ImageView img = addToCartView.findViewById(R.id.prodCartImg);
                        ImageView minus = addToCartView.findViewById(R.id.numberMinus);
                        ImageView plus = addToCartView.findViewById(R.id.numberPlus);

                        // Picasso loads the product image scaled to fit the dialog's image view.
                        Picasso.with(mAct).load(product.get("img").getAsString()).fit().into(img);
                        code.setText(product.get("code").getAsString());
                        // For products sold as "pcs" the price covers whole sheets: price × ceil(1
                        // / sq_ft_calculator). With sq_ft_calculator 0.5, one piece costs 2 ×
                        // price. Any subdealer markup is applied before multiplying.
                        if (product.get("unit") != null && product.get("unit").getAsString().equals("pcs")) {
                            if (user != null && user.type.equals("subdealer") && user.extra == 1) {
                                double priceWithExtra = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                double recalcPrice = priceWithExtra * Math.ceil(1.00 / product.get("sq_ft_calculator").getAsDouble());
                                price.setText("$" + recalcPrice);
                            } else {
                                price.setText("$" + product.get("price").getAsDouble() * Math.ceil(1.00 / product.get("sq_ft_calculator").getAsDouble()));
                            }

                            Log.e("unit 1", "1 -- " + Math.ceil(1.00 / product.get("sq_ft_calculator").getAsDouble()));
                        } else {
                            Log.e("unit 2", "2");
                            if (user != null && user.type.equals("subdealer") && user.extra == 1) {
                                double myPrice = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                price.setText("$" + myPrice);
                            } else {
                                price.setText("$" + product.get("price").getAsDouble());
                            }
                        }

                        // The dialog always opens at quantity 1, matching the price computed
                        // above.
                        quant.setText("1");

                        plus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty field or a value of 0 or less resets to 1; otherwise
                                // the quantity goes up by one. The price is recomputed for the new
                                // q before the field is updated.
                                int q = 1;
                                if (!quant.getText().toString().equals("") && Integer.parseInt(quant.getText().toString()) > 0) {
                                    q = Integer.parseInt(quant.getText().toString()) + 1;
                                }
                                // Same per-unit rule for q pieces: price 8, sq_ft_calculator 0.75
                                // and q 2 give ceil(2.67) = 3 sheets, so $24. q / double divides
                                // in floating point.
                                if (product.get("unit") != null && product.get("unit").getAsString().equals("pcs")) {
                                    if(user != null) {
                                        if (user.type.equals("subdealer") && user.extra == 1) {
                                            double priceFromBox = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                            double recalcPrice = priceFromBox * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                            price.setText("$" + recalcPrice);
                                        } else {
                                            double recalcPrice = product.get("price").getAsDouble() * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                            price.setText("$" + recalcPrice);
                                        }
                                    } else {
                                        double recalcPrice = product.get("price").getAsDouble() * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                        price.setText("$" + recalcPrice);
                                    }
                                } else {
                                    if (user != null) {
                                        if (user.type.equals("subdealer") && user.extra == 1) {
                                            double priceFromBox = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                            price.setText("$" + priceFromBox * q);
                                        } else {
                                            price.setText("$" + product.get("price").getAsDouble() * q);
                                        }
                                    } else {
                                        price.setText("$" + product.get("price").getAsDouble() * q);
                                    }
                                }
                                quant.setText(Integer.toString(q));
                            }
                        });

                        minus.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The quantity never drops below 1. At 1 or empty, pressing minus
                                // gives 1 and recomputes the same price.
                                int q = 1;
                                if (!quant.getText().toString().equals("") && Integer.parseInt(quant.getText().toString()) > 1) {
                                    q = Integer.parseInt(quant.getText().toString()) - 1;
                                }
                                // The price rules are the same as for the plus button, applied to
                                // the lowered q.
                                if (product.get("unit") != null && product.get("unit").getAsString().equals("pcs")) {
                                    if (user != null) {
                                        if (user.type.equals("subdealer") && user.extra == 1) {
                                            double priceFromBox = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                            double recalcPrice = priceFromBox * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                            price.setText("$" + recalcPrice);
                                        } else {
                                            double recalcPrice = product.get("price").getAsDouble() * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                            price.setText("$" + recalcPrice);
                                        }
                                    } else {
                                        double recalcPrice = product.get("price").getAsDouble() * Math.ceil(q / product.get("sq_ft_calculator").getAsDouble());
                                        price.setText("$" + recalcPrice);
                                    }
                                } else {
                                    if (user != null) {
                                        if (user.type.equals("subdealer") && user.extra == 1) {
                                            double priceFromBox = product.get("price").getAsDouble() + product.get("price").getAsDouble() * (user.extra_value / 100.0);
                                            price.setText("$" + priceFromBox * q);
                                        } else {
                                            price.setText("$" + product.get("price").getAsDouble() * q);
                                        }
                                    } else {
                                        price.setText("$" + product.get("price").getAsDouble() * q);
                                    }

                                }
                                quant.setText(Integer.toString(q));
                            }
                        });

                        cancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling hides the overlay and closes the dialog without any
                                // request.
                                pbWrap.setVisibility(View.GONE);
                                dialog.dismiss();
                            }
                        });

                        add.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // An empty quantity adds nothing. The progress bar is shown while
                                // the cart request runs.
                                if (quant.getText().toString().equals("")) return;
                                pbWrap.setVisibility(View.VISIBLE);
                                // An empty code tells addToCart to convert a "pcs" quantity into
                                // sheets and to keep the current code.
                                addToCart(2, Integer.parseInt(quant.getText().toString()), "");
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    } else {
                        pbWrap.setVisibility(View.GONE);
                        openActivity(LoginActivity.class);
                    }

                }
                break;
            case R.id.prodDetOrderBtn:
                if (productId != 0) {
                    if (user != null) {
                        // The sample popup opens only when the product has a non-empty samples
                        // array; otherwise a toast says there are none.
                        if (product.get("samples") != null && product.get("samples").getAsJsonArray().size() > 0) {
                            samplePopup.setVisibility(View.VISIBLE);
                        } else {
                            new Utils().showToast("No Sample");
                        }
                    } else {
                        // Signed-out visitors pressing order are sent to log in.
                        pbWrap.setVisibility(View.GONE);
                        openActivity(LoginActivity.class);
                    }
                }
                break;
        }
    }

    /**
     * Add product to cart
     **/

    public void addToCart(final int count, final int measure, String prod) {
        // A non-empty prod replaces the code field, which both the first request and the retry
        // send.
        if (!prod.equals("")) { // If code exist
            code = prod;
        }
        int quantity = measure;
        // Calculate sheets count; the calculator, which passes the code, has counted them already
        if (prod.equals("") && product.get("unit") != null && product.get("unit").getAsString().equals("pcs")) {
            // Pieces become whole sheets here: 3 pieces with sq_ft_calculator 0.75 give ceil(4.0)
            // = 4. In other cases the measure is sent unchanged.
            quantity = (int) Math.ceil(measure / product.get("sq_ft_calculator").getAsDouble());
        }
        // Final copy so both callbacks add the same quantity to the badge.
        final int fQuant = quantity;
        // The last argument is 0 on the first try; any non-empty errorMessage is answered with the
        // out-of-stock question, and choosing Yes resends with 1.
        MMApp.httpService.addProductToCart(user.id, user.token, code, quantity, 0).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pbWrap.setVisibility(View.GONE); // Hide progressBar
                JsonObject data = response.body(); // Body of response
                if (!data.get("errorMessage").getAsString().equals("")) { // If response have errors
                    // Out of stock alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                    builder.setTitle("");
                    builder.setMessage("Out of stock, do you still want to order?");
                    builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    // The confirm button is added only for a signed-in user; otherwise the
                    // question can only be dismissed.
                    if (user != null) {
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                pbWrap.setVisibility(View.GONE);
                                MMApp.httpService.addProductToCart(user.id, user.token, code, fQuant, 1).enqueue(new Callback<JsonObject>() {
                                    @Override
                                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                        pbWrap.setVisibility(View.GONE); // Hide progressBar
                                        JsonObject d = response.body(); // Body of response
                                        if (!d.get("errorMessage").getAsString().equals("")) { // If response have errors
                                            new Utils().showToast(d.get("errorMessage").getAsString());
                                        } else {

                                            // Success shows the server's data text, then adds
                                            // fQuant to the badge and cache, as on the first-try
                                            // path.
                                            new Utils().showDialog(mAct, d.get("data").getAsString());
                                            int quant;
                                            if (!badge.getText().toString().equals("")) {
                                                quant = Integer.parseInt(badge.getText().toString()) + fQuant;
                                            } else {
                                                quant = fQuant;
                                            }
                                            badge.setVisibility(View.VISIBLE);
                                            badge.setText(Integer.toString(quant));
                                            CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(quant));
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<JsonObject> call, Throwable t) {
                                        // Hide progressBar
                                        pbWrap.setVisibility(View.GONE);
                                        new Utils().showToast(t.getMessage());
                                    }
                                });
                            }
                        });
                    }
                    builder.create();
                    builder.show();
                } else {
                    // First-try success: badge "2" plus 4 sheets becomes "6", and the cache keeps
                    // the same total.
                    new Utils().showDialog(mAct, data.get("data").getAsString());
                    int quant;
                    if (!badge.getText().toString().equals("")) {
                        quant = Integer.parseInt(badge.getText().toString()) + fQuant;
                    } else {
                        quant = fQuant;
                    }
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(Integer.toString(quant));
                    CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(quant));
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Hide progressBar
                pbWrap.setVisibility(View.GONE);
                // A failed request hides the overlay and shows the exception message; the badge is
                // left unchanged.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the scrollbar side each time the screen returns.
        nestedScrollView.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_DEFAULT);
        // On the first resume the menu may not exist yet; later resumes reload the count from the
        // cache, so changes made on the cart screen show here.
        if (badge != null) {
            if (CacheSingletone.getInstance().getCache("cartTotal").equals("")) {
                badge.setVisibility(View.GONE);
            } else {
                badge.setVisibility(View.VISIBLE);
                badge.setText(CacheSingletone.getInstance().getCache("cartTotal"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes registerBaseActivityReceiver from onCreate, keeping the register and unregister
        // calls paired over the activity's lifetime.
        super.onDestroy();
        // Unbind BaseActivity receiver
        unRegisterBaseActivityReceiver();
    }
}
