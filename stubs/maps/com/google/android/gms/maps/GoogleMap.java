/*
 * Stand-in for Google Maps (Google Play services, which no machine here has): only what the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * The map behind a MapView: its camera, its markers and its click listener. Places map to the
 * view's pixels on a flat projection: 256 pixels cover 360 degrees at zoom 0, half as many at each
 * zoom step.
 */
public class GoogleMap {

    public interface OnMapClickListener {

        void onMapClick(LatLng latLng);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private OnMapClickListener mOnMapClickListener;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(options);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /**
     * A tap dx, dy pixels away from the view's centre, where the camera's target is.
     */
    void click(float dx, float dy) {
        if (mOnMapClickListener != null) {
            double degreesPerPixel = 360 / (256 * Math.pow(2, mCameraPosition.zoom));
            LatLng target = mCameraPosition.target;
            mOnMapClickListener.onMapClick(new LatLng(target.latitude - dy * degreesPerPixel, target.longitude + dx * degreesPerPixel));
        }
    }
}
