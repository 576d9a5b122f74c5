// Stand-in for the Google Maps SDK: keeps markers, polylines, the camera and listeners; draws
// nothing. Map taps and info-window taps can be simulated with performMapClick and
// performInfoWindowClick. Use it from the main thread only.
package com.google.android.gms.maps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {
    public static final float MIN_ZOOM = 2f;
    public static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        /** A whole custom window, or null to use the default frame with getInfoContents. */
        View getInfoWindow(Marker marker);

        /** The inside of the default frame, or null for the default contents. */
        View getInfoContents(Marker marker);
    }

    private final Context context;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);
    private boolean myLocationEnabled;

    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;

    private Marker shownInfoWindowMarker;
    private View shownInfoWindowView;

    /**
     * @param context used only to check the location permission in setMyLocationEnabled; with
     *                null that check is skipped
     */
    public GoogleMap(Context context) {
        this.context = context;
    }

    // ---- markers and polylines

    /** @throws IllegalArgumentException if the options have no position */
    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker and polyline; the camera and listeners stay. */
    public void clear() {
        hideShownInfoWindow();
        markers.clear();
        polylines.clear();
    }

    /** Markers currently on the map, oldest first (a copy). */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Polylines currently on the map, oldest first (a copy). */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Called by Marker.remove. */
    public void removeMarker(Marker marker) {
        if (marker == shownInfoWindowMarker) {
            hideShownInfoWindow();
        }
        markers.remove(marker);
    }

    /** Called by Polyline.remove. */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Applies the update at once; zoom is clamped to [MIN_ZOOM, MAX_ZOOM]. */
    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.applyTo(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    /** There is no animation: the same as moveCamera. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    // ---- my location

    /**
     * @throws SecurityException if enabling without ACCESS_FINE_LOCATION or
     *                           ACCESS_COARSE_LOCATION granted
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && context != null
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public OnMapClickListener getOnMapClickListener() {
        return onMapClickListener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
        return onMyLocationButtonClickListener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    // ---- simulated user input

    /**
     * A tap on the map at point: closes the open info window, then calls the OnMapClickListener.
     *
     * @return whether a listener was called
     */
    public boolean performMapClick(LatLng point) {
        hideShownInfoWindow();
        if (onMapClickListener == null) {
            return false;
        }
        onMapClickListener.onMapClick(point);
        return true;
    }

    /**
     * A tap on marker's info window: calls the OnInfoWindowClickListener.
     *
     * @return whether a listener was called
     */
    public boolean performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener == null) {
            return false;
        }
        onInfoWindowClickListener.onInfoWindowClick(marker);
        return true;
    }

    // ---- info window

    /** The marker whose info window is open, or null. */
    public Marker getShownInfoWindowMarker() {
        return shownInfoWindowMarker;
    }

    /**
     * The view the InfoWindowAdapter gave for the open window (getInfoWindow, else
     * getInfoContents), or null if none was given or no window is open.
     */
    public View getShownInfoWindowView() {
        return shownInfoWindowView;
    }

    /**
     * Called by Marker.showInfoWindow. Only a marker on this map gets a window; it opens if the
     * adapter gives a view or the marker has a title or snippet for the default window.
     */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        hideShownInfoWindow();
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        if (view != null || marker.getTitle() != null || marker.getSnippet() != null) {
            shownInfoWindowMarker = marker;
            shownInfoWindowView = view;
        }
    }

    /** Called by Marker.hideInfoWindow. */
    public void hideInfoWindow(Marker marker) {
        if (marker == shownInfoWindowMarker) {
            hideShownInfoWindow();
        }
    }

    private void hideShownInfoWindow() {
        shownInfoWindowMarker = null;
        shownInfoWindowView = null;
    }
}
