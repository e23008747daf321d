/*
 * Robolectric tests that open the picker through newIntent and let the main looper finish its
 * queued work. They then read the activity's map and marker fields directly and click its confirm
 * button.
 */
package com.syvetor.store.woorefahdaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.maps.model.Marker;
import com.syvetor.store.woorefahdaro.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChooseLocationOnMapActivityTest extends ShopTestCase {

    private ChooseLocationOnMapActivity open(Double lat, Double lng) {
        ChooseLocationOnMapActivity picker = Robolectric.buildActivity(ChooseLocationOnMapActivity.class,
                ChooseLocationOnMapActivity.newIntent(mApp, lat, lng)).setup().get();
        // Idling runs the work posted to the main thread, so the map has been handed over before
        // the tests read mMap.
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void aTapMovesTheMarkerAndConfirmReturnsItsPlace() {
        ChooseLocationOnMapActivity picker = open(35.7, 51.4);
        Marker marker = picker.mMarker;
        assertEquals(16f, picker.mMap.getCameraPosition().zoom, 0);
        // 256 pixels east of the centre, at zoom 16, is 360 / 2^16 degrees east.
        tap(picker.mMapView, picker.mMapView.getWidth() / 2f + 256, picker.mMapView.getHeight() / 2f);
        // The same object shows that the tap moved the marker instead of adding a new one.
        assertSame(marker, picker.mMarker);
        picker.findViewById(R.id.confirmLocationBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(35.7, shadowOf(picker).getResultIntent().getDoubleExtra("lat", 0), 1e-9);
        // At zoom 16 the world is 256 × 2^16 pixels wide, so 256 pixels is 360 / 65536 ≈ 0.00549
        // degrees of longitude. The tap is on the centre row, so the latitude stays 35.7.
        assertEquals(51.4 + 360 / 65536.0, shadowOf(picker).getResultIntent().getDoubleExtra("lng", 0), 1e-9);
    }

    @Test
    public void withNoPlaceItOpensOverIranAndConfirmSaysSo() {
        ChooseLocationOnMapActivity picker = open(null, null);
        assertEquals(4f, picker.mMap.getCameraPosition().zoom, 0);
        assertNull(picker.mMarker);
        picker.findViewById(R.id.confirmLocationBtn).performClick();
        assertEquals(picker.getString(R.string.choose_location_first), ShadowToast.getTextOfLatestToast());
        // Without a marker the toast appears and the picker stays open.
        assertFalse(picker.isFinishing());
    }
}
