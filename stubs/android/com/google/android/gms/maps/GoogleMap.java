// Stand-in for the Google Maps SDK: keeps markers, polylines, the camera's zoom and listeners;
// draws nothing. Map taps can be simulated with performMapClick. Use it from the main thread only.
package com.google.android.gms.maps;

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

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(2f);
    private boolean myLocationEnabled;

    private OnMapClickListener onMapClickListener;
    private OnCameraMoveListener onCameraMoveListener;
    private InfoWindowAdapter infoWindowAdapter;

    private View shownInfoWindowView;

    // ---- markers and polylines

    public Marker addMarker(MarkerOptions options) {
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
        shownInfoWindowView = null;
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

    /** Called by Polyline.remove. */
    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    // ---- camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** Applies the update at once. */
    public void moveCamera(CameraUpdate update) {
        camera = update.position;
        if (onCameraMoveListener != null) {
            onCameraMoveListener.onCameraMove();
        }
    }

    // ---- my location

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    // ---- listeners

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMoveListener = listener;
    }

    /** There is no my-location button to tap. */
    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    /** There is no info window to tap. */
    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    // ---- simulated user input

    /** A tap on the map at point: closes the open info window, then calls the OnMapClickListener. */
    public void performMapClick(LatLng point) {
        shownInfoWindowView = null;
        if (onMapClickListener != null) {
            onMapClickListener.onMapClick(point);
        }
    }

    // ---- info window

    /**
     * The view the InfoWindowAdapter gave for the open window (getInfoWindow, else
     * getInfoContents), or null if none was given or no window is open.
     */
    public View getShownInfoWindowView() {
        return shownInfoWindowView;
    }

    /** Called by Marker.showInfoWindow. Only a marker on this map gets a window. */
    public void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) {
            return;
        }
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) {
                view = infoWindowAdapter.getInfoContents(marker);
            }
        }
        shownInfoWindowView = view;
    }
}
