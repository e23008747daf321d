/*
 * Robolectric tests of the address form. Each test opens it with open(), then checks its views and
 * the JSON that mServer holds for customer 7. They cover filling the form from the signed-in
 * customer, the shop's checkout-field and map settings, the province and city pickers,
 * required-field checks, saving, the failure and offline paths, the login gate, and map picking.
 * Tests that change the shop options or the stored customer do so before opening the form or
 * signing in, because the asserts expect the form to show those changes.
 */
package com.syvetor.store.woorefahdaro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.android.gms.maps.model.Marker;
import com.syvetor.store.woorefahdaro.R;
import com.syvetor.store.woorefahdaro.model.State;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CustomerAddressActivityTest extends ShopTestCase {

    private static CustomerAddressActivity open() {
        // setup() drives the activity through create, start and resume, and idling then runs the
        // work it posted to the main thread.
        CustomerAddressActivity activity = Robolectric.buildActivity(CustomerAddressActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void chooseProvince(CustomerAddressActivity activity, String id) {
        // getKeys lists province ids in the adapter's order, so indexOf turns an id such as "WAZ"
        // into its spinner position. The idle lets the selection's effects run before the test
        // checks them.
        activity.mStateSpinner.setSelection(activity.mIranStatesSpinnerAdapter.getKeys().indexOf(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ObjectNode savedShipping() {
        // Called anew at each use, so every assert reads customer 7 as mServer holds it at that
        // moment. Tests that put() into it before signing in expect the change to reach the form.
        return (ObjectNode) mServer.customer(7).get("shipping_address");
    }

    /** The shipped settings have the checkout-fields plugin on with an empty list: the defaults. */
    @Test
    public void opensTheFormFilledFromTheCustomerAndCloses() throws Exception {
        signIn();
        CustomerAddressActivity activity = open();
        assertEquals("مریم", activity.mFirstNameInput.getText().toString());
        assertEquals("احمدی", activity.mLastNameInput.getText().toString());
        assertEquals("کتاب‌سرای نو", activity.mCompanyInput.getText().toString());
        assertEquals("خیابان چهارباغ، کوچه ۱۲، پلاک ۳", activity.mAddressInput.getText().toString());
        assertEquals("طبقه دوم", activity.mAddress2Input.getText().toString());
        assertEquals("8715734561", activity.mPostCodeInput.getText().toString());
        assertEquals("کاشان", activity.mCityInput.getText().toString());
        assertEquals("09121234567", activity.mPhoneInput.getText().toString());
        assertEquals("maryam@example.com", activity.mEmailInput.getText().toString());
        // Company, email and the second address line are filled but stay hidden under the default
        // fields, while the form itself is shown.
        assertEquals(View.GONE, activity.mCompanyInputLayout.getVisibility());
        assertEquals(View.GONE, activity.mEmailInputLayout.getVisibility());
        assertEquals(View.GONE, activity.mAddress2InputLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.mCheckoutFormView.getVisibility());
        assertEquals("نام", activity.mFirstNameInputLayout.getHint().toString());
        // The inputs use the container's shared regular typeface, the very same instance.
        assertSame(mApp.getIranSansRegularTypeFace(), activity.mFirstNameInput.getTypeface());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkoutFieldSettingsSetLabelsVisibilityAndRequiredFlags() throws Exception {
        signIn();
        // Only four billing fields are listed, two of them required. The asserts below show that
        // the listed labels replace hints and headings, and that unlisted fields such as last name
        // and postcode are hidden.
        shopOptions("{\"custom_checkout_fields\": {\"billing\": ["
                + "{\"name\": \"billing_first_name\", \"label\": \"نام کوچک\", \"visible\": true, \"required\": true},"
                + "{\"name\": \"billing_company\", \"label\": \"شرکت\", \"visible\": true, \"required\": true},"
                + "{\"name\": \"billing_state\", \"label\": \"استان محل\", \"visible\": true},"
                + "{\"name\": \"billing_city\", \"label\": \"شهر محل\", \"visible\": true}]}}");
        CustomerAddressActivity activity = open();
        assertEquals("نام کوچک", activity.mFirstNameInputLayout.getHint().toString());
        assertEquals("استان محل", ((TextView) activity.findViewById(R.id.stateLabel)).getText().toString());
        assertEquals("شهر محل", ((TextView) activity.findViewById(R.id.citiesSpinnerLabel)).getText().toString());
        assertEquals(View.VISIBLE, activity.mCompanyInputLayout.getVisibility());
        assertEquals(View.GONE, activity.mLastNameInputLayout.getVisibility());
        assertEquals(View.GONE, activity.mPostCodeInputLayout.getVisibility());
        activity.mCompanyInput.setText("");
        activity.mBtnNext.performClick();
        // The required error is the field's label followed by the same phrase as the postcode
        // error, so the setting made the company field required.
        assertEquals("شرکت الزامی است", activity.mCompanyInputLayout.getError().toString());

        // With the plugin off, the listed fields are ignored and the default label and the last
        // name come back.
        shopOptions("{\"has_edit_checkout_fields_plugin\": false}");
        activity = open();
        assertEquals("نام", activity.mFirstNameInputLayout.getHint().toString());
        assertEquals(View.VISIBLE, activity.mLastNameInputLayout.getVisibility());
    }

    @Test
    public void provinceChoosesBetweenTheCitySpinnerAndTheTypedCity() throws Exception {
        signIn();
        CustomerAddressActivity activity = open();
        // The saved province ESF has a city list, so the city spinner replaces the typed city and
        // selects the saved city.
        assertEquals("ESF", ((State) activity.mStateSpinner.getSelectedItem()).getId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.citiesSpinnerContainer).getVisibility());
        assertEquals(View.GONE, activity.mCityInputLayout.getVisibility());
        assertEquals("کاشان", activity.mCitiesSpinner.getSelectedItem());

        // WAZ has no city list, so the typed city field is shown, and its text is what gets saved
        // along with the province id.
        chooseProvince(activity, "WAZ");
        assertEquals(View.GONE, activity.findViewById(R.id.citiesSpinnerContainer).getVisibility());
        activity.mCityInput.setText("ارومیه");
        activity.mBtnNext.performClick();
        // The save finishes asynchronously, so the test waits for the form to finish before
        // reading the server's record.
        await(activity::isFinishing);
        assertEquals("WAZ", savedShipping().get("state").asText());
        assertEquals("ارومیه", savedShipping().get("city").asText());
    }

    @Test
    public void aSavedCityMissingFromTheListSelectsTheFirstCity() throws Exception {
        // A city missing from the saved province's list makes the spinner fall back to the first
        // entry of that list.
        savedShipping().put("city", "نطنز");
        signIn();
        assertEquals("اصفهان", open().mCitiesSpinner.getSelectedItem());
    }

    @Test
    public void nextMarksTheFirstEmptyRequiredFieldAndSendsNothing() throws Exception {
        signIn();
        CustomerAddressActivity activity = open();
        activity.mPostCodeInput.setText("");
        activity.mAddressInput.setText("");
        // Both fields are empty but only the postcode gets the error and focus. Checking therefore
        // stops at the first empty required field, and the postcode comes before the address line.
        activity.mBtnNext.performClick();
        assertEquals("کد پستی الزامی است", activity.mPostCodeInputLayout.getError().toString());
        assertTrue(activity.mPostCodeInput.isFocused());
        assertNull(activity.mAddressInputLayout.getError());

        activity.mPostCodeInput.setText("8715734561");
        chooseProvince(activity, "WAZ");
        activity.mCityInput.setText("");
        activity.mBtnNext.performClick();
        assertNull(activity.mPostCodeInputLayout.getError());
        assertEquals(activity.getString(R.string.city_is_required), activity.mCityInputLayout.getError().toString());
        assertEquals(View.VISIBLE, activity.mCheckoutFormView.getVisibility());
        // The form stays shown and the server still has the old city, so nothing was sent.
        assertEquals("کاشان", savedShipping().get("city").asText());
    }

    @Test
    public void nextSavesTheAddressOnTheShopKeepsItAndCloses() throws Exception {
        signIn();
        CustomerAddressActivity activity = open();
        activity.mAddressInput.setText("خیابان امام، پلاک ۵");
        activity.mBtnNext.performClick();
        // The form hides right after the click, before the save completes.
        assertEquals(View.GONE, activity.mCheckoutFormView.getVisibility());
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonNode saved = mServer.customer(7);
        // The billing address is saved identical to the shipping address.
        assertEquals(saved.get("shipping_address"), saved.get("billing_address"));
        // The country comes out as IR, and the state and city come from the two spinners'
        // selections: ESF and the saved city.
        assertEquals("IR", savedShipping().get("country").asText());
        assertEquals("ESF", savedShipping().get("state").asText());
        assertEquals("کاشان", savedShipping().get("city").asText());
        assertEquals("مریم", savedShipping().get("first_name").asText());
        assertEquals("خیابان امام، پلاک ۵", savedShipping().get("address1").asText());
        // The saved address also reaches the session JSON, and the container's cached customer is
        // the form's own instance.
        assertTrue(mApp.getUserSession().getCustomerJson().contains("خیابان امام، پلاک ۵"));
        assertSame(activity.mCustomer, mApp.getCustomer());
    }

    @Test
    public void aServerErrorOrNoNetworkBringsTheFormBack() throws Exception {
        // The record's id is set to 99 before signing in, and with it the save fails: the form and
        // the next button come back and the progress bar hides.
        mServer.customer(7).put("id", 99);
        signIn();
        CustomerAddressActivity activity = open();
        activity.mBtnNext.performClick();
        await(() -> activity.mCheckoutFormView.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, activity.mBtnNext.getVisibility());
        assertEquals(View.GONE, activity.mCheckoutProgress.getVisibility());

        // With no active network, the form stays visible and does not finish.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.mBtnNext.performClick();
        assertEquals(View.VISIBLE, activity.mCheckoutFormView.getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void withNobodySignedInTheLoginScreenGatesTheForm() throws Exception {
        CustomerAddressActivity activity = open();
        // With nobody signed in, the form starts the login screen for a result, and a cancelled
        // result finishes the form.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());

        CustomerAddressActivity signedIn = open();
        login = shadowOf(signedIn).getNextStartedActivityForResult().intent;
        // The real login screen, run with the intent the form started, signs in against mServer
        // and returns RESULT_OK.
        LoginRegisterActivity loginActivity = Robolectric.buildActivity(LoginRegisterActivity.class, login).setup().get();
        loginActivity.mUsernameInput.setText("maryam");
        loginActivity.mPasswordInput.setText("golestan-1402");
        loginActivity.mBtnLogin.performClick();
        await(loginActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(loginActivity).getResultCode());

        // Feeding that result back fills the form from the customer who is now signed in, and the
        // form then saves like any other.
        shadowOf(signedIn).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals("احمدی", signedIn.mLastNameInput.getText().toString());
        signedIn.mAddressInput.setText("میدان نقش جهان");
        signedIn.mBtnNext.performClick();
        await(signedIn::isFinishing);
        assertEquals("میدان نقش جهان", savedShipping().get("address1").asText());
    }

    @Test
    public void aPickedPlaceShowsOnTheMapAndIsSavedWithTheAddress() throws Exception {
        savedShipping().put("address2", "طبقه دوم\nhttps://www.google.com/maps?q=loc:1.5,2.5&z=16");
        signIn();
        CustomerAddressActivity activity = open();
        assertEquals(View.VISIBLE, activity.mChooseLocationBtn.getVisibility());
        // Even with a map link in the second address line, the form opens with the map hidden at
        // zoom 4, and the first picker starts with no extras.
        assertEquals(View.GONE, activity.mMapView.getVisibility());
        assertEquals(4f, activity.mMap.getCameraPosition().zoom, 0);

        activity.mChooseLocationBtn.performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertFalse(picker.hasExtra("lat"));
        // A picked place shows the map at zoom 16, centred on it. A second pick moves the same
        // marker.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", 35.7).putExtra("lng", 51.4));
        Marker marker = activity.mCurrLocationMarker;
        assertEquals(View.VISIBLE, activity.mMapView.getVisibility());
        assertEquals(16f, activity.mMap.getCameraPosition().zoom, 0);
        assertEquals(35.7, activity.mMap.getCameraPosition().target.latitude, 0);
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("lat", 36.3).putExtra("lng", 59.6));
        assertSame(marker, activity.mCurrLocationMarker);
        assertEquals(59.6, marker.getPosition().longitude, 0);

        // A tap on the shown map reopens the picker at the marker's place, which is 36.3 here.
        tap(activity.mMapView, 10, 10);
        assertEquals(36.3, shadowOf(activity).getNextStartedActivityForResult().intent.getDoubleExtra("lat", 0), 0);
        activity.mBtnNext.performClick();
        await(activity::isFinishing);
        assertEquals(36.3, savedShipping().get("lat").asDouble(), 0);
        assertEquals(59.6, savedShipping().get("lng").asDouble(), 0);
        // Saving writes lat and lng, and rewrites the link in the second address line to the new
        // coordinates while keeping its first line.
        assertEquals("طبقه دوم\nhttps://www.google.com/maps?q=loc:36.3,59.6&z=16", savedShipping().get("address2").asText());
    }

    /** A result that comes after onCreate and before the map is handed over, as after a recreation. */
    @Test
    public void aPlacePickedBeforeTheMapIsReadyGetsItsMarkerOnceItIs() throws Exception {
        signIn();
        ActivityController<CustomerAddressActivity> controller = Robolectric.buildActivity(CustomerAddressActivity.class);
        CustomerAddressActivity activity = controller.get();
        // Posting the result, rather than calling it directly, delays it until the looper idles
        // during setup, after onCreate has run. The asserts then expect the marker and zoom 16 to
        // be applied once the map arrives.
        new Handler(Looper.getMainLooper()).post(() -> activity.onActivityResult(CustomerAddressActivity.CHOOSE_LOCATION_RC,
                Activity.RESULT_OK, new Intent().putExtra("lat", 35.7).putExtra("lng", 51.4)));
        controller.setup();
        assertEquals(51.4, activity.mCurrLocationMarker.getPosition().longitude, 0);
        assertEquals(16f, activity.mMap.getCameraPosition().zoom, 0);
    }

    @Test
    public void theMapIsHiddenWithoutTheShippingOnMapPlugin() throws Exception {
        // With the map plugin off, the place button and the map container are both gone.
        shopOptions("{\"has_get_shipping_on_map_plugin\": false}");
        signIn();
        CustomerAddressActivity activity = open();
        assertEquals(View.GONE, activity.mChooseLocationBtn.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mapContainer).getVisibility());
    }
}
