// Stand-in for the Google Maps SDK: how far the map's camera is zoomed.
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final float zoom;

    public CameraPosition(float zoom) {
        this.zoom = zoom;
    }
}
