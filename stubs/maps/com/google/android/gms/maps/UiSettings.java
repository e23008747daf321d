/*
 * Stand-in for Google Maps (Google Play services, which no machine here has): only what the app calls.
 */
package com.google.android.gms.maps;

public class UiSettings {

    /**
     * The stand-in draws no controls.
     */
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
