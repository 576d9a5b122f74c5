package com.talbevik.app.talbevik;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.singleton.UserSingleton;

/**
 * Full-screen map for picking a new dealer's location. A tap marks the point and returns it as
 * RESULT_OK with the double extras "lat" and "lng". Optional "lat"/"lng" extras in the starting
 * intent show the current pick.
 */
public class MapsSetLocationActivity extends BaseActivity implements OnMapReadyCallback {

    public static final int REQUEST_SET_LOCATION = 1001;
    public static final String EXTRA_LAT = "lat";
    public static final String EXTRA_LNG = "lng";

    public GoogleMap mMap;
    public Marker marker;
    public Double pickedLat, pickedLng;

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
                pickLocation(point);
            }
        });

        // Start at the current pick, else at the signed-in user's position.
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_LAT) && intent.hasExtra(EXTRA_LNG)) {
            LatLng current = new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0));
            setMarker(current);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(current, 8f));
        } else {
            User user = UserSingleton.getInstance().getUser();
            if (user != null && user.lat != null && user.lng != null) {
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(user.lat, user.lng), 8f));
            }
        }
    }

    /**
     * Marks the point, hands it back to the caller and closes the screen.
     */
    public void pickLocation(LatLng point) {
        pickedLat = point.latitude;
        pickedLng = point.longitude;
        setMarker(point);

        Intent data = new Intent();
        data.putExtra(EXTRA_LAT, point.latitude);
        data.putExtra(EXTRA_LNG, point.longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    // Keeps a single marker on the map.
    private void setMarker(LatLng point) {
        if (marker != null) {
            marker.setPosition(point);
        } else {
            marker = mMap.addMarker(new MarkerOptions()
                    .position(point)
                    .title("Dealer Location")
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE)));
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
        unRegisterBaseActivityReceiver();
    }
}
