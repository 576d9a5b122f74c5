/*
 * Runs a sign-up form inside LoginActivity and posts the dealer's details, with a location picked
 * on a map, through MMApp.httpService. A map tap, the device's GPS position and the geocoded
 * address typed in regAddress all go through updateLatLng. That method stores
 * deallerLat/deallerLng and redraws one marker, and registration sends whatever pair it stored
 * last. Each edit of the address starts a geocoding request tagged with a fresh UUID and cancels
 * the previous tag, so older answers are dropped. updateLatLng needs mMap, which onMapReady sets
 * after getMapAsync completes. A location-permission denial is only flagged, and the dialog for it
 * shows on the next onResume.
 */
package com.talbevik.app.talbevik.fragment;

import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.gson.JsonObject;
import com.talbevik.app.talbevik.LoginActivity;
import com.talbevik.app.talbevik.MMApp;
import com.talbevik.app.talbevik.R;
import com.talbevik.app.talbevik.http.GoogleMapsApi;
import com.talbevik.app.talbevik.utils.GPSTracker;
import com.talbevik.app.talbevik.utils.PermissionUtils;
import com.talbevik.app.talbevik.utils.Utils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentSignUp extends android.support.v4.app.Fragment
    implements GoogleMap.OnMyLocationButtonClickListener, OnMapReadyCallback,
        ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Cast from the host in onCreate, so any host other than LoginActivity throws
     * ClassCastException there.
     */
    public LoginActivity lAct;
    public EditText regName, regPhone, regEmail, regCompany, regFax, regCity,
            regAddress, regState, regCertificate, regMsg;
    public Button btnReg;
    public ScrollView svWrap;
    public static GoogleMapsApi gmApi;

    /**
     * Tag of the newest geocoding request: null until the first non-empty address edit, and
     * replaced on every edit after that.
     */
    public String LAST_REQ_TAG;

    MapView mMapView;
    private GoogleMap mMap;

    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Set when location permission is refused, then read and reset by onResume.
     */
    private boolean mPermissionDenied = false;

    public Polyline line;
    public TextView deallerRoute, deallerProfile, clearMap;
    public LinearLayout mapBtnsWrapp;
    /**
     * The location chosen on the map, sent by registration. It is null until updateLatLng first
     * runs, so a form sent before any location is set carries nulls.
     */
    public Double deallerLat, deallerLng, userLat, userLng;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lAct = (LoginActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup, null);

        regName = (EditText) view.findViewById(R.id.regName);
        regPhone = (EditText) view.findViewById(R.id.regPhone);
        regEmail = (EditText) view.findViewById(R.id.regEmail);
        regCompany = (EditText) view.findViewById(R.id.regCompany);
        regFax = (EditText) view.findViewById(R.id.regFax);
        regCity = (EditText) view.findViewById(R.id.regCity);
        regAddress = (EditText) view.findViewById(R.id.regAddress);
        regState = (EditText) view.findViewById(R.id.regState);
        regCertificate = (EditText) view.findViewById(R.id.regCertificate);
        regMsg = (EditText) view.findViewById(R.id.regMessage);

        svWrap = (ScrollView) view.findViewById(R.id.svWrap);

        btnReg = (Button) view.findViewById(R.id.btnRegApply);
        btnReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registration();
            }
        });

        gmApi = new Retrofit.Builder()
                .baseUrl("http://maps.googleapis.com/")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(GoogleMapsApi.class);

        //INITIATE MAP
        mMapView = (MapView) view.findViewById(R.id.map);
        // MapView needs its host's lifecycle forwarded. onCreate gets the saved state, and
        // onResume is called at once so the map starts; the fragment's own onResume, onPause,
        // onDestroyView and onLowMemory calls are forwarded below.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // Prepares the maps factories (BitmapDescriptorFactory, CameraUpdateFactory) that
            // updateLatLng uses; a failure is only printed.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onMapReady is called back later, so mMap stays null until then.
        mMapView.getMapAsync(this);

        //MAP BTNS
        mapBtnsWrapp = (LinearLayout) view.findViewById(R.id.mapBtnsWrapp);
        deallerRoute = (TextView) view.findViewById(R.id.routeBtn);
        deallerProfile = (TextView) view.findViewById(R.id.profileBtn);
        clearMap = (TextView) view.findViewById(R.id.mapClear);

        //autocomplete TextArea listener
        regAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text sends nothing and leaves any pending request running.
                if( s.length() > 0 ) {
                    // Cancelling by tag stops a slower, older answer from moving the marker after
                    // a newer one.
                    if( LAST_REQ_TAG != null )
                        AndroidNetworking.cancel(LAST_REQ_TAG);

                    //generate key
                    LAST_REQ_TAG = UUID.randomUUID().toString();

                    // The whole current field text is sent as the address, in English. Typing
                    // "Oslo" one letter at a time sends four requests, and only the last is left
                    // uncancelled.
                    autocompleteReq(regAddress.getText().toString(),
                            null, 0, "en", null, null);
                }

            }
        });

        // A rebuilt view starts with no coordinates until the map sets them again.
        deallerLat = null;
        deallerLng = null;

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void registration() {
        // The text is passed by position as name, phone, company, city, email, fax, address,
        // state, certificate, message, then the coordinates. That order differs from the field
        // declarations, so the two must be kept in step with the service's parameters.
        MMApp.httpService.registration(
                regName.getText().toString(),
                regPhone.getText().toString(),
                regCompany.getText().toString(),
                regCity.getText().toString(),
                regEmail.getText().toString(),
                regFax.getText().toString(),
                regAddress.getText().toString(),
                regState.getText().toString(),
                regCertificate.getText().toString(),
                regMsg.getText().toString(),
                deallerLat,
                deallerLng
        ).enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // A response is expected to carry a "data" member. It is logged and shown, then
                // LoginActivity is opened on success; a refusal keeps the form to mend and resend.
                Log.e("SUCCESS", response.body().get("data").toString());
                new Utils().showToast(response.body().get("data").toString());
                // The toast shows for every response; only a status of "success" goes on past this
                // line.
                if (!response.body().get("status").getAsString().equals("success")) return;

                lAct.closeAll();
                lAct.openActivity(LoginActivity.class);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // String.valueOf turns a null message into the text "null" for the log.
                Log.e("ERROR", String.valueOf(t.getMessage()));
                new Utils().showToast(t.getMessage());
            }
        });
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // A tap moves the chosen point and keeps the user's current zoom.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {

                updateLatLng(latLng.latitude, latLng.longitude, mMap.getCameraPosition().zoom);
            }
        });

        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // While the camera moves, the ScrollView stops taking the touch, so a drag pans
                // the map instead of scrolling the form.
                svWrap.requestDisallowInterceptTouchEvent(true);
            }
        });

        mMap.setOnMyLocationButtonClickListener(this);

        // If permission is already granted, this places the marker at zoom 8 once. The GPS branch
        // below may then place it again.
        enableMyLocation();

        //Location tracker by user device settings
        GPSTracker gpsTracker = new GPSTracker(lAct);

        // Without a usable location, only the settings alert shows; no address or marker is set
        // here.
        if(! gpsTracker.canGetLocation()){
            gpsTracker.showSettingsAlert();
        } else {
            LatLng currentLatLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());

            //search current address by lat/lng
            Geocoder geocoder = new Geocoder(lAct, Locale.getDefault());
            // Stays empty if the geocoder throws IOException or finds no address.
            String currentAddress = "";

            try {
                List<Address> addresses = geocoder.getFromLocation(
                        currentLatLng.latitude,
                        currentLatLng.longitude,
                        1);

                // At most one result was asked for; only its first address line is used.
                if (addresses.size() > 0)
                    currentAddress = addresses.get(0).getAddressLine(0);

            } catch (IOException ex) {
                ex.printStackTrace();
            }

            // Setting the text fires the address TextWatcher. A non-empty address therefore starts
            // a geocoding request whose answer can move the marker again, from the GPS point to
            // the geocoded one.
            regAddress.setText(currentAddress);

            //centered marker from current position
            updateLatLng(currentLatLng.latitude, currentLatLng.longitude, 8f);
        }
    }

    /**
     * When permission is missing, a request is made and nothing else happens. When it is granted
     * but mMap is still null, nothing happens either, and onMapReady calls this again later.
     */
    private void enableMyLocation() {
        // Check if permissions were granted for location, if permission is granted - set up user and device locations
        if (ContextCompat.checkSelfPermission(lAct, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission to access the location is missing.
            PermissionUtils.requestPermission(lAct, LOCATION_PERMISSION_REQUEST_CODE,
                    android.Manifest.permission.ACCESS_FINE_LOCATION, true);
        } else if (mMap != null) {
            // Access to the location has been granted to the app.
            mMap.setMyLocationEnabled(true);

            //move camera to loc
            GPSTracker gpsTracker = new GPSTracker(lAct);
            LatLng currentLatLng = new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude());

            //centered marker from current position
            updateLatLng(currentLatLng.latitude, currentLatLng.longitude, 8f);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results for other request codes are not this fragment's and are ignored.
        if (requestCode != LOCATION_PERMISSION_REQUEST_CODE) {
            return;
        }

        if (PermissionUtils.isPermissionGranted(permissions, grantResults,
                android.Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Enable the my location layer if the permission has been granted.
            enableMyLocation();
        } else {
            // Display the missing permission error dialog when the fragments resume.
            mPermissionDenied = true;
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false keeps the map's default action of centring on the user. The stored
        // coordinates and the marker are not changed.
        return false;
    }

    private void showMissingPermissionError() {
        PermissionUtils.PermissionDeniedDialog
                .newInstance(true).show(lAct.getSupportFragmentManager(), "dialog");
    }

    /**
     *  Methods sets up new marker in corresponding coordinates
     * --------------------------------------------------------
     * @param latitude    -> double
     * @param longitude   -> double
     * @param zoom        -> float
     */
    public void updateLatLng(Double latitude, Double longitude, float zoom) {
        // The coordinates are stored first, so registration always sends the last point set,
        // whether it came from a tap, GPS or geocoding. mMap must already be set when this runs.
        deallerLat = latitude;
        deallerLng = longitude;

        LatLng currentLatLng = new LatLng(latitude, longitude);

        //set up center marker
        mMap.clear();
        // mMap.clear() above removes every earlier marker and shape, so at most one marker is ever
        // shown.
        mMap.addMarker(new MarkerOptions()
                .position(currentLatLng)
                .title("My Location")
                .icon(BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_BLUE)
                ));
        // The camera jumps without animation. The zoom is 8 on the GPS paths and the current zoom
        // otherwise.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLatLng, zoom));
    }

    /**
     * Request geocoding results for the typed address
     *  QueryParams:
     *  --------------------------------------------------------
     * @param autocomplete -> string
     * @param httpRoute    -> string
     * @param off          -> integer
     * @param language     -> string
     * @param color        -> string
     * @param icon         -> string
     */
    private void autocompleteReq(String autocomplete, String httpRoute, int off, String language, String color, String icon ) {

        // The request uses the Maps key from resources and carries LAST_REQ_TAG, so the next
        // address edit can cancel it. Each call builds its own single-thread executor.
        AndroidNetworking.get( MMApp.mapsBaseUrl + "maps/api/geocode/json" )
                .addQueryParameter( "key", getString(R.string.google_maps_key) )
                .addQueryParameter( "address", autocomplete )
                .addQueryParameter( "language", language )
                .addQueryParameter( "sensor", "false" ).setExecutor( Executors.newSingleThreadExecutor() )
                .setTag( LAST_REQ_TAG )
                .setPriority( Priority.IMMEDIATE ).build()
                .getAsJSONObject( new JSONObjectRequestListener() {
                    @Override
                    public void onResponse( final JSONObject json ) {
                        // A missing or null "results" is skipped. An empty array makes
                        // getJSONObject(0) throw, which the catch below handles, so the marker
                        // stays put.
                        if (!json.isNull("results") )
                            try {
                                // Only the first match is used, read from
                                // results[0].geometry.location.
                                JSONObject locJson = json.getJSONArray("results").getJSONObject(0)
                                        .getJSONObject("geometry").getJSONObject("location");
                                // The values are read as text and parsed. A non-numeric value
                                // throws NumberFormatException, which the catch handles.
                                final double lat = Double.valueOf(locJson.getString("lat"));
                                final double lng = Double.valueOf(locJson.getString("lng"));

                                //set up new marker in received lat/lng
                                MMApp.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The listener runs on the request's executor thread, so
                                        // the map change is posted to the UI thread. The current
                                        // zoom is kept.
                                        updateLatLng(lat, lng, mMap.getCameraPosition().zoom);
                                    }
                                });

                            } catch ( Exception e ) {
                                e.printStackTrace();

                                MMApp.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                    }

                    @Override
                    public void onError(ANError anError) {
                        // Errors are only logged; the coordinates and the marker stay as they
                        // were.
                        Log.i("onError", anError.toString());
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        if (mPermissionDenied) {
            // Permission was not granted, display error dialog.
            showMissingPermissionError();
            // Reset so that each denial shows the dialog only once.
            mPermissionDenied = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map view lives with this fragment's view, so it is destroyed with it.
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    /**
     * Clearing regAddress fires its TextWatcher with empty text, so no request is sent. The stored
     * coordinates and the map marker are kept.
     */
    public void clearFields() {

        regName.setText("");
        regPhone.setText("");
        regEmail.setText("");
        regCompany.setText("");
        regFax.setText("");
        regCity.setText("");
        regAddress.setText("");
        regState.setText("");
        regCertificate.setText("");
        regMsg.setText("");

    }
}
