// Stand-in for the Google Maps SDK: names a marker image (a default-marker hue or a drawable
// resource); nothing is ever drawn.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** Hue in degrees of a default marker, or NaN for a resource image. */
    public float getHue() {
        return hue;
    }

    /** Drawable resource id, or 0 for a default marker. */
    public int getResourceId() {
        return resourceId;
    }

    @Override
    public String toString() {
        return resourceId != 0 ? "BitmapDescriptor(resource " + resourceId + ")"
                : "BitmapDescriptor(hue " + hue + ")";
    }
}
