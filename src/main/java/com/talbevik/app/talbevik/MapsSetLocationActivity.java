/*
 * Shows a map for picking a point and hands it back to the caller as the activity result. The map
 * arrives asynchronously in onMapReady, which installs the tap listener and centres the camera, so
 * taps before then pick nothing. REQUEST_SET_LOCATION and the two extra keys are public so that a
 * caller can start this screen for a result and read the point back.
 */
package com.talbevik.app.talbevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

/**
 * Full-screen map for picking a new dealer's location. A tap returns the point as RESULT_OK with
 * the double extras "lat" and "lng".
 */
public class MapsSetLocationActivity extends BaseActivity implements OnMapReadyCallback {

    /**
     * A request code for a caller's startActivityForResult; this class never reads it.
     */
    public static final int REQUEST_SET_LOCATION = 1001;
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";

    public GoogleMap mMap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_maps_set_location);
        initToolbar(false, true);
        setTitle("Set Location");

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                Intent data = new Intent();
                data.putExtra(EXTRA_LAT, point.latitude);
                data.putExtra(EXTRA_LNG, point.longitude);
                // Calling finish() right after setResult delivers the result at once, so only the
                // first tap counts; leaving with Back instead gives RESULT_CANCELED and no data.
                setResult(RESULT_OK, data);
                finish();
            }
        });

        // The map starts at the signed-in manager's position.
        User user = UserSingleton.getInstance().getUser();
        // Without a stored latitude the camera keeps the map's default view; with one, zoom 8
        // shows the area around the manager.
        if (user.lat != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user.lat, user.lng), 8f));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches registerBaseActivityReceiver() in onCreate.
        unRegisterBaseActivityReceiver();
    }
}
