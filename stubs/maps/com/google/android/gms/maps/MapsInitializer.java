/*
 * Stand-in for Google Maps (Google Play services, which no machine here has): only what the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /**
     * The stand-in has nothing to load.
     */
    public static void initialize(Context context) {
    }
}
