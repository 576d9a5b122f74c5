// Stand-in for the Google Maps SDK: nothing needs initialising here; only checks its argument.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    /** Returned by initialize when it succeeds. */
    public static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("context must not be null");
        }
        return SUCCESS;
    }
}
