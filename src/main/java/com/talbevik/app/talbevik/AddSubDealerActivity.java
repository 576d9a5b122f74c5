/*
 * Registers a sub-dealer under the dealer passed in the "user" extra. It sends the form text, four
 * switches as 0 or 1, a stepped percentage and a pair of map coordinates to the server. The
 * coordinates live in deallerLat and deallerLng, and every change to them goes through
 * updateLatLng. Three sources call it: a tap on the map, the device's GPS position once the map
 * has loaded, and geocoding of the address field as it is typed. Each new address lookup cancels
 * the previous one by tag. registration reads whatever coordinates are current when the button is
 * pressed, so they are null if no source has set them yet.
 */
package com.talbevik.app.talbevik;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.http.GoogleMapsApi;
import com.talbevik.app.talbevik.utils.GPSTracker;
import com.talbevik.app.talbevik.utils.PermissionUtils;
import com.talbevik.app.talbevik.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class AddSubDealerActivity extends BaseActivity implements
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback, ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Dealer whose id and token authorise the registration call; set only when the starting intent
     * carries a "user" extra.
     */
    public User user;

    public EditText regLogin,regPass,regName,regPhone,regEmail,regCompany,regFax,regCity,regAddress,regState,regCertificate,regMsg,apAddInput;
    /**
     * Each switch is sent as 1 when checked and 0 otherwise.
     */
    public SwitchCompat regShowDiscount,regShowPrice,regEnableOrder,sAddEnableCustomPrice;
    public LinearLayout setLocation;
    public ScrollView svWrap;
    public ImageView numberAddPlusAP,numberAddMinusAP;

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unRegisterBaseActivityReceiver in onDestroy.
        registerBaseActivityReceiver();
        if(getIntent().hasExtra("user")) {
            user = getIntent().getExtras().getParcelable("user");
        }

        setContentView(R.layout.activity_add_sub_dealer);
        initToolbar(false,true);

        regLogin = findViewById(R.id.regSDLogin);
        regPass = findViewById(R.id.regSDPass);
        regName = findViewById(R.id.regSDName);
        regPhone = findViewById(R.id.regSDPhone);
        regEmail = findViewById(R.id.regSDEmail);
        regCompany = findViewById(R.id.regSDCompany);
        regFax = findViewById(R.id.regSDFax);
        regCity = findViewById(R.id.regSDCity);
        regAddress = findViewById(R.id.regSDAddress);
        regState = findViewById(R.id.regSDState);
        regCertificate = findViewById(R.id.regSDCertificate);
        regMsg = findViewById(R.id.regSDMessage);
        apAddInput = findViewById(R.id.apAddInput);

        regShowDiscount = findViewById(R.id.regSDShowDiscount);
        regShowPrice = findViewById(R.id.regSDShowPrice);
        regEnableOrder = findViewById(R.id.regSDEnableOrder);
        sAddEnableCustomPrice = findViewById(R.id.sAddEnableCustomPrice);
        setLocation = findViewById(R.id.setLocation);
        // The button that opens MapsSetLocationActivity starts hidden, so the map on this screen
        // is the way to pick a location.
        setLocation.setVisibility(View.GONE);
        svWrap = findViewById(R.id.svWrap);
        numberAddPlusAP = findViewById(R.id.numberAddPlusAP);
        numberAddMinusAP = findViewById(R.id.numberAddMinusAP);
        


        setLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(MapsSetLocationActivity.class);
            }
        });

        numberAddPlusAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field becomes "0.5%". Otherwise the % sign is stripped and 0.5 is
                // added, e.g. "1%" -> 1.0 + 0.5 -> "1.5%", since Double.toString always writes a
                // decimal part.
                if(apAddInput.getText().toString().equals("")) {
                    apAddInput.setText("0.5%");
                }else {
                    Double percent = Double.parseDouble(apAddInput.getText().toString().replace("%",""));
                    percent = percent + 0.5;
                    apAddInput.setText(percent.toString() + "%");
                }
            }
        });
        // Only the exact text "0" or an empty field is reset to "0%". Anything else is parsed and
        // lowered by 0.5, e.g. "0.5%" -> "0.0%" and "0.0%" -> "-0.5%".
        numberAddMinusAP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(apAddInput.getText().toString().equals("0") || apAddInput.getText().toString().equals("")) {
                    apAddInput.setText("0%");
                }else {
                    Double percent = Double.parseDouble(apAddInput.getText().toString().replace("%",""));
                    percent = percent - 0.5;
                    apAddInput.setText(percent.toString() + "%");
                }
            }
        });

        btnReg = findViewById(R.id.btnRegSDApply);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registration();
            }
        });

        // The field is static, so each new instance of this screen replaces the shared client.
        gmApi = new Retrofit.Builder()
                .baseUrl("http://maps.googleapis.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(GoogleMapsApi.class);

        mapBtnsWrapp = findViewById(R.id.mapBtnsWrapp);

        deallerRoute = findViewById(R.id.routeBtn);
        deallerProfile = findViewById(R.id.profileBtn);
        clearMap = findViewById(R.id.mapClear);

        // onMapReady runs later, and mMap stays null until then. updateLatLng before it keeps
        // only the coordinates.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        regAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field starts no lookup, so the coordinates keep their last value.
                if(editable.length() > 0) {
                    // The old tag is cancelled and a new one made before autocompleteReq runs,
                    // because that method tags its request with LAST_REQ_TAG. This leaves only the
                    // newest address text in flight.
                    if (LAST_REQ_TAG != null) {
                        AndroidNetworking.cancel(LAST_REQ_TAG);
                    }
                    LAST_REQ_TAG = UUID.randomUUID().toString();
                    // Only the typed address and the language "en" become query parameters.
                    autocompleteReq(regAddress.getText().toString(), null, 0, "en", null, null);
                }
            }
        });
        // The map callback and text changes arrive after onCreate returns, so this reset comes
        // before any source sets the coordinates.
        deallerLat = null;
        deallerLng = null;
    }

    public static GoogleMapsApi gmApi;
    /**
     * deallerLat and deallerLng are the coordinates sent with the registration and are written
     * only by updateLatLng after onCreate.
     */
    public Double deallerLat, deallerLng, userLat, userLng;
    /**
     * Tag of the newest geocode request, kept so the next address edit can cancel it.
     */
    public String LAST_REQ_TAG;
    public TextView deallerRoute,deallerProfile,clearMap;
    public LinearLayout mapBtnsWrapp;
    public Button btnReg;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts as the back button.
        if (id == android.R.id.home){
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one server call from the form and current state; the result is handled asynchronously
     * in the callback below.
     */
    public void registration() {
        int enableChecked = 0;
        int showDiscount = enableChecked;
        int showPrice = showDiscount;
        if (regShowDiscount.isChecked()) {
            showDiscount = 1;
        } else {
            showDiscount = 0;
        }
        if (regShowPrice.isChecked()) {
            showPrice = 1;
        } else {
            showPrice = 0;
        }
        if (regEnableOrder.isChecked()) {
            enableChecked = 1;
        } else {
            enableChecked = 0;
        }
        int enableCustomPrice = 0;
        if (sAddEnableCustomPrice.isChecked()) {
            enableCustomPrice = 1;
        } else {
            enableCustomPrice = 0;
        }
        String address = "";
        // An empty address is sent as the literal "empty" rather than as an empty string.
        if (!regAddress.getText().toString().equals("")) {
            address = regAddress.getText().toString();
        } else {
            address = "empty";
        }
        // The percentage goes without its sign, e.g. "1.5%" -> "1.5"; an empty field goes as "".
        String apAddInputStr = apAddInput.getText().toString().replace("%", "");

        // Arguments are positional and must stay in the order registrationSubDealerFromDealer
        // declares. The coordinates are boxed Doubles and can be null.
        Call<JsonObject> call = MMApp.httpService.registrationSubDealerFromDealer(
                regLogin.getText().toString(),
                regPass.getText().toString(),
                regName.getText().toString(),
                regPhone.getText().toString(),
                regCompany.getText().toString(),
                regCity.getText().toString(),
                regEmail.getText().toString(),
                regFax.getText().toString(),
                address,
                regState.getText().toString(),
                regCertificate.getText().toString(),
                regMsg.getText().toString(),
                user.id,
                user.token,
                showDiscount,
                showPrice,
                enableChecked,
                deallerLat,
                deallerLng,
                enableCustomPrice,
                apAddInputStr);

        // An empty or missing "errorMessage" means success: "data" is shown and the screen
        // closes.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                JsonObject result = response.body();
                if(result.get("errorMessage") != null && !result.get("errorMessage").getAsString().equals("")) {
                    new Utils().showToast(result.get("errorMessage").getAsString());
                } else {
                    new Utils().showToast(result.get("data").toString());
                    // The screen closes only on success. On an error message or a network failure
                    // the form stays filled for another attempt.
                    onBackPressed();
                }
            }

            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures show the exception's message, not a server message.
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Null until onMapReady; code that draws on the map checks this first.
     */
    private GoogleMap mMap;
    public Polyline line;

    /**
     * Runs once the map fragment is ready. It wires the map listeners, turns on the location
     * layer, then seeds the address field and marker from GPS.
     */
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap moves the marker at the current zoom without touching the address text.
                // The tapped point is kept until the address is edited again.
                updateLatLng(latLng.latitude,latLng.longitude,mMap.getCameraPosition().zoom);
            }
        });
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Stops the surrounding ScrollView from taking the drag, so panning the map does
                // not scroll the form.
                svWrap.requestDisallowInterceptTouchEvent(true);
            }
        });
        mMap.setOnMyLocationButtonClickListener(this);
        // This may start a permission request. If permission is already granted, it also places
        // the marker at the GPS position at zoom 8.
        enableMyLocation();

        LatLng MyLocation;
        GPSTracker gps = new GPSTracker(this);
        // Without a location source a settings prompt is shown and the coordinates are left as
        // they are.
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        } else {
            MyLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            String myAddressString = "";
            try {
                List<Address> addresses = geocoder.getFromLocation(MyLocation.latitude, MyLocation.longitude, 1);
                // On IOException or when no address is found the address stays "", and empty text
                // starts no lookup.
                if (addresses != null && !addresses.isEmpty()) {
                    myAddressString = addresses.get(0).getAddressLine(0);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Setting non-empty text fires the address watcher. That geocodes the found address
            // and may move the marker again when the lookup returns.
            regAddress.setText(myAddressString);
            // Zoom 8 is used for the first placement. Later taps and lookups keep whatever zoom
            // the user has.
            updateLatLng(MyLocation.latitude, MyLocation.longitude, 8f);
        }
    }

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set on denial and read in onResumeFragments, which shows the error dialog once and clears
     * the flag.
     */
    private boolean mPermissionDenied = false;

    /**
     * Returning false lets the map apply its default action and move the camera to the user's
     * position.
     */
    public boolean onMyLocationButtonClick() {
        return false;
    }

    /**
     * Without permission this asks for it, and onRequestPermissionsResult calls this method again
     * on a grant. With permission but no map yet it does nothing; onMapReady calls it once the map
     * exists.
     */
    private void enableMyLocation() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            mMap.setMyLocationEnabled(true);
            GPSTracker gps = new GPSTracker(this);
            LatLng MyLocation = new LatLng(gps.getLatitude(), gps.getLongitude());
            updateLatLng(MyLocation.latitude, MyLocation.longitude, 8f);
        }
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are ignored here.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            enableMyLocation();
        } else {
            mPermissionDenied = true;
        }
    }

    protected void onResumeFragments() {
        super.onResumeFragments();
        // The flag is cleared after the dialog is shown, so each denial produces one dialog.
        if (mPermissionDenied) {
            showMissingPermissionError();
            mPermissionDenied = false;
        }
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Stores the coordinates sent with the registration. The map is cleared first so only one
     * marker is ever shown; before the map has loaded only the coordinates are stored.
     */
    public void updateLatLng(Double lat,Double lng,float zoomLevel) {
        deallerLat = lat;
        deallerLng = lng;
        if (mMap == null) return;
        LatLng location = new LatLng(deallerLat, deallerLng);
        mMap.clear();
        mMap.addMarker(new MarkerOptions().position(location).title("My Location").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
    }

    /**
     * Asks the Geocoding API for the address and moves the marker to the first match. Only search
     * and lang are used from the parameters. The request carries LAST_REQ_TAG so a newer edit can
     * cancel it.
     */
    private void autocompleteReq(String search,String region,int currentLocation, String lang, String inputType, String location){
        AndroidNetworking.get(MMApp.mapsBaseUrl + "maps/api/geocode/json")
                .addQueryParameter("key", getString(R.string.google_maps_key))
                .addQueryParameter("address", search)
                .addQueryParameter("language", lang)
                .addQueryParameter("sensor", "false")
                .setExecutor(Executors.newSingleThreadExecutor())
                .setTag(LAST_REQ_TAG)
                .setPriority(Priority.IMMEDIATE)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response without "results" changes nothing.
                        if(!response.isNull("results")) {
                            try {
                                Log.i("autocompleteReq", response.toString());
                                JSONArray results = response.getJSONArray("results");
                                // Only the first match is used. An empty results array throws
                                // here, and the catch below leaves the coordinates unchanged.
                                JSONObject coordinates = results.getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
                                // Values are read as strings and then parsed, so both numeric and
                                // string JSON fields give a double.
                                final double lat = Double.valueOf(coordinates.getString("lat"));
                                final double lng = Double.valueOf(coordinates.getString("lng"));

                                // The marker update is posted to the UI thread, where the map may
                                // be changed. It keeps the current zoom, or 8 before the map has
                                // loaded.
                                MMApp.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateLatLng(lat,lng,mMap != null ? mMap.getCameraPosition().zoom : 8f);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                MMApp.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Errors are only logged, and the coordinates keep their last value.
                        Log.i("onError",error.toString());
                    }
                });
    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        unRegisterBaseActivityReceiver();
    }

    protected void onResume() {
        super.onResume();

    }

}
