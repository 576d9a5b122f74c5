// Stand-in for the Google Maps SDK: an empty FrameLayout that owns one GoogleMap and hands it to
// getMapAsync callbacks on the main thread. The camera is kept across onSaveInstanceState/onCreate.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
    private static final String STATE_LAT = "com.google.android.gms.maps.MapView.lat";
    private static final String STATE_LNG = "com.google.android.gms.maps.MapView.lng";
    private static final String STATE_ZOOM = "com.google.android.gms.maps.MapView.zoom";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private GoogleMap map() {
        if (map == null) {
            map = new GoogleMap(getContext());
        }
        return map;
    }

    /** Restores the camera saved by onSaveInstanceState, if any. */
    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(STATE_LAT),
                    savedInstanceState.getDouble(STATE_LNG));
            map().moveCamera(CameraUpdateFactory.newLatLngZoom(target,
                    savedInstanceState.getFloat(STATE_ZOOM)));
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** After this, pending getMapAsync callbacks are dropped. */
    public void onDestroy() {
        destroyed = true;
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
        if (map != null) {
            outState.putDouble(STATE_LAT, map.getCameraPosition().target.latitude);
            outState.putDouble(STATE_LNG, map.getCameraPosition().target.longitude);
            outState.putFloat(STATE_ZOOM, map.getCameraPosition().zoom);
        }
    }

    /** Posts callback.onMapReady(map) to the main looper; always the same GoogleMap. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    callback.onMapReady(map());
                }
            }
        });
    }
}
