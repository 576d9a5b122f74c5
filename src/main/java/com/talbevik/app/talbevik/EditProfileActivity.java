/*
 * Lets the signed-in user edit either their own profile or one dealer or sub-dealer passed in
 * through the intent extras, and saves the changes to the server. onCreate picks the mode from the
 * "dealer" or "subDealer" parcelable, fills the form from that User, and shows only the fields
 * that mode needs. The save menu item sends the form with editProfile, editDeallerProfile or
 * editSubDeallerProfile, using the same dealler/subDealer checks. A non-empty "data" reply then
 * leads to updateUser, which reloads the signed-in user into UserSingleton and shows the reply
 * before going back. The delete button asks for confirmation and then calls deleteUser.
 */
package com.talbevik.app.talbevik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditProfileActivity extends BaseActivity {
    /**
     * Holds this activity so the anonymous callbacks in updateUser can use it as the dialog
     * context, since `this` inside them is the Callback.
     */
    public EditProfileActivity mAct;
    /**
     * The signed-in user from UserSingleton. Its id and token are sent with every request here,
     * and in own-profile mode it also fills the form.
     */
    public User user;
    /**
     * onCreate sets at most one of dealler and subDealer, and together they pick the mode in
     * onCreate, onOptionsItemSelected and deleteUser. deleteUser falls back to subDealer whenever
     * dealler is null, so it needs one of the two to be set; onCreate makes the delete button
     * visible only in those two modes.
     */
    public User dealler;
    public User subDealer;
    public ProgressBar editPB;
    public EditText name, pass, email, phone, comp_name, addr, login, discount, city, apInput;
    public Button deleteBtn;
    public TextView discountLabel, loginLabel, editCityLabel;
    public RelativeLayout sdEditWrap, spEditWrap, soEditWrap, sCPEditWrap;
    public LinearLayout inputWrapAdjustPrice;
    public SwitchCompat sdEditShowDiscount, sdEditShowPrice, sdEditEnableOrder, sEditEnableCustomPrice;
    public ImageView numberPlusAP, numberMinusAP;

    public String
            adjustPrice;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();

        mAct = this;
        // Both start as null so that only the extras decide the mode.
        dealler = null;
        subDealer = null;
        user = UserSingleton.getInstance().getUser();

        setContentView(R.layout.activity_edit_profile);
        initToolbar(false, true);

        Bundle extras = getIntent().getExtras();
        // The dealer extra is checked first, so an intent that carries both edits the dealer. The
        // first getParcelable call only tests whether the extra is present; the second reads it.
        if (extras != null && extras.getParcelable("dealer") != null) {
            dealler = extras.getParcelable("dealer");
            this.setTitle("Edit dealer");
        } else if (extras != null && extras.getParcelable("subDealer") != null) {
            subDealer = extras.getParcelable("subDealer");
            this.setTitle("Edit sub dealer");
        } else {
            // Own-profile mode puts user.type into the title. updateUser stores type in lower
            // case, so a reloaded "Dealer" gives "Edit dealer".
            this.setTitle("Edit " + user.type);
        }
        editPB = (ProgressBar) findViewById(R.id.editPB);
        name = (EditText) findViewById(R.id.editName);
        pass = (EditText) findViewById(R.id.editPass);
        email = (EditText) findViewById(R.id.editEmail);
        phone = (EditText) findViewById(R.id.editPhone);
        comp_name = (EditText) findViewById(R.id.editCompany);
        addr = (EditText) findViewById(R.id.editAddress);
        city = (EditText) findViewById(R.id.editCity);
        apInput = (EditText) findViewById(R.id.apInput);
        deleteBtn = (Button) findViewById(R.id.btnDelete);
        login = (EditText) findViewById(R.id.editLogin);
        discount = (EditText) findViewById(R.id.editDiscount);

        loginLabel = (TextView) findViewById(R.id.loginLabel);
        discountLabel = (TextView) findViewById(R.id.discountLabel);
        sdEditWrap = (RelativeLayout) findViewById(R.id.sdEditWrap);
        spEditWrap = (RelativeLayout) findViewById(R.id.spEditWrap);
        soEditWrap = (RelativeLayout) findViewById(R.id.soEditWrap);
        sCPEditWrap = (RelativeLayout) findViewById(R.id.sCPEditWrap);
        inputWrapAdjustPrice = (LinearLayout) findViewById(R.id.inputWrapAdjustPrice);
        sdEditShowDiscount = (SwitchCompat) findViewById(R.id.sdEditShowDiscount);
        sdEditShowPrice = (SwitchCompat) findViewById(R.id.sdEditShowPrice);
        sdEditEnableOrder = (SwitchCompat) findViewById(R.id.sdEditEnableOrder);
        sEditEnableCustomPrice = (SwitchCompat) findViewById(R.id.sEditEnableCustomPrice);
        numberPlusAP = (ImageView) findViewById(R.id.numberPlusAP);
        numberMinusAP = (ImageView) findViewById(R.id.numberMinusAP);
        editCityLabel = (TextView) findViewById(R.id.editCityLabel);

        // Strips every "%" and adds 0.5 to the number. An empty field becomes "0.5%", and "1.5%"
        // becomes "2.0%" because Double.toString always keeps a decimal. Once the "%" signs are
        // removed, the text must parse as a double.
        numberPlusAP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (apInput.getText().toString().replace("%", "").equals("")) {
                    apInput.setText("0.5%");
                } else {
                    Double percent = Double.parseDouble(apInput.getText().toString().replace("%", "")) + 0.5;
                    apInput.setText(percent.toString() + "%");
                }
            }
        });
        // Subtracts 0.5 but resets to "0%" when the field is empty or already at or below zero.
        // For example, "1.0%" becomes "0.5%", then "0.0%", and the next tap reads 0.0 as not above
        // zero and writes "0%".
        numberMinusAP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (apInput.getText().toString().replace("%", "").equals("")
                        || apInput.getText().equals("0")
                        || Double.parseDouble(apInput.getText().toString().replace("%", "")) <= 0) {
                    apInput.setText("0%");
                } else {
                    Double percent = Double.parseDouble(apInput.getText().toString().replace("%", "")) - 0.5;
                    apInput.setText(percent.toString() + "%");
                }
            }
        });
        // On an editor action, an empty, zero or negative value is rewritten as "0%". Returning
        // false leaves the event unconsumed, so the default editor action still runs.
        apInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (view.getText().toString().replace("%", "").equals("") || view.getText().equals("0")) {
                    view.setText("0%");
                } else if (Double.parseDouble(view.getText().toString().replace("%", "")) <= 0) {
                    view.setText("0%");
                }
                return false;
            }
        });

        // Dealer mode fills the common fields and also reveals login, discount, city and delete.
        // The int discount is shown as plain text, for example 15 as "15".
        if (dealler != null) {

            name.setText(dealler.name);
            // login is filled only when the dealer has one, so a null login leaves the field
            // empty.
            if (dealler.login != null) { login.setText(dealler.login); }
            email.setText(dealler.email);
            phone.setText(dealler.phone);
            comp_name.setText(dealler.company);
            addr.setText(dealler.address);
            discount.setText(Integer.toString(dealler.discount));

            loginLabel.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            discountLabel.setVisibility(View.VISIBLE);
            discount.setVisibility(View.VISIBLE);
            editCityLabel.setVisibility(View.VISIBLE);
            city.setVisibility(View.VISIBLE);
            city.setText(dealler.city);
            deleteBtn.setVisibility(View.VISIBLE);

        } else if (subDealer != null) {

            // Sub-dealer mode has no login or discount. Instead it reveals city, the four switch
            // rows and, depending on extra, the adjust-price input.
            name.setText(subDealer.name);
            email.setText(subDealer.email);
            phone.setText(subDealer.phone);
            comp_name.setText(subDealer.company);
            addr.setText(subDealer.address);
            editCityLabel.setVisibility(View.VISIBLE);
            city.setVisibility(View.VISIBLE);
            city.setText(subDealer.city);

            sdEditWrap.setVisibility(View.VISIBLE);
            spEditWrap.setVisibility(View.VISIBLE);
            soEditWrap.setVisibility(View.VISIBLE);
            sCPEditWrap.setVisibility(View.VISIBLE);

            // Each flag is an int, and only the value 1 checks its switch. Any other value leaves
            // the switch as the layout set it.
            if ( subDealer.enable_discount == 1 ) { sdEditShowDiscount.setChecked(true); }
            if ( subDealer.enable_price == 1 ) { sdEditShowPrice.setChecked(true); }
            if ( subDealer.enable_order == 1 ) { sdEditEnableOrder.setChecked(true); }
            // extra == 1 shows the adjust-price input, filled with extra_value and a "%" sign (2.5
            // becomes "2.5%"). Otherwise the input row is hidden.
            if ( subDealer.extra == 1 ) {
                inputWrapAdjustPrice.setVisibility(View.VISIBLE);
                sEditEnableCustomPrice.setChecked(true);
                apInput.setText(Double.toString(subDealer.extra_value) + "%");
            } else {
                inputWrapAdjustPrice.setVisibility(View.GONE);
            }
            deleteBtn.setVisibility(View.VISIBLE);

        } else {

            // Own-profile mode fills only the five common fields. Login, discount, city and delete
            // keep the visibility the layout gives them.
            name.setText(user.name);
            email.setText(user.email);
            phone.setText(user.phone);
            comp_name.setText(user.company);
            addr.setText(user.address);
        }

        // The progress bar is shown before deleteUser runs, and both of deleteUser's callbacks
        // hide it again.
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                builder.setTitle("");
                builder.setMessage("Are you sure you want to delete this dealer?");
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        editPB.setVisibility(View.VISIBLE);
                        deleteUser();
                    }
                });
                builder.show();
            }
        });
    }

    /**
     * Deletes the dealer or sub-dealer being edited. The server reports failure through a
     * non-empty errorMessage, and an empty one means success.
     */
    void deleteUser() {
        // The target id is the dealer's when one is set, otherwise the sub-dealer's. The caller's
        // own id and token go with it.
        MMApp.httpService.deleteUser(user.id, user.token, (dealler != null ? dealler : subDealer).id, 1).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonRes = response.body();
                // The bar is hidden before the reply is checked, so it clears whatever the reply
                // says.
                editPB.setVisibility(View.GONE);

                if ( !jsonRes.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(jsonRes.get("errorMessage").getAsString());
                } else {

                    // On success the singleton user is refreshed, then closeAllActivities runs
                    // before ProfileActivity is opened.
                    UserSingleton.getInstance().updateUser();

                    AlertDialog.Builder builder = new AlertDialog.Builder(baseActivity);
                    builder.setTitle("");
                    builder.setMessage("Dealer deleted");
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            openActivity(ProfileActivity.class);
                        }
                    });
                    closeAllActivities();
                    openActivity(ProfileActivity.class);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                editPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Sends the common form fields for the signed-in user. The password is sent exactly as typed,
     * including when it is empty.
     */
    void editProfile() {
        MMApp.httpService.editUser(
                                    user.id, user.token,
                                    name.getText().toString(),
                                    pass.getText().toString(),
                                    phone.getText().toString(),
                                    email.getText().toString(),
                                    comp_name.getText().toString(),
                                    addr.getText().toString()
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // A non-empty errorMessage is treated as failure and wins over data. The bar is
                // hidden here; on the data path it is hidden later, by updateUser.
                if ( !jsonObject.get("errorMessage").getAsString().equals("")) {
                    editPB.setVisibility(View.GONE);
                    new Utils().showToast(jsonObject.get("errorMessage").getAsString());
                } else if ( !jsonObject.get("data").getAsString().equals("")) {
                    // The "data" string becomes the message that updateUser's dialog shows.
                    updateUser(jsonObject.get("data").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                editPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Same flow as editProfile, adding the dealer id, city, login and discount. An empty discount
     * field is sent as 0.
     */
    void editDeallerProfile() {
        // The discount field must be empty or hold an integer. For example, "15" is sent as 15 and
        // "" is sent as 0.
        MMApp.httpService.editDealerUser(
                                    user.id, user.token,
                                    dealler.id,
                                    name.getText().toString(),
                                    pass.getText().toString(),
                                    phone.getText().toString(),
                                    email.getText().toString(),
                                    comp_name.getText().toString(),
                                    addr.getText().toString(),
                                    city.getText().toString(),
                                    login.getText().toString(),
                                    discount.getText().toString().equals("") ? 0 : Integer.parseInt(discount.getText().toString())
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                // Handles the reply the same way editProfile does: errorMessage is shown as a
                // toast, otherwise data goes to updateUser.
                if ( !jsonObject.get("errorMessage").getAsString().equals("")) {
                    editPB.setVisibility(View.GONE);
                    new Utils().showToast(jsonObject.get("errorMessage").getAsString());
                } else if ( !jsonObject.get("data").getAsString().equals("")) {
                    updateUser(jsonObject.get("data").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                editPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Each switch is sent as 1 when checked and 0 when not.
     */
    void editSubDeallerProfile() {
        int showDiscount = ( sdEditShowDiscount.isChecked() ) ? 1 : 0;
        int showPrice = ( sdEditShowPrice.isChecked() ) ? 1 : 0;
        int actionEnableOrder = ( sdEditEnableOrder.isChecked() ) ? 1 : 0;
        int enableCustomPrice = ( sEditEnableCustomPrice.isChecked() ) ? 1 : 0;
        // Every "%" is removed, so "2.5%" is sent as "2.5". The value is sent whatever the
        // custom-price switch says.
        String price = apInput.getText().toString().replace("%", "");

        MMApp.httpService.editSubDealerUser(
                                    user.id, user.token,
                                    subDealer.id,
                                    name.getText().toString(),
                                    pass.getText().toString(),
                                    phone.getText().toString(),
                                    email.getText().toString(),
                                    comp_name.getText().toString(),
                                    addr.getText().toString(),
                                    city.getText().toString(),
                                    showDiscount,
                                    showPrice,
                                    actionEnableOrder,
                                    enableCustomPrice,
                                    price
        ).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject jsonObject = response.body();
                if ( !jsonObject.get("errorMessage").getAsString().equals("")) {
                    editPB.setVisibility(View.GONE);
                    new Utils().showToast(jsonObject.get("errorMessage").getAsString());
                } else if ( !jsonObject.get("data").getAsString().equals("")) {
                    // Same reply handling as the other edit methods.
                    updateUser(jsonObject.get("data").getAsString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                editPB.setVisibility(View.GONE);
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Reloads the signed-in user, not the dealer that was edited, by user.id and token. It
     * replaces the stored user, then shows status in a dialog whose OK button goes back.
     */
    void updateUser(final String status) {
        MMApp.httpService.getUser(user.id, user.token).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject json = response.body();
                // Only the first element of the "data" array is read.
                JsonObject userObject = json.get("data").getAsJsonArray().get(0).getAsJsonObject();

                User newUser = new User();
                // The token is copied from the current user because it is not read from this
                // reply.
                newUser.token = user.token;
                // id, name, login, img and phone are read without checks, so the reply must
                // contain them. img is stored as photo.
                newUser.id = userObject.get("id").getAsInt();
                newUser.name = userObject.get("name").getAsString();
                newUser.login = userObject.get("login").getAsString();
                newUser.photo = userObject.get("img").getAsString();
                newUser.phone = userObject.get("phone").getAsString();
                // Optional text fields that are missing become "".
                newUser.company = (userObject.get("company") != null) ? userObject.get("company").getAsString() : "";
                newUser.city = (userObject.get("city") != null) ? userObject.get("city").getAsString() : "";
                newUser.country = (userObject.get("country") != null) ? userObject.get("country").getAsString() : "";
                newUser.email = (userObject.get("email") != null) ? userObject.get("email").getAsString() : "";
                newUser.fax = (userObject.get("fax") != null) ? userObject.get("fax").getAsString() : "";
                newUser.state = (userObject.get("state") != null) ? userObject.get("state").getAsString() : "";
                newUser.zip = (userObject.get("zip") != null) ? userObject.get("zip").getAsString() : "";
                newUser.address = (userObject.get("address") != null) ? userObject.get("address").getAsString() : "";
                newUser.status = (userObject.get("status") != null) ? userObject.get("status").getAsString() : "";
                newUser.note = (userObject.get("note") != null) ? userObject.get("note").getAsString() : "";
                // type is lower-cased, which affects the title in onCreate.
                newUser.type = (userObject.get("type") != null) ? userObject.get("type").getAsString().toLowerCase() : "";
                // The list fields are stored as JSON text, and a missing list becomes "[]".
                newUser.showroom = ((userObject.get("showroom") != null) ? userObject.get("showroom").getAsJsonArray() : new JsonArray()).toString();
                newUser.cart = ((userObject.get("cart") != null) ? userObject.get("cart").getAsJsonArray() : new JsonArray()).toString();
                newUser.orders = ((userObject.get("orders") != null) ? userObject.get("orders").getAsJsonArray() : new JsonArray()).toString();
                newUser.ordersManager = ((userObject.get("orders_manager") != null) ? userObject.get("orders_manager").getAsJsonArray() : new JsonArray()).toString();
                newUser.dealers = ((userObject.get("dealers") != null) ? userObject.get("dealers").getAsJsonArray() : new JsonArray()).toString();
                newUser.subDealers = ((userObject.get("subDealers") != null) ? userObject.get("subDealers").getAsJsonArray() : new JsonArray()).toString();
                // Each flag becomes 1 only when its value is exactly 1. A missing key or any other
                // value gives 0.
                newUser.enable_discount = ( userObject.get("enable_discount") != null && userObject.get("enable_discount").getAsInt() == 1 ) ? 1 : 0;
                newUser.enable_price = ( userObject.get("enable_price") != null && userObject.get("enable_price").getAsInt() == 1 ) ? 1 : 0;
                newUser.enable_order = ( userObject.get("enable_order") != null && userObject.get("enable_order").getAsInt() == 1 ) ? 1 : 0;
                newUser.extra = ( userObject.get("extra") != null && userObject.get("extra").getAsInt() == 1 ) ? 1 : 0;
                // A missing extra_value becomes 0.0.
                newUser.extra_value = ( userObject.get("extra_value") != null ) ? userObject.get("extra_value").getAsDouble() : 0.0;
                // lat and lng are set only when present and not JSON null; otherwise they keep the
                // User default.
                if (userObject.get("lat") != null && !userObject.get("lat").isJsonNull()) newUser.lat = userObject.get("lat").getAsDouble();
                if (userObject.get("lng") != null && !userObject.get("lng").isJsonNull()) newUser.lng = userObject.get("lng").getAsDouble();

                // If discount cannot be read as an int, for example when it holds the text "abc",
                // getAsInt throws and the catch sets 0. A missing key leaves the User default.
                try {
                    if (userObject.has("discount") && userObject.get("discount") != null) newUser.discount = userObject.get("discount").getAsInt();
                } catch (Exception e) {
                    newUser.discount = 0;
                }

                editPB.setVisibility(View.GONE);
                // The user is saved before the dialog appears, so the new data is in the singleton
                // before the OK button sends the user back.
                UserSingleton.getInstance().saveUser(newUser);

                AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
                builder.setTitle("");
                builder.setMessage(status);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    // OK closes the dialog and calls onBackPressed, which leaves this screen.
                    public void onClick(DialogInterface dialog, int which) { dialog.cancel(); onBackPressed();
                    }
                });
                builder.show();
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // On failure only the bar is hidden. No message is shown, and the singleton keeps
                // the old user.
                editPB.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.cart_menu, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_share).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home goes back, and control still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            // The bar is shown before the request. The edit method is chosen with the same
            // dealer-first check onCreate uses.
            editPB.setVisibility(View.VISIBLE);
            if (dealler != null) {
                editDeallerProfile();
            } else if (subDealer != null) {
                editSubDeallerProfile();
            } else {
                editProfile();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that onCreate registered.
        unRegisterBaseActivityReceiver();
    }
}
