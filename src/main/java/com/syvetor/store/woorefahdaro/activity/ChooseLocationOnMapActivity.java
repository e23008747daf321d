/*
 * The map arrives asynchronously. onCreate asks for it and forwards the MapView its lifecycle
 * calls. onMapReady then either marks the place passed in as extras at zoom 16, or shows a wide
 * view at zoom 4 with no marker. Map taps and the initial place both go through placeMarker, which
 * keeps a single marker, and the confirm button reads that marker's position.
 */
package com.syvetor.store.woorefahdaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.syvetor.store.woorefahdaro.R;

/**
 * The location picker: a tap on the map puts the one marker there, and confirming returns its
 * place as double extras "lat" and "lng" with RESULT_OK.
 */
public class ChooseLocationOnMapActivity extends BaseActivity implements OnMapReadyCallback {

    MapView mMapView;
    GoogleMap mMap;
    /**
     * Null until the first placeMarker call, which is what the confirm button checks.
     */
    Marker mMarker;

    /**
     * Opens the picker at lat/lng, or over Iran when they are null.
     */
    public static Intent newIntent(Context context, Double lat, Double lng) {
        Intent intent = new Intent(context, ChooseLocationOnMapActivity.class);
        // Both values are needed: if only one is given, no extras are put and the picker opens
        // without a marker.
        if (lat != null && lng != null) {
            intent.putExtra("lat", lat);
            intent.putExtra("lng", lng);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_location_on_map);
        mMapView = findViewById(R.id.mapView);
        // The MapView relies on being handed its host's lifecycle calls, which is why onResume,
        // onPause, onStop and onDestroy below forward them too.
        mMapView.onCreate(savedInstanceState);
        mMapView.getMapAsync(this);

        findViewById(R.id.confirmLocationBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This covers both a map that is not yet ready and one that was never tapped: a
                // toast is shown and the screen stays open with no result.
                if (mMarker == null) {
                    Toast.makeText(mActivity, R.string.choose_location_first, Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent()
                        .putExtra("lat", mMarker.getPosition().latitude)
                        .putExtra("lng", mMarker.getPosition().longitude));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Only "lat" is checked, since newIntent puts lat and lng together, so the 0.0 defaults
        // are then never used.
        if (getIntent().hasExtra("lat")) {
            LatLng latLng = new LatLng(getIntent().getDoubleExtra("lat", 0.0), getIntent().getDoubleExtra("lng", 0.0));
            placeMarker(latLng);
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));
        }
        else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.4279, 53.6880), 4));
        }
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                placeMarker(latLng);
            }
        });
    }

    private void placeMarker(LatLng latLng) {
        // Moving the existing marker rather than adding a new one keeps exactly one marker on the
        // map, and keeps mMarker the one the confirm button reads.
        if (mMarker != null) {
            mMarker.setPosition(latLng);
        }
        else {
            mMarker = mMap.addMarker(new MarkerOptions().position(latLng)
                    .title(getString(R.string.place_ordering_place))
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMapView.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
