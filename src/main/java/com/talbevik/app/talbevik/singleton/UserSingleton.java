/*
 * Keeps the signed-in user as one JSON string under the key "user", in the same preferences file
 * that CacheSingletone uses. saveUser writes it from User.toJsonString, and getUser parses it back
 * field by field. checkUser and updateUser both send the stored id and token to MMApp.httpService,
 * rebuild a User from the response and save it. checkUser then starts ShopActivity after that
 * response, after a failed request, or at once when no user is stored. getDealer and getSubDealer
 * search the stored user's dealer arrays, which are kept as JSON text.
 */
package com.talbevik.app.talbevik.singleton;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.ShopActivity;
import com.talbevik.app.talbevik.adapter.DeallersListAdapter;
import com.talbevik.app.talbevik.entities.User;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSingleton {
    /**
     * Created when the class loads, and the instance initializer reads MMApp.context, so that
     * context must already be set before this class is first used.
     */
    private static UserSingleton ourInstance = new UserSingleton();

    public static UserSingleton getInstance() {
        return ourInstance;
    }

    private UserSingleton() {

    }

    private SharedPreferences sPref;
    private SharedPreferences.Editor editor;

    // Preferences file that holds the stored user
    {
        sPref = MMApp.context.getSharedPreferences("com.talbevik.app.talbevik.device.deviceid", Context.MODE_PRIVATE);
        editor = sPref.edit();
    }

    public void saveUser(User user)
    {
        // A null user is ignored, and whatever user is already stored stays in place.
        if (user == null) return;

        editor.putString("user", user.toJsonString());
        // commit writes synchronously, so a getUser call made right after this one sees the new
        // JSON.
        editor.commit();
    }

    public User getUser()
    {
        User user = null;

        // A missing key and the empty string that cleanUser writes both mean that no user is
        // stored.
        if (sPref.getString("user", "") == null || sPref.getString("user", "").equals("")) return null;

        user = new User();

        String res = sPref.getString("user", "").trim();

        // The fields read with a bare get(...).getAsString() below, token through type, must be
        // present and non-null in the stored JSON, or Gson throws while reading them.
        JsonObject userJo = new JsonParser().parse(res).getAsJsonObject();

        user.token = userJo.get("token").getAsString();
        user.id = userJo.get("id").getAsInt();
        user.name = userJo.get("name").getAsString();
        // login is optional and becomes "" when the key is absent.
        user.login = userJo.has("login") && userJo.get("login") != null ? userJo.get("login").getAsString() : "";
        user.photo = userJo.get("photo").getAsString();
        user.phone = userJo.get("phone").getAsString();
        user.company = userJo.get("company").getAsString();
        user.city = userJo.get("city").getAsString();
        user.country = userJo.get("country").getAsString();
        user.email = userJo.get("email").getAsString();
        user.fax = userJo.get("fax").getAsString();
        user.state = userJo.get("state").getAsString();
        user.zip = userJo.get("zip").getAsString();
        user.address = userJo.get("address").getAsString();
        user.status = userJo.get("status").getAsString();
        user.note = userJo.get("note").getAsString();
        user.type = userJo.get("type").getAsString();
        // The arrays are kept as their JSON text, and getDealer and getSubDealer parse that text
        // again later.
        user.showroom = userJo.get("showroom").getAsJsonArray().toString();
        user.cart = userJo.get("cart").getAsJsonArray().toString();
        user.orders = userJo.get("orders").getAsJsonArray().toString();
        // dealers, subDealers and ordersManager stay unset on the new User when their keys are
        // absent.
        if (userJo.get("dealers") != null)
            user.dealers = userJo.get("dealers").getAsJsonArray().toString();
        if (userJo.get("subDealers") != null)
            user.subDealers = userJo.get("subDealers").getAsJsonArray().toString();
        if (userJo.has("ordersManager") && userJo.get("ordersManager") != null)
            user.ordersManager = userJo.get("ordersManager").getAsJsonArray().toString();

        // lat and lng become null when the key is absent or holds JSON null.
        user.lat = userJo.has("lat") && !userJo.get("lat").isJsonNull() ? userJo.get("lat").getAsDouble() : null;
        user.lng = userJo.has("lng") && !userJo.get("lng").isJsonNull() ? userJo.get("lng").getAsDouble() : null;

        // Each flag becomes 1 only for the value 1. An absent key or any other number, for example
        // 2, gives 0.
        user.enable_discount = userJo.get("enable_discount") != null && userJo.get("enable_discount").getAsInt() == 1 ? 1 : 0;
        user.enable_price = userJo.get("enable_price") != null && userJo.get("enable_price").getAsInt() == 1 ? 1 : 0;
        user.enable_order = userJo.get("enable_order") != null && userJo.get("enable_order").getAsInt() == 1 ? 1 : 0;
        user.extra = userJo.get("extra") != null && userJo.get("extra").getAsInt() == 1 ? 1 : 0;
        user.extra_value = userJo.get("extra_value") != null ? userJo.get("extra_value").getAsDouble() : 0;
        // Any failure while reading discount, such as the text "12.5" failing getAsInt, falls back
        // to 0 instead of aborting the whole load.
        try {
            user.discount = userJo.has("discount") && userJo.get("discount") != null ? userJo.get("discount").getAsInt() : 0;
        }
        catch (Exception ex) { user.discount = 0; }

        return user;
    }

    /**
     * Blanks the cached cart total first and then the user. The user key is set to "" rather than
     * removed, which getUser treats as no user. The method always returns true.
     */
    public boolean cleanUser()
    {
        CacheSingletone.getInstance().saveCache("cartTotal", "");

        editor.putString("user", "");
        editor.commit();

        return true;
    }

    public void checkUser()
    {
        // With no stored user there is nothing to refresh, so the else branch opens the shop
        // directly.
        User user = getUser();

        if (user != null)
        {
            MMApp.httpService.getUser(user.id, user.token).enqueue(new Callback<JsonObject>()
            {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> r)
                {
                    // A JSON-null "data" means the server returned no user for this id and token,
                    // so the local user is cleared. The shop is still opened below. Otherwise only
                    // the first element of the "data" array is used.
                    if (r.body().get("data").isJsonNull())
                        cleanUser();
                    else
                    {
                        JsonObject userJo = r.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                        User nuser = new User();
                        // The response is not read for a token, so the stored token is carried
                        // over to keep the session.
                        nuser.token = user.token;

                        nuser.id = userJo.get("id").getAsInt();
                        nuser.name = userJo.get("name").getAsString();
                        nuser.login = userJo.has("login") && userJo.get("login") != null ? userJo.get("login").getAsString() : "";
                        // The response names some keys differently from the stored JSON. "img"
                        // fills photo, and "orders_manager" fills ordersManager further down.
                        nuser.photo = userJo.get("img").getAsString();
                        nuser.phone = userJo.get("phone").getAsString();
                        nuser.company = userJo.get("company") != null ? userJo.get("company").getAsString() : "";
                        nuser.city = userJo.get("city") != null ? userJo.get("city").getAsString() : "";
                        nuser.country = userJo.get("country") != null ? userJo.get("country").getAsString() : "";
                        nuser.email = userJo.get("email") != null ? userJo.get("email").getAsString() : "";
                        nuser.fax = userJo.get("fax") != null ? userJo.get("fax").getAsString() : "";
                        nuser.state = userJo.get("state") != null ? userJo.get("state").getAsString() : "";
                        nuser.zip = userJo.get("zip") != null ? userJo.get("zip").getAsString() : "";
                        nuser.address = userJo.get("address") != null ? userJo.get("address").getAsString() : "";
                        nuser.status = userJo.get("status") != null ? userJo.get("status").getAsString() : "";
                        nuser.note = userJo.get("note") != null ? userJo.get("note").getAsString() : "";
                        // type is lowercased, so "Dealer" becomes "dealer". getUser later reads it
                        // back exactly as saved.
                        nuser.type = userJo.get("type") != null ? userJo.get("type").getAsString().toLowerCase() : "";
                        // A missing array becomes "[]", so a user saved here always holds
                        // parseable array text for getDealer and getSubDealer.
                        nuser.showroom = (userJo.get("showroom") != null ? userJo.get("showroom").getAsJsonArray() : new JsonArray()).toString();
                        nuser.cart = (userJo.get("cart") != null ? userJo.get("cart").getAsJsonArray() : new JsonArray()).toString();
                        nuser.orders = (userJo.get("orders") != null ? userJo.get("orders").getAsJsonArray() : new JsonArray()).toString();
                        nuser.ordersManager = (userJo.get("orders_manager") != null ? userJo.get("orders_manager").getAsJsonArray() : new JsonArray()).toString();
                        nuser.dealers = (userJo.get("dealers") != null ? userJo.get("dealers").getAsJsonArray() : new JsonArray()).toString();
                        nuser.subDealers = (userJo.get("subDealers") != null ? userJo.get("subDealers").getAsJsonArray() : new JsonArray()).toString();

                        nuser.enable_discount = userJo.get("enable_discount") != null && userJo.get("enable_discount").getAsInt() == 1 ? 1 : 0;
                        nuser.enable_price = userJo.get("enable_price") != null && userJo.get("enable_price").getAsInt() == 1 ? 1 : 0;
                        nuser.enable_order = userJo.get("enable_order") != null && userJo.get("enable_order").getAsInt() == 1 ? 1 : 0;
                        nuser.extra = userJo.get("extra") != null && userJo.get("extra").getAsInt() == 1 ? 1 : 0;
                        nuser.extra_value = userJo.get("extra_value") != null ? userJo.get("extra_value").getAsDouble() : 0;

                        // When absent or JSON null, lat/lng keep the default of a new User.
                        if (userJo.get("lat") != null && !userJo.get("lat").isJsonNull())
                            nuser.lat = userJo.get("lat").getAsDouble();

                        if (userJo.get("lng") != null && !userJo.get("lng").isJsonNull())
                            nuser.lng = userJo.get("lng").getAsDouble();

                        try {
                            nuser.discount = userJo.has("discount") && userJo.get("discount") != null ? userJo.get("discount").getAsInt() : 0;
                        }
                        catch (Exception ex) { nuser.discount = 0; }

                        // This is the same instance as this object, so the refreshed user replaces
                        // the stored one through saveUser.
                        UserSingleton.getInstance().saveUser(nuser);

                    }

                    Intent intent = new Intent(MMApp.context, ShopActivity.class);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MMApp.context.startActivity(intent);
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {
                    // On a network failure the stored user is left unchanged and the shop opens
                    // anyway.
                    Intent intent = new Intent(MMApp.context, ShopActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MMApp.context.startActivity(intent);
                }
            });
        }
        else
        {
            Intent intent = new Intent(MMApp.context, ShopActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MMApp.context.startActivity(intent);
        }

    }

    /**
     * Runs the same fetch and rebuild as checkUser but starts no activity. When no user is stored
     * it does nothing.
     */
    public void updateUser()
    {
        User user = getUser();

        if (user != null)
        {
            MMApp.httpService.getUser(user.id, user.token).enqueue(new Callback<JsonObject>()
            {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> r)
                {
                    // As in checkUser, a JSON-null "data" clears the local user, and otherwise
                    // only the first array element is read.
                    if (r.body().get("data").isJsonNull())
                        cleanUser();
                    else
                    {
                        JsonObject userJo = r.body().get("data").getAsJsonArray().get(0).getAsJsonObject();
                        User nuser = new User();
                        // The token again comes from the stored user rather than from the
                        // response.
                        nuser.token = user.token;

                        nuser.id = userJo.get("id").getAsInt();
                        nuser.name = userJo.get("name").getAsString();
                        nuser.login = userJo.has("login") && userJo.get("login") != null ? userJo.get("login").getAsString() : "";
                        nuser.photo = userJo.get("img").getAsString();
                        nuser.phone = userJo.get("phone").getAsString();
                        nuser.company = userJo.get("company") != null ? userJo.get("company").getAsString() : "";
                        nuser.city = userJo.get("city") != null ? userJo.get("city").getAsString() : "";
                        nuser.country = userJo.get("country") != null ? userJo.get("country").getAsString() : "";
                        nuser.email = userJo.get("email") != null ? userJo.get("email").getAsString() : "";
                        nuser.fax = userJo.get("fax") != null ? userJo.get("fax").getAsString() : "";
                        nuser.state = userJo.get("state") != null ? userJo.get("state").getAsString() : "";
                        nuser.zip = userJo.get("zip") != null ? userJo.get("zip").getAsString() : "";
                        nuser.address = userJo.get("address") != null ? userJo.get("address").getAsString() : "";
                        nuser.status = userJo.get("status") != null ? userJo.get("status").getAsString() : "";
                        nuser.note = userJo.get("note") != null ? userJo.get("note").getAsString() : "";
                        // The same lowercasing and empty-string defaults as in checkUser, so both
                        // refresh paths store identical shapes.
                        nuser.type = userJo.get("type") != null ? userJo.get("type").getAsString().toLowerCase() : "";
                        nuser.showroom = (userJo.get("showroom") != null ? userJo.get("showroom").getAsJsonArray() : new JsonArray()).toString();
                        nuser.cart = (userJo.get("cart") != null ? userJo.get("cart").getAsJsonArray() : new JsonArray()).toString();
                        nuser.orders = (userJo.get("orders") != null ? userJo.get("orders").getAsJsonArray() : new JsonArray()).toString();
                        nuser.ordersManager = (userJo.get("orders_manager") != null ? userJo.get("orders_manager").getAsJsonArray() : new JsonArray()).toString();
                        nuser.dealers = (userJo.get("dealers") != null ? userJo.get("dealers").getAsJsonArray() : new JsonArray()).toString();
                        nuser.subDealers = (userJo.get("subDealers") != null ? userJo.get("subDealers").getAsJsonArray() : new JsonArray()).toString();

                        nuser.enable_discount = userJo.get("enable_discount") != null && userJo.get("enable_discount").getAsInt() == 1 ? 1 : 0;
                        nuser.enable_price = userJo.get("enable_price") != null && userJo.get("enable_price").getAsInt() == 1 ? 1 : 0;
                        nuser.enable_order = userJo.get("enable_order") != null && userJo.get("enable_order").getAsInt() == 1 ? 1 : 0;
                        nuser.extra = userJo.get("extra") != null && userJo.get("extra").getAsInt() == 1 ? 1 : 0;
                        nuser.extra_value = userJo.get("extra_value") != null ? userJo.get("extra_value").getAsDouble() : 0;

                        if (userJo.get("lat") != null && !userJo.get("lat").isJsonNull())
                            nuser.lat = userJo.get("lat").getAsDouble();

                        if (userJo.get("lng") != null && !userJo.get("lng").isJsonNull())
                            nuser.lng = userJo.get("lng").getAsDouble();

                        try {
                            nuser.discount = userJo.has("discount") && userJo.get("discount") != null ? userJo.get("discount").getAsInt() : 0;
                        }
                        catch (Exception ex) { nuser.discount = 0; }

                        // The refreshed user overwrites the stored one, and a later getUser
                        // returns it.
                        UserSingleton.getInstance().saveUser(nuser);

                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t)
                {

                }
            });
        }

    }

    /**
     * Needs a stored user whose dealers field holds array text. If getUser returns null, or
     * dealers was never set, the parse step fails. The method returns an empty new User, never
     * null, when nothing matches.
     */
    public User getDealer(int dealerId)
    {
        User user = new User();

        JsonArray dealers = new JsonParser().parse(getUser().dealers).getAsJsonArray();

        for (int i = 0; i < dealers.size(); i++)
        {
            JsonObject dealerJo = dealers.get(i).getAsJsonObject();

            // The loop does not stop at a match, so with duplicate ids the last one wins. For
            // example, with dealers [{"id":3},{"id":7}], a dealerId of 7 converts the second
            // element through DeallersListAdapter.toUser, while a dealerId of 5 returns a blank
            // User.
            if (dealerJo.get("id").getAsInt() == dealerId)
            {
                user = DeallersListAdapter.toUser(dealerJo);
            }
        }

        return user;
    }

    /** Same lookup over subDealers, last match winning. */
    public User getSubDealer(int id)
    {
        // No match gives this blank User, not null.
        User user = new User();

        // Needs a stored user whose subDealers field holds array text. getUser leaves that field
        // unset when the saved JSON has no subDealers key, and then this parse fails.
        JsonArray subDealers = new JsonParser().parse(getUser().subDealers).getAsJsonArray();
        for (int i = 0; i < subDealers.size(); i++)
        {
            JsonObject sudDealerJo = subDealers.get(i).getAsJsonObject();

            if (sudDealerJo.get("id").getAsInt() == id)
            {
                user = DeallersListAdapter.toUser(sudDealerJo);
            }
        }

        return user;
    }

}
