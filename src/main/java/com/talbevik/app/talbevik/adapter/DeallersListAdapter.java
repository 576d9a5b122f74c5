/*
 * Backs a ListView of dealers and sub-dealers held as a Gson JsonArray of user objects. For each
 * row, getView converts the object to a User through toUser, puts it in a Bundle under "user", and
 * wires the row so a tap opens SubDealerDetailsActivity when the type is "SubDealer" and
 * DeallerDetailsActivity otherwise. Name, address and avatar are read straight from the JSON.
 * updateDeallerList swaps in a new array and makes the list rebuild its rows.
 */
package com.talbevik.app.talbevik.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.BaseActivity;
import com.talbevik.app.talbevik.DeallerDetailsActivity;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.SubDealerDetailsActivity;
import com.talbevik.app.talbevik.entities.User;
import com.squareup.picasso.Picasso;

public class DeallersListAdapter extends BaseAdapter {
    public BaseActivity mAct;
    /**
     * Must be non-null whenever the list asks for its size, because getCount reads it without a
     * check.
     */
    public JsonArray deallers;

    public DeallersListAdapter(BaseActivity bAct, JsonArray userList) {
        mAct = bAct;
        deallers = userList;
    }

    @Override
    public int getCount() {
        return deallers.size();
    }

    @Override
    public JsonObject getItem(int position) {
        if(deallers != null) {
            return deallers.get(position).getAsJsonObject();
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    /**
     * The User that a row opens, built from its JSON object; UserSingleton's dealer and sub-dealer
     * lookups return the same.
     */
    public static User toUser(JsonObject newUser){
        // An empty string becomes null, and any other value must parse as a number, e.g. "59.91"
        // gives 59.91; the lat and lng keys must both be present.
        Double lat = !newUser.get("lat").getAsString().equals("") ? newUser.get("lat").getAsDouble() : null;
        Double lng = !newUser.get("lng").getAsString().equals("") ? newUser.get("lng").getAsDouble() : null;
        // Each array is kept as JSON text only when the key exists and the array is non-empty; an
        // absent key or [] gives null.
        String subDealers =  (newUser.has("subDealers") && newUser.get("subDealers").getAsJsonArray().size() > 0) ? newUser.get("subDealers").getAsJsonArray().toString() : null;
        String orders_manager =  (newUser.has("orders_manager") && newUser.get("orders_manager").getAsJsonArray().size() > 0) ? newUser.get("orders_manager").getAsJsonArray().toString() : null;
        // A missing login and an empty one both give the empty string.
        String login = (newUser.has("login") && !newUser.get("login").getAsString().equals("")) ? newUser.get("login").getAsString() : "";
        int discount = 0;
        // Any failure reading discount, such as a non-numeric string, leaves it at 0.
        try {
            discount = (newUser.has("discount") && newUser.get("discount").getAsInt() != 0) ? newUser.get("discount").getAsInt() : 0;
        } catch(Exception e) {}
        // extra_value must be present and numeric even for dealers, although only the sub-dealer
        // branch passes it on.
        Double extra_value = newUser.get("extra_value").getAsDouble() != 0 ? newUser.get("extra_value").getAsDouble() : 0;

        final User user;
        // The branches use different User constructors: sub-dealers get coordinates plus the
        // enable_discount, enable_price, enable_order and extra flags and extra_value, while other
        // types get subDealers, coordinates, login, discount and orders_manager.
        if(newUser.get("type").getAsString().equals("SubDealer")){
            // Every shared key read in both branches must exist; showroom and orders must be
            // arrays and are stored as their JSON text.
            user = new User(
                null,
                newUser.get("id").getAsInt(),
                newUser.get("name").getAsString(),
                newUser.get("img").getAsString(),
                newUser.get("phone").getAsString(),
                newUser.get("company").getAsString(),
                newUser.get("city").getAsString(),
                newUser.get("country").getAsString(),
                newUser.get("email").getAsString(),
                newUser.get("fax").getAsString(),
                newUser.get("state").getAsString(),
                newUser.get("zip").getAsString(),
                newUser.get("address").getAsString(),
                newUser.get("status").getAsString(),
                newUser.get("note").getAsString(),
                newUser.get("type").getAsString(),
                newUser.get("showroom").getAsJsonArray().toString(),
                null,
                newUser.get("orders").getAsJsonArray().toString(),
                lat,
                lng,
                newUser.get("enable_discount").getAsInt(),
                newUser.get("enable_price").getAsInt(),
                newUser.get("enable_order").getAsInt(),
                newUser.get("extra").getAsInt(),
                extra_value
            );
        } else {
            user = new User(
                null,
                newUser.get("id").getAsInt(),
                newUser.get("name").getAsString(),
                newUser.get("img").getAsString(),
                newUser.get("phone").getAsString(),
                newUser.get("company").getAsString(),
                newUser.get("city").getAsString(),
                newUser.get("country").getAsString(),
                newUser.get("email").getAsString(),
                newUser.get("fax").getAsString(),
                newUser.get("state").getAsString(),
                newUser.get("zip").getAsString(),
                newUser.get("address").getAsString(),
                newUser.get("status").getAsString(),
                newUser.get("note").getAsString(),
                newUser.get("type").getAsString(),
                newUser.get("showroom").getAsJsonArray().toString(),
                null,
                newUser.get("orders").getAsJsonArray().toString(),
                null,
                subDealers,
                lat,
                lng,
                login,
                discount,
                orders_manager
            );
        }
        return user;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        // A new row is inflated on every call and convertView is not reused, so a row never
        // carries views or listeners from another position.
        final LayoutInflater inflater = LayoutInflater.from(mAct);
        View deallerItemLayout = inflater.inflate(R.layout.dealers_list_item, null);
        JsonObject newUser = getItem(position);

        Log.e("subDealer", newUser.toString());

        final User user = toUser(newUser);
        final String type = user.type;

        // Built per row and captured by the click listener, so a tap passes the User as it was
        // when the row was drawn; putParcelable requires User to be Parcelable.
        final Bundle args = new Bundle();
        args.putParcelable("user", user);

        //user details window
        LinearLayout deallerWrap  = (LinearLayout) deallerItemLayout.findViewById(R.id.deallerWrap);
        deallerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(type.equals("SubDealer")) {
                    mAct.openActivity(SubDealerDetailsActivity.class, args);
                } else {
                    mAct.openActivity(DeallerDetailsActivity.class, args);
                }
            }
        });

        ImageView dealerAva  = (ImageView) deallerItemLayout.findViewById(R.id.dealerAva);
        TextView deallerName = (TextView) deallerItemLayout.findViewById(R.id.deallerName);
        TextView deallerAddr = (TextView) deallerItemLayout.findViewById(R.id.deallerAddr);
        deallerName.setText(newUser.get("name").getAsString());
        deallerAddr.setText(newUser.get("address").getAsString());
        // fit() waits until the avatar view is measured and then scales the image to it.
        Picasso.with(mAct).load(newUser.get("img").getAsString()).fit().into(dealerAva);

        return deallerItemLayout;
    }

    public void updateDeallerList(JsonArray newList){
        deallers = newList;
        notifyDataSetChanged();
    }
}
