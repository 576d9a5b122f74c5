/*
 * Runs the login screen: a button click checks that the login field is filled, shows the loginPB
 * progress panel and calls userLogin. userLogin sends the credentials through MMApp.httpService
 * and, on a "success" status, builds a User from the first element of "data" and stores it in
 * UserSingleton. It then starts updateHeaderCart, which writes the cart item total into
 * CacheSingletone under "cartTotal" in the background. Finally it asks the host LoginActivity to
 * close its screens and open the screen that matches the user's type. The host activity must be a
 * LoginActivity, because every navigation call casts getActivity() to it.
 */
package com.talbevik.app.talbevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.DeallerDetailsActivity;
import com.talbevik.app.talbevik.ForgotPassActivity;
import com.talbevik.app.talbevik.LoginActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.ProfileActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.SubDealerDetailsActivity;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FragmentLogin extends Fragment {

    /**
     * Progress panel made visible by the login click handler and hidden again by each login
     * callback path shown below.
     */
    public LinearLayout loginPB;

    public EditText login;
    public EditText pass;

    public TextView forgotPass;

    public Button btnLogin;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's layout_ attributes are not resolved against
        // container; the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.fragment_login, null);

        loginPB = v.findViewById(R.id.loginPB);

        login = v.findViewById(R.id.loginLogin);
        pass = v.findViewById(R.id.loginPass);

        forgotPass = (TextView) v.findViewById(R.id.forgotPass);

        // Navigation goes through the host LoginActivity's openActivity rather than starting the
        // activity from the fragment.
        forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LoginActivity)getActivity()).openActivity(ForgotPassActivity.class);
            }
        });

        btnLogin = (Button) v.findViewById(R.id.button);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login text is tested for emptiness; an empty password is still sent,
                // and a login of only spaces passes the check.
                if (!login.getText().toString().equals("")) {
                    loginPB.setVisibility(View.VISIBLE);
                    userLogin(login.getText().toString(), pass.getText().toString());
                } else Toast.makeText(MMApp.context, "Заполните поля", Toast.LENGTH_LONG).show();
            }
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Sends the login request asynchronously; both callbacks touch loginPB, so the view must still
     * exist when they run.
     */
    public void userLogin(final String login, final String password){

        // A fresh Math.random() value goes with every call, so no two requests carry the same
        // third argument.
        Call<JsonObject> request = MMApp.httpService.userLogin(login, password, Math.random());
        request.enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Any status other than "success" takes the else branch, which shows the server's
                // "errorMessage".
                if (response.body().get("status").getAsString().equals("success")) {
                    JsonArray data = response.body().get("data").getAsJsonArray();
                    // Only the first entry of "data" is read; any further entries are ignored.
                    JsonObject usr = data.get(0).getAsJsonObject();
                    User user = new User();

                    // token, id, name, img and phone are read without a presence check, while most
                    // later fields fall back to "" when absent.
                    user.token = usr.get("token").getAsString();
                    user.id = usr.get("id").getAsInt();
                    user.name = usr.get("name").getAsString();
                    // Unlike the plain null checks below, this also tests has(), though both give
                    // "" for a missing key.
                    user.login = usr.has("login") && usr.get("login") != null ? usr.get("login").getAsString() : "";
                    user.photo = usr.get("img").getAsString();
                    user.phone = usr.get("phone").getAsString();
                    user.company = (usr.get("company") != null) ? usr.get("company").getAsString() : "";
                    user.city = (usr.get("city") != null) ? usr.get("city").getAsString() : "";
                    user.country = (usr.get("country") != null) ? usr.get("country").getAsString() : "";
                    user.email = (usr.get("email") != null) ? usr.get("email").getAsString() : "";
                    user.fax = (usr.get("fax") != null) ? usr.get("fax").getAsString() : "";
                    user.state = (usr.get("state") != null) ? usr.get("state").getAsString() : "";
                    user.zip = (usr.get("zip") != null) ? usr.get("zip").getAsString() : "";

                    user.address = (usr.get("address") != null) ? usr.get("address").getAsString() : "";
                    user.status = (usr.get("status") != null) ? usr.get("status").getAsString() : "";
                    user.note = (usr.get("note") != null) ? usr.get("note").getAsString() : "";
                    // Lowercased so the type checks further down match "Manager" or "DEALER" as
                    // well.
                    user.type = (usr.get("type") != null) ? usr.get("type").getAsString().toLowerCase() : "";

                    // Nested arrays are stored as their JSON text; an absent key stores "[]", the
                    // text of an empty JsonArray.
                    user.showroom = (usr.get("showroom") != null) ? usr.get("showroom").getAsJsonArray().toString() : new JsonArray().toString();
                    user.cart =  (usr.get("cart") != null) ? usr.get("cart").getAsJsonArray().toString().trim() : new JsonArray().toString();
                    user.orders =  (usr.get("orders") != null) ? usr.get("orders").getAsJsonArray().toString().trim() : new JsonArray().toString();
                    user.ordersManager =  (usr.get("orders_manager") != null) ? usr.get("orders_manager").getAsJsonArray().toString().trim() : new JsonArray().toString();
                    user.dealers = (usr.get("dealers") != null) ? usr.get("dealers").getAsJsonArray().toString().trim() : new JsonArray().toString();
                    user.subDealers = (usr.get("subDealers") != null) ? usr.get("subDealers").getAsJsonArray().toString().trim() : new JsonArray().toString();

                    // Coordinates stay null when absent or JSON null, unlike the other optional
                    // fields, which get "" or 0.
                    user.lat = (usr.get("lat") != null && !usr.get("lat").isJsonNull()) ? Double.valueOf(usr.get("lat").getAsDouble()) : null;
                    user.lng = (usr.get("lng") != null && !usr.get("lng").isJsonNull()) ? Double.valueOf(usr.get("lng").getAsDouble()) : null;

                    // A flag becomes 1 only when the value is exactly 1; absent, 0 or 2 all give
                    // 0.
                    user.enable_discount = (usr.get("enable_discount") != null && usr.get("enable_discount").getAsInt() == 1) ? 1 : 0;
                    user.enable_price = (usr.get("enable_price") != null && usr.get("enable_price").getAsInt() == 1) ? 1 : 0;
                    user.enable_order = (usr.get("enable_order") != null && usr.get("enable_order").getAsInt() == 1) ? 1 : 0;

                    // Compared as text, so both the string "1" and the JSON number 1 give 1.
                    user.extra = (usr.get("extra") != null && usr.get("extra").getAsString().equals("1"))  ? 1 : 0;
                    // Parsed from its string form, so "12.5" gives 12.5; an absent key gives 0.
                    user.extra_value = (usr.get("extra_value") != null ) ? Double.parseDouble(usr.get("extra_value").getAsString()) : 0;

                    // Any exception while reading "discount" is swallowed, leaving user.discount
                    // as new User() set it.
                    try {
                        user.discount = (usr.has("discount") && usr.get("discount") != null) ?
                                usr.get("discount").getAsInt() : 0;
                    } catch (Exception e) {

                    }

                    // The user is saved before the cart request and navigation, so the screens
                    // opened next can read it from UserSingleton.
                    UserSingleton.getInstance().saveUser(user);
                    // Runs in the background; navigation below does not wait for the cart total.
                    updateHeaderCart(user.id, user.token);
                    loginPB.setVisibility(View.GONE);
                    // The user may have left the screen while the request ran.
                    if (getActivity() == null) return;

                    ((LoginActivity)getActivity()).closeAll();

                    // "manager" opens ProfileActivity, "dealer" opens DeallerDetailsActivity, and
                    // any other type, including "", opens SubDealerDetailsActivity.
                    if (user.type.equals("manager")) {
                        ((LoginActivity)getActivity()).openActivity(ProfileActivity.class);
                    } else
                    if (user.type.equals("dealer")) {
                        ((LoginActivity)getActivity()).openActivity(DeallerDetailsActivity.class);
                    } else ((LoginActivity)getActivity()).openActivity(SubDealerDetailsActivity.class);

                } else {
                    // Server-reported failure: the progress panel is hidden and the server's text
                    // is shown.
                    loginPB.setVisibility(View.GONE);
                    Toast.makeText(MMApp.context, response.body().get("errorMessage").getAsString(), Toast.LENGTH_LONG).show();
                }
            }

            @Override public void onFailure(Call<JsonObject> call, Throwable e) {
                loginPB.setVisibility(View.GONE);
                // A failure without a message is named by its class.
                Toast.makeText(MMApp.context, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Fetches the cart for this user and caches its item total as a string; a request failure is
     * ignored, so any earlier "cartTotal" stays.
     */
    void updateHeaderCart(int id, String token) {
        Call<JsonObject> request = MMApp.httpService.getCart(id, token);
        request.enqueue(new Callback<JsonObject>() {
            @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject json = response.body();
                // A missing or JSON null "data" (it prints as "null") leaves the cache untouched.
                if (json.has("data") && !json.get("data").toString().equals("null")) {
                    // Cart total is the sum of product counts of products and samples
                    int count = 0;
                    // The "products" and "samples" lists are each optional; for example product
                    // counts 2 and 3 with one sample of count 1 store "6".
                    if (json.get("data").getAsJsonObject().get("products") != null)
                        for (int i = 0; i < json.get("data").getAsJsonObject().get("products").getAsJsonArray().size(); i++) {
                            count += json.get("data").getAsJsonObject().get("products").getAsJsonArray().get(i).getAsJsonObject().get("product_count").getAsInt();
                        }
                    if (json.get("data").getAsJsonObject().get("samples") != null)
                        for (int i = 0; i < json.get("data").getAsJsonObject().get("samples").getAsJsonArray().size(); i++) {
                            count += json.get("data").getAsJsonObject().get("samples").getAsJsonArray().get(i).getAsJsonObject().get("product_count").getAsInt();
                        }
                    CacheSingletone.getInstance().saveCache("cartTotal", Integer.toString(count));
                }
            }
            @Override public void onFailure(Call<JsonObject> call, Throwable e) {

            }
        });
    }
}
