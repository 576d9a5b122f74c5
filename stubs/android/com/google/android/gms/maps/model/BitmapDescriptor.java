// Stand-in for the Google Maps SDK: names a marker image; nothing is ever drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
