// Stand-in for the Google Maps SDK: a marker kept in its GoogleMap's list until the map is
// cleared; showing its info window asks the map's InfoWindowAdapter for the view.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    private final String snippet;

    /** Made by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Opens this marker's info window (closing any other); see GoogleMap.getShownInfoWindowView. */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
