// Stand-in for the Google Maps SDK: a polyline kept in its GoogleMap's list until removed or the
// map is cleared.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final GoogleMap map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolyline; the points are copied. */
    public Polyline(GoogleMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /** Takes the polyline off its map; further calls do nothing. */
    public void remove() {
        map.removePolyline(this);
    }
}
