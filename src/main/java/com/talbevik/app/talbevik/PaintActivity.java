/*
 * Collects a hand-drawn signature with Ship To and Ship Via fields, then uploads it as a multipart
 * "signature" part. It either places a new order or, when the intent carries "is_order", confirms
 * the order given by "orderId". onCreate reads the stored user, pre-fills Ship To with the user's
 * address and adds a DrawingView to the layout. Tapping accept first checks
 * WRITE_EXTERNAL_STORAGE; if it is missing, it requests it under code 1233, and
 * onRequestPermissionsResult resumes the same branch once it is granted. On a reply with an empty
 * errorMessage, both submit paths show the server's "data" text as a toast and open ShopActivity.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.custom_views.DrawingView;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.CacheSingletone;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.FileUtils;
import com.talbevik.app.talbevik.utils.Utils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaintActivity extends BaseActivity {
    LinearLayout drawingViewBlock;
    DrawingView drawingView;
    /**
     * Holds this activity so the anonymous click listener can pass it to the permission helpers,
     * which need an Activity or Context.
     */
    PaintActivity pAct;
    public TextView acceptOrderSingature;
    public User user;
    public EditText shipTo;
    public EditText shipVia;
    /**
     * Stays null when the intent has no "po_number" extra, and is then passed to the service as
     * null.
     */
    private String poNumber;
    /**
     * Becomes true whenever the "is_order" extra exists, whatever its value; it decides between
     * confirming an order and placing a new one.
     */
    public boolean isOrder = false;
    /**
     * Read from the "orderId" extra only in order mode; Bundle.getInt gives 0 if that key is
     * absent.
     */
    public int orderId = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pAct = this;

        registerBaseActivityReceiver();

        setContentView(R.layout.activity_paint);

        // A logged-in user is required: user.address is read just below, and user.id and
        // user.token are read on submit.
        user = UserSingleton.getInstance().getUser();

        initToolbar(false, true);

        shipTo = (EditText) findViewById(R.id.shipTo);
        shipVia = (EditText) findViewById(R.id.shipVia);

        shipTo.setText(user.address);
        if (getIntent().hasExtra("po_number")) {
            Bundle intentBundle = getIntent().getExtras();
            poNumber = intentBundle.getString("po_number");
        }

        if (getIntent().hasExtra("is_order")) {
            Bundle intentBundle = getIntent().getExtras();
            isOrder = true;
            // The key here is "orderId", not "is_order", so the id must be sent under that exact
            // name.
            orderId = intentBundle.getInt("orderId");

        }

        acceptOrderSingature = (TextView) findViewById(R.id.acceptOrderSingature);
        acceptOrderSingature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check runs on every tap, so a user who denied the permission is asked again
                // on the next tap.
                if (ContextCompat.checkSelfPermission(pAct, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(pAct,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            1233);
                } else {
                    if (isOrder) {
                        addOrderManager();
                    } else {
                        addOrder();
                    }
                }
            }
        });

        // DrawingView
        drawingViewBlock = (LinearLayout) findViewById(R.id.drawingViewBlock);
        // The view is built in code rather than in the layout; its getFileUri later supplies the
        // image file that is uploaded.
        drawingView = new DrawingView(this);
        drawingViewBlock.addView(drawingView);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.paint_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Erase and paint only switch the drawing color, white or black; every case still falls
        // through to the superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_erace:
                drawingView.setEraceColor(Color.WHITE);
                break;
            case R.id.action_paint:
                drawingView.setPencilColor(Color.BLACK);
                break;
        }


        return super.onOptionsItemSelected(item);
    }


    /**
     * Places a new order with the signature file and the shipping fields; poNumber and the literal
     * 0 are sent along with the user's id and token.
     */
    void addOrder() {
        File file = FileUtils.getFile(this, drawingView.getFileUri());
        RequestBody filePart = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file);

        // The server receives the form field "signature", with the file's own name as the
        // filename.
        MultipartBody.Part dataPart = MultipartBody.Part.createFormData("signature", file.getName(), filePart);

        // Both fields must be non-empty; there is no trimming, so text made only of spaces passes
        // this check.
        if(!shipTo.getText().toString().equals("") && !shipVia.getText().toString().equals("")){

            MMApp.httpService.addOrder(user.id, user.token, poNumber, 0, shipTo.getText().toString(), shipVia.getText().toString(), dataPart).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject res = response.body();
                    // A non-empty errorMessage string marks failure; only the empty string counts
                    // as success.
                    if (!res.get("errorMessage").getAsString().equals("")) {
                        new Utils().showToast(res.get("errorMessage").getAsString());

                    } else {
                        new Utils().showToast(res.get("data").getAsString());
                        // Setting cartTotal to "" makes the product screens hide their cart badge
                        // on their next resume.
                        CacheSingletone.getInstance().saveCache("cartTotal", "");
                        openActivity(ShopActivity.class);
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });

        }else{

            // Shown when either shipping field is empty; no request is sent and the user stays on
            // this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("Pleace, enter Ship To and Ship Via");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        }

    }

    /**
     * Confirms an existing order: it sends orderId and the literal 1 in place of the 0 used by
     * addOrder, with the same signature part and shipping fields.
     */
    void addOrderManager() {
        File file = FileUtils.getFile(this, drawingView.getFileUri());
        RequestBody filePart = RequestBody.create(
                MediaType.parse("multipart/form-data"),
                file);

        MultipartBody.Part dataPart = MultipartBody.Part.createFormData("signature", file.getName(), filePart);

        if(!shipTo.getText().toString().equals("") && !shipVia.getText().toString().equals("")){
            MMApp.httpService.confirmManagerOrder(user.id, user.token, orderId, poNumber, 1, shipTo.getText().toString(), shipVia.getText().toString(), dataPart).enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                    JsonObject res = response.body();
                    if (!res.get("errorMessage").getAsString().equals("")) {
                        new Utils().showToast(res.get("errorMessage").getAsString());

                    } else {
                        new Utils().showToast(res.get("data").getAsString());
                        // Unlike addOrder, this path leaves the cached cartTotal unchanged.
                        openActivity(ShopActivity.class);
                    }

                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                }
            });

        }else{

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("");
            builder.setMessage("Pleace, enter Ship To and Ship Via");
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();

        }

    }

    /**
     * Only request code 1233 is handled. A denial, or an empty result array from a cancelled
     * request, does nothing, and the user must tap accept again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1233: {

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (isOrder) {
                        addOrderManager();
                    } else {
                        addOrder();
                    }

                }
                return;
            }

        }
    }


    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

}
