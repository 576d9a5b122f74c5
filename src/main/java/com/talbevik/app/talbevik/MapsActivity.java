package com.talbevik.app.talbevik;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talbevik.app.talbevik.adapter.CustomInfoWindowAdapter;
import com.talbevik.app.talbevik.entities.User;
import com.talbevik.app.talbevik.http.GoogleMapsApi;
import com.talbevik.app.talbevik.singleton.UserSingleton;
import com.talbevik.app.talbevik.utils.GPSTracker;
import com.talbevik.app.talbevik.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The manager's dealers on a map. Each marker's snippet is the dealer's JSON; opening its info
 * window chooses that dealer, and the buttons then draw the route to it, open its profile or
 * remove the route.
 */
public class MapsActivity extends BaseActivity implements OnMapReadyCallback {

    public static GoogleMapsApi gmApi;

    public GoogleMap mMap;
    public User user;

    public LinearLayout mapBtnsWrapp;
    public TextView deallerRoute, deallerProfile, clearMap;
    public Polyline line;

    // The manager's position (from GPS) and the chosen dealer.
    public Double userLat, userLng;
    public Double deallerLat, deallerLng;
    public User dealler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerBaseActivityReceiver();
        setContentView(R.layout.activity_maps);
        initToolbar(false, true);
        setTitle("Dealers Map");

        user = UserSingleton.getInstance().getUser();
        // The manager's position comes from the device, as on the dealer's profile.
        GPSTracker gps = new GPSTracker(this);
        if (!gps.canGetLocation()) {
            gps.showSettingsAlert();
        } else {
            userLat = gps.getLatitude();
            userLng = gps.getLongitude();
        }

        gmApi = new Retrofit.Builder()
                .baseUrl(MMApp.mapsBaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(GoogleMapsApi.class);

        // Hidden until a dealer is chosen.
        mapBtnsWrapp = (LinearLayout) findViewById(R.id.mapBtnsWrapp);
        deallerRoute = (TextView) findViewById(R.id.routeBtn);
        deallerProfile = (TextView) findViewById(R.id.profileBtn);
        clearMap = (TextView) findViewById(R.id.mapClear);

        deallerRoute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawRoute();
            }
        });

        deallerProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDeallerProfile();
            }
        });

        clearMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearRoute();
            }
        });

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(this));
        // A tap on the open info window opens the dealer's profile too.
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                openDeallerProfile();
            }
        });

        addDeallerMarkers();
        if (userLat != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(userLat, userLng), 8f));
        }
    }

    // One marker per dealer of the stored user; a dealer without a location has none.
    public void addDeallerMarkers() {
        for (JsonElement el : new JsonParser().parse(user.dealers).getAsJsonArray()) {
            JsonObject d = el.getAsJsonObject();
            if (d.get("lat").getAsString().equals("")) continue;
            mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(d.get("lat").getAsDouble(), d.get("lng").getAsDouble()))
                    .title(d.get("name").getAsString())
                    .snippet(d.toString()));
        }
    }

    /**
     * Called by CustomInfoWindowAdapter when a dealer's info window opens: stores that dealer and
     * shows the map buttons.
     */
    public void updateDeallerLatLng(double lat, double lng, User user) {
        deallerLat = lat;
        deallerLng = lng;
        dealler = user;
        mapBtnsWrapp.setVisibility(View.VISIBLE);
    }

    // Draws the route from the manager to the chosen dealer, replacing any earlier one.
    public void drawRoute() {
        gmApi.getRoutes(userLat + "," + userLng, deallerLat + "," + deallerLng, false).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                String encoded = response.body().getAsJsonArray("routes").get(0).getAsJsonObject()
                        .getAsJsonObject("overview_polyline").get("points").getAsString();
                clearRoute();
                line = mMap.addPolyline(new PolylineOptions()
                        .addAll(decodePolyline(encoded))
                        .width(8f)
                        .color(ContextCompat.getColor(MapsActivity.this, R.color.colorPrimary)));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                new Utils().showToast(t.getMessage());
            }
        });
    }

    /**
     * Decodes Google's encoded polyline format: per point, a lat and a lng delta, each a signed
     * value in 1e-5 degrees written as 5-bit chunks (plus 63) with 0x20 marking more chunks.
     */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int[] latLng = new int[2];
        while (index < encoded.length()) {
            for (int k = 0; k < 2; k++) {
                int shift = 0;
                int value = 0;
                int chunk;
                do {
                    chunk = encoded.charAt(index++) - 63;
                    value |= (chunk & 0x1f) << shift;
                    shift += 5;
                } while (chunk >= 0x20);
                // The lowest bit carries the sign.
                latLng[k] += (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            points.add(new LatLng(latLng[0] / 1e5, latLng[1] / 1e5));
        }
        return points;
    }

    // Removes the drawn route; the markers stay.
    public void clearRoute() {
        if (line != null) {
            line.remove();
            line = null;
        }
    }

    // Opens the chosen dealer the way the dealers list does.
    public void openDeallerProfile() {
        Bundle args = new Bundle();
        args.putParcelable("user", UserSingleton.getInstance().getDealer(dealler.id));
        if ("SubDealer".equals(dealler.type)) {
            openActivity(SubDealerDetailsActivity.class, args);
        } else {
            openActivity(DeallerDetailsActivity.class, args);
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
