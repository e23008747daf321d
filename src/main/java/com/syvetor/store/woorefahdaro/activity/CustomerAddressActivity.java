/*
 * Collects the customer's checkout address, saves it locally and sends it to the shop server.
 * onCreate binds each input and its layout, and sets each field's label, visibility and required
 * flag from built-in defaults or, when the edit-checkout-fields plugin is on, from the shop's
 * "billing" field list. It then fills the form through fillForm. The Next button checks the fields
 * in a fixed order and builds one CustomerAddress, used as both shipping and billing address. It
 * stores the customer in the session and the container, posts it to the customer update endpoint,
 * and closes with RESULT_OK on success. onResume sends a signed-out user to login, and
 * onActivityResult either refills the form after login or takes a location picked in
 * ChooseLocationOnMapActivity, shown as one marker on the embedded MapView and added to address2
 * as a map link.
 */
package com.syvetor.store.woorefahdaro.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvetor.store.woorefahdaro.R;
import com.syvetor.store.woorefahdaro.UserSession;
import com.syvetor.store.woorefahdaro.adapter.IranStatesSpinnerAdapter;
import com.syvetor.store.woorefahdaro.interfaces.NetworkListeners;
import com.syvetor.store.woorefahdaro.model.CartLineItem;
import com.syvetor.store.woorefahdaro.model.CheckoutField;
import com.syvetor.store.woorefahdaro.model.Customer;
import com.syvetor.store.woorefahdaro.model.CustomerAddress;
import com.syvetor.store.woorefahdaro.model.State;
import com.syvetor.store.woorefahdaro.utils.HttpUrlBuilder;
import com.syvetor.store.woorefahdaro.utils.NetworkRequests;
import com.syvetor.store.woorefahdaro.utils.ProgressBarHelper;
import com.syvetor.store.woorefahdaro.utils.TouchEffect;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate can hand the map to onMapReady.
 * The map may arrive before or after a location is picked, so onMapReady and onActivityResult can
 * each place the marker.
 */
public class CustomerAddressActivity extends BaseActivity implements OnMapReadyCallback {

    public static final String TAG = "CustomerAddressActivity";

    /**
     * Request code for the login screen started from onResume. onActivityResult finishes this
     * screen for any result other than RESULT_OK and refills the form on RESULT_OK.
     */
    public static final int LOGIN_REQUEST_CODE = 1;
    /**
     * Request code shared by the choose-location button and by map clicks. Only a RESULT_OK reply
     * that carries an Intent updates mCustomerLatLng and the marker.
     */
    public static final int CHOOSE_LOCATION_RC = 99;

    /**
     * A single static TouchEffect, shared by every instance of this activity and set as the Next
     * button's touch listener.
     */
    public static final TouchEffect TOUCH = new TouchEffect();

    /**
     * Form container, hidden together with the Next button while the update request runs and shown
     * again when the request fails or the device is offline.
     */
    View mCheckoutFormView;
    ProgressBar mCheckoutProgress;

    EditText mFirstNameInput;
    EditText mLastNameInput;
    EditText mPhoneInput;
    EditText mEmailInput;
    EditText mCompanyInput;
    EditText mCityInput;
    EditText mPostCodeInput;
    EditText mAddressInput;
    EditText mAddress2Input;

    TextInputLayout mFirstNameInputLayout;
    TextInputLayout mLastNameInputLayout;
    TextInputLayout mPhoneInputLayout;
    TextInputLayout mEmailInputLayout;
    TextInputLayout mCompanyInputLayout;
    TextInputLayout mCityInputLayout;
    TextInputLayout mPostCodeInputLayout;
    TextInputLayout mAddressInputLayout;
    TextInputLayout mAddress2InputLayout;

    /**
     * For each field, the Visible flag hides its layout in onCreate and, together with the
     * Required flag, decides whether Next checks it for emptiness. The Label becomes the hint and
     * the start of the field's error message.
     */
    boolean mFirstNameIsVisible;
    boolean mFirstNameIsRequired;
    String mFirstNameLabel;
    boolean mLastNameIsVisible;
    boolean mLastNameIsRequired;
    String mLastNameLabel;
    boolean mPhoneIsVisible;
    boolean mPhoneIsRequired;
    String mPhoneLabel;
    boolean mEmailIsVisible;
    boolean mEmailIsRequired;
    String mEmailLabel;
    boolean mCompanyIsVisible;
    boolean mCompanyIsRequired;
    String mCompanyLabel;
    boolean mCityIsVisible;
    boolean mCityIsRequired;
    String mCityLabel;
    boolean mPostCodeIsVisible;
    boolean mPostCodeIsRequired;
    String mPostCodeLabel;
    boolean mAddressIsVisible;
    boolean mAddressIsRequired;
    String mAddressLabel;
    boolean mAddress2IsVisible;
    boolean mAddress2IsRequired;
    String mAddress2Label;

    View mBtnNext;

    /**
     * Replaced in onCreate by the container's state list. The state spinner listener indexes it by
     * spinner position to find that state's cities.
     */
    List<State> mStates = new ArrayList<>();
    Spinner mStateSpinner;

    /**
     * Shown in place of the free-text city input whenever the selected state has a non-empty city
     * list.
     */
    Spinner mCitiesSpinner;


    IranStatesSpinnerAdapter mIranStatesSpinnerAdapter;
    /**
     * Its list is cleared and refilled in place each time a state with cities is selected.
     */
    CitiesAdapter mCitiesAdapter;

    /**
     * Set by fillForm from the container. Next writes the new address into it and sends it.
     */
    Customer mCustomer;
    /**
     * The state has a visibility flag and a label but no required flag, because Next always takes
     * its value from the spinner.
     */
    boolean mStateIsVisible;
    String mStateLabel;
    List<CartLineItem> mLineItems;
    UserSession mUserSession;

    AppCompatButton mChooseLocationBtn;
    MapView mMapView;
    GoogleMap mMap;
    /**
     * The last location returned by the picker, or null until the first pick. It opens the picker
     * at that point, and Next adds it to address2 as a map link.
     */
    LatLng mCustomerLatLng;
    /**
     * The single marker on the map, created on first use and moved after that. Next sends its
     * position as the address latitude and longitude.
     */
    Marker mCurrLocationMarker;

    public Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those calls return null.
        setContentView(R.layout.activity_checkout);
        mStates = mAppContainer.getStates();
        mUserSession = mAppContainer.getUserSession();

        // Every field first gets built-in defaults. First name, last name, phone, city, postcode
        // and address are visible and required, while company, email and address2 are hidden and
        // optional.
        mFirstNameInput = findViewById(R.id.firstNameInput);
        mFirstNameInputLayout = findViewById(R.id.firstNameInputLayout);
        mFirstNameIsVisible = true;
        mFirstNameIsRequired = true;
        mFirstNameLabel = getString(R.string.name);

        mLastNameInput = findViewById(R.id.lastNameInput);
        mLastNameInputLayout = findViewById(R.id.lastNameInputLayout);
        mLastNameIsVisible = true;
        mLastNameIsRequired = true;
        mLastNameLabel = getString(R.string.last_name);

        mPhoneInput = findViewById(R.id.phoneInput);
        mPhoneInputLayout = findViewById(R.id.phoneInputLayout);
        mPhoneIsVisible = true;
        mPhoneIsRequired = true;
        mPhoneLabel = getString(R.string.cell_phone);

        mCompanyInput = findViewById(R.id.companyInput);
        mCompanyInputLayout = findViewById(R.id.companyInputLayout);
        mCompanyIsVisible = false;
        mCompanyIsRequired = false;
        mCompanyLabel = getString(R.string.company_name);

        mEmailInput = findViewById(R.id.emailInput);
        mEmailInputLayout = findViewById(R.id.emailInputLayout);
        mEmailIsVisible = false;
        mEmailIsRequired = false;
        mEmailLabel = getString(R.string.email);

        mStateSpinner = findViewById(R.id.state_spinner);
        mStateIsVisible = true;
        mStateLabel = getString(R.string.region_state);

        mCitiesSpinner = findViewById(R.id.citiesSpinner);

        mCityInput = findViewById(R.id.cityInput);
        mCityInputLayout = findViewById(R.id.cityInputLayout);
        mCityIsVisible = true;
        mCityIsRequired = true;
        mCityLabel = getString(R.string.city);

        mPostCodeInput = findViewById(R.id.postCodeInput);
        mPostCodeInputLayout = findViewById(R.id.postCodeInputLayout);
        mPostCodeIsVisible = true;
        mPostCodeIsRequired = true;
        mPostCodeLabel = getString(R.string.postal_code);

        mAddressInput = findViewById(R.id.addressInput);
        mAddressInputLayout = findViewById(R.id.addressInputLayout);
        mAddressIsVisible = true;
        mAddressIsRequired = true;
        mAddressLabel = getString(R.string.address);

        mAddress2Input = findViewById(R.id.address2Input);
        mAddress2InputLayout = findViewById(R.id.address2InputLayout);
        mAddress2IsVisible = false;
        mAddress2IsRequired = false;
        mAddress2Label = getString(R.string.address_continue);

        // The shop's field list replaces the defaults only when shop options exist, the plugin
        // flag is on and a "billing" entry exists. Then every field starts hidden and optional,
        // and only the fields named in the list come back, each with that entry's label,
        // visibility and required flag. Example: a list holding only billing_phone (visible,
        // required) and billing_city (visible, not required) shows just phone and city, and Next
        // checks only phone.
        if (mShopOptionsV2 != null) {
            if (mAppContainer.isHasEditCheckoutFieldsPlugin() && mShopOptionsV2.getCustomCheckoutFields() != null && mShopOptionsV2.getCustomCheckoutFields().containsKey("billing")) {
                List<CheckoutField> checkoutFields = mShopOptionsV2.getCustomCheckoutFields().get("billing");
                // An empty list leaves all the defaults set above unchanged.
                if (checkoutFields.size() > 0) {
                    mFirstNameIsVisible = false;
                    mFirstNameIsRequired = false;
                    mLastNameIsVisible = false;
                    mLastNameIsRequired = false;
                    mPhoneIsVisible = false;
                    mPhoneIsRequired = false;
                    mEmailIsVisible = false;
                    mEmailIsRequired = false;
                    mCompanyIsVisible = false;
                    mCompanyIsRequired = false;
                    mAddressIsVisible = false;
                    mAddressIsRequired = false;
                    mAddress2IsVisible = false;
                    mAddress2IsRequired = false;
                    mCityIsVisible = false;
                    mCityIsRequired = false;

                    mStateIsVisible = false;

                    mPostCodeIsVisible = false;
                    mPostCodeIsRequired = false;

                    // Names that match no case are ignored. If a name appears twice, the later
                    // entry wins, because it overwrites the same fields.
                    for (CheckoutField field : checkoutFields) {
                        switch (field.getName()) {
                            case "billing_first_name":
                                mFirstNameLabel = field.getLabel();
                                mFirstNameIsVisible = field.isVisible();
                                mFirstNameIsRequired = field.isRequired();
                                break;

                            case "billing_last_name":
                                mLastNameLabel = field.getLabel();
                                mLastNameIsVisible = field.isVisible();
                                mLastNameIsRequired = field.isRequired();
                                break;

                            case "billing_phone":
                                mPhoneLabel = field.getLabel();
                                mPhoneIsVisible = field.isVisible();
                                mPhoneIsRequired = field.isRequired();
                                break;

                            case "billing_email":
                                mEmailLabel = field.getLabel();
                                mEmailIsVisible = field.isVisible();
                                mEmailIsRequired = field.isRequired();
                                break;

                            case "billing_company":
                                mCompanyLabel = field.getLabel();
                                mCompanyIsVisible = field.isVisible();
                                mCompanyIsRequired = field.isRequired();
                                break;

                            case "billing_address_1":
                                mAddressLabel = field.getLabel();
                                mAddressIsVisible = field.isVisible();
                                mAddressIsRequired = field.isRequired();
                                break;

                            case "billing_address_2":
                                mAddress2Label = field.getLabel();
                                mAddress2IsVisible = field.isVisible();
                                mAddress2IsRequired = field.isRequired();
                                break;

                            case "billing_city":
                                mCityLabel = field.getLabel();
                                mCityIsVisible = field.isVisible();
                                mCityIsRequired = field.isRequired();
                                break;

                            // The state entry sets only the label and visibility, since the state
                            // spinner has no required check.
                            case "billing_state":
                                mStateLabel = field.getLabel();
                                mStateIsVisible = field.isVisible();
                                break;

                            case "billing_postcode":
                                mPostCodeLabel = field.getLabel();
                                mPostCodeIsVisible = field.isVisible();
                                mPostCodeIsRequired = field.isRequired();
                                break;
                        }
                    }
                }
            }
        }

        // This step only hides fields; fields left visible keep whatever visibility the layout
        // gives them. Hiding the city also hides the cities spinner container, and hiding the
        // state hides its whole container.
        if (!mFirstNameIsVisible) {
            mFirstNameInputLayout.setVisibility(View.GONE);
        }
        if (!mLastNameIsVisible) {
            mLastNameInputLayout.setVisibility(View.GONE);
        }
        if (!mPhoneIsVisible) {
            mPhoneInputLayout.setVisibility(View.GONE);
        }
        if (!mEmailIsVisible) {
            mEmailInputLayout.setVisibility(View.GONE);
        }
        if (!mCompanyIsVisible) {
            mCompanyInputLayout.setVisibility(View.GONE);
        }
        if (!mAddressIsVisible) {
            mAddressInputLayout.setVisibility(View.GONE);
        }
        if (!mAddress2IsVisible) {
            mAddress2InputLayout.setVisibility(View.GONE);
        }
        if (!mCityIsVisible) {
            mCityInputLayout.setVisibility(View.GONE);
            findViewById(R.id.citiesSpinnerContainer).setVisibility(View.GONE);
        }
        if (!mStateIsVisible) {
            findViewById(R.id.stateContainer).setVisibility(View.GONE);
        }
        if (!mPostCodeIsVisible) {
            mPostCodeInputLayout.setVisibility(View.GONE);
        }

        // Hints are set on all fields, hidden or not. The city label also goes on the cities
        // spinner label and the state label on the state container label, so both ways of entering
        // a city show the same text.
        mFirstNameInputLayout.setHint(mFirstNameLabel);
        mLastNameInputLayout.setHint(mLastNameLabel);
        mPhoneInputLayout.setHint(mPhoneLabel);
        mEmailInputLayout.setHint(mEmailLabel);
        mCompanyInputLayout.setHint(mCompanyLabel);
        mAddressInputLayout.setHint(mAddressLabel);
        mAddress2InputLayout.setHint(mAddress2Label);
        ((TextView)findViewById(R.id.citiesSpinnerLabel)).setText(mCityLabel);
        mCityInputLayout.setHint(mCityLabel);
        mPostCodeInputLayout.setHint(mPostCodeLabel);
        ((TextView)findViewById(R.id.stateLabel)).setText(mStateLabel);

        mBtnNext = findViewById(R.id.btn_next);

        // The toolbar shows a close icon as its up button, and onOptionsItemSelected finishes the
        // activity when it is pressed.
        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The IranSans regular typeface goes on the layouts and inputs only when mDefaultLang is
        // "fa". Any other language keeps the layout's own font.
        if (mDefaultLang.equals("fa")) {
            mFirstNameInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mLastNameInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mPhoneInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mEmailInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mCompanyInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mCityInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mPostCodeInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mAddressInputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mAddress2InputLayout.setTypeface(mAppContainer.getIranSansRegularTypeFace());

            mFirstNameInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mLastNameInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mPhoneInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mEmailInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mCompanyInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mCityInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mPostCodeInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mAddressInput.setTypeface(mAppContainer.getIranSansRegularTypeFace());
            mAddress2Input.setTypeface(mAppContainer.getIranSansRegularTypeFace());
        }

        mBtnNext.setOnTouchListener(TOUCH);

        // The state adapter must exist before fillForm runs, because fillForm reads its keys to
        // find the saved state's position.
        mIranStatesSpinnerAdapter = new IranStatesSpinnerAdapter(this);
        mStateSpinner.setAdapter(mIranStatesSpinnerAdapter);

        // The cities adapter starts with an empty list, which the state listener fills.
        mCitiesAdapter = new CitiesAdapter(new ArrayList<String>());
        mCitiesSpinner.setAdapter(mCitiesAdapter);

        mStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // A state with a non-empty city list replaces the free-text city input with the
                // cities spinner, refilled from that state's cities. A state whose list is null or
                // empty shows the text input instead.
                if (mStates.get(position).getCities() != null && mStates.get(position).getCities().size() > 0) {
                    findViewById(R.id.citiesSpinnerContainer).setVisibility(View.VISIBLE);
                    mCityInputLayout.setVisibility(View.GONE);
                    // The adapter's own list is changed in place and then notified, so the spinner
                    // keeps the same adapter.
                    mCitiesAdapter.getCities().clear();
                    mCitiesAdapter.getCities().addAll(mStates.get(position).getCities());
                    mCitiesAdapter.notifyDataSetChanged();

                    // mCustomer is assigned by fillForm, later in onCreate. This relies on spinner
                    // selection callbacks being delivered after onCreate returns.
                    CustomerAddress customerAddress = mCustomer.getShippingAddress();
                    // The saved city is matched by exact string equality against the state's list.
                    // Example: with cities [A, B, C] and saved city "B", the loop stops at i = 1
                    // and selects B; with saved city "D", i reaches 3, falls back to 0 and A is
                    // selected.
                    if (findViewById(R.id.citiesSpinnerContainer).getVisibility() == View.VISIBLE && customerAddress != null && customerAddress.getCity() != null) {
                        int i = 0;
                        for (; i < mStates.get(position).getCities().size() && !mStates.get(position).getCities().get(i).equals(customerAddress.getCity()); i++) {
                            ;
                        }
                        // Fall back to the first city when the saved city is not in the list
                        if (i >= mStates.get(position).getCities().size()) {
                            i = 0;
                        }
                        if (i < mStates.get(position).getCities().size()) {
                            mCitiesSpinner.setSelection(i);
                        }
                    }
                }
                else {
                    // With no cities for the state, the city value comes from the text input,
                    // which Next checks when required.
                    findViewById(R.id.citiesSpinnerContainer).setVisibility(View.GONE);
                    mCityInputLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The progress bar is tinted with the main color only when the layout contains it.
        mCheckoutProgress = findViewById(R.id.checkout_progress);
        if (mCheckoutProgress != null) {
            ProgressBarHelper.applyMainColorToProgressBar(this, mCheckoutProgress);
        }

        mCheckoutFormView = findViewById(R.id.checkout_form);

        // Next checks the fields and, when they pass, saves the customer and sends the update.
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Errors from the previous attempt are cleared first, so each click leaves at most
                // one field showing an error.
                resetErrors();
                // Checks run in a fixed order and stop at the first field that is visible,
                // required and empty; that field gets the error and the focus. Nothing is saved or
                // sent until all checks pass. TextUtils.isEmpty is true only for null or
                // zero-length text, so a field holding only spaces passes.
                if (mFirstNameIsVisible && mFirstNameIsRequired && TextUtils.isEmpty(mFirstNameInput.getText())) {
                    mFirstNameInputLayout.setError(mFirstNameLabel + " " + getString(R.string.is_required));
                    mFirstNameInput.requestFocus();
                }
                else if (mLastNameIsVisible && mLastNameIsRequired && TextUtils.isEmpty(mLastNameInput.getText())) {
                    mLastNameInputLayout.setError(mLastNameLabel + " " + getString(R.string.is_required));
                    mLastNameInput.requestFocus();
                }
                else if (mPhoneIsVisible && mPhoneIsRequired && TextUtils.isEmpty(mPhoneInput.getText())) {
                    mPhoneInputLayout.setError(mPhoneLabel + " " + getString(R.string.is_required));
                    mPhoneInput.requestFocus();
                }
                else if (mEmailIsVisible && mEmailIsRequired && TextUtils.isEmpty(mEmailInput.getText())) {
                    mEmailInputLayout.setError(mEmailLabel + " " + getString(R.string.is_required));
                    mEmailInput.requestFocus();
                }
                else if (mCompanyIsVisible && mCompanyIsRequired && TextUtils.isEmpty(mCompanyInput.getText())) {
                    mCompanyInputLayout.setError(mCompanyLabel + " " + getString(R.string.is_required));
                    mCompanyInput.requestFocus();
                }
                else if (mCityIsVisible && mCityInputLayout.getVisibility() == View.VISIBLE && mCityIsRequired && TextUtils.isEmpty(mCityInput.getText())) {
                    mCityInputLayout.setError(getString(R.string.city_is_required));
                    mCityInput.requestFocus();
                }
                else if (mPostCodeIsVisible && mPostCodeIsRequired && TextUtils.isEmpty(mPostCodeInput.getText())) {
                    mPostCodeInputLayout.setError(mPostCodeLabel + " " + getString(R.string.is_required));
                    mPostCodeInput.requestFocus();
                }
                else if (mAddressIsVisible && mAddressIsRequired && TextUtils.isEmpty(mAddressInput.getText())) {
                    mAddressInputLayout.setError(mAddressLabel + " " + getString(R.string.is_required));
                    mAddressInput.requestFocus();
                }
                else if (mAddress2IsVisible && mAddress2IsRequired && TextUtils.isEmpty(mAddress2Input.getText())) {
                    mAddress2InputLayout.setError(mAddress2Label + " " + getString(R.string.is_required));
                    mAddress2Input.requestFocus();
                }
                else {
                    // The address takes the text of every input, hidden fields included, whose
                    // text may have been set by fillForm. The country is always set to "IR".
                    CustomerAddress customerAddress = new CustomerAddress();
                    customerAddress.setCountry("IR");
                    customerAddress.setFirstName(mFirstNameInput.getText().toString());
                    customerAddress.setLastName(mLastNameInput.getText().toString());
                    customerAddress.setPhone(mPhoneInput.getText().toString());
                    customerAddress.setEmail(mEmailInput.getText().toString());
                    customerAddress.setCompany(mCompanyInput.getText().toString());

                    // The state id comes from the State selected in the spinner. When nothing is
                    // selected, the fixed value "TH" is used.
                    State state = (State) mStateSpinner.getSelectedItem();
                    if (state != null) {
                        customerAddress.setState(state.getId());
                    } else {
                        customerAddress.setState("TH");
                    }

                    // The city comes from the spinner while its container is visible, or an empty
                    // string if nothing is selected there. Otherwise it comes from the text input.
                    if (findViewById(R.id.citiesSpinnerContainer).getVisibility() == View.VISIBLE) {
                        if (mCitiesSpinner.getSelectedItem() != null) {
                            customerAddress.setCity((String) mCitiesSpinner.getSelectedItem());
                        } else {
                            customerAddress.setCity("");
                        }
                    } else {
                        customerAddress.setCity(mCityInput.getText().toString());
                    }

                    customerAddress.setPostcode(mPostCodeInput.getText().toString());
                    customerAddress.setAddress1(mAddressInput.getText().toString());
                    customerAddress.setAddress2(mAddress2Input.getText().toString());

                    // Coordinates are set only when a marker exists, which needs both a ready map
                    // and a picked location.
                    if (mCurrLocationMarker != null) {
                        customerAddress.setLat(mCurrLocationMarker.getPosition().latitude);
                        customerAddress.setLng(mCurrLocationMarker.getPosition().longitude);
                    }
                    // Example: an address2 of "Unit 4" followed by an earlier map link is cut back
                    // to "Unit 4", and the new link is added on a new line. Everything from the
                    // first old link onward is removed. An empty address2 still gets the line
                    // break before the link.
                    if (mCustomerLatLng != null) {
                        // Replace any earlier map link in address2 with the chosen location
                        String locationUrl = "https://www.google.com/maps?q=loc:" + mCustomerLatLng.latitude + "," + mCustomerLatLng.longitude + "&z=16";
                        Log.d(TAG, "locationUrl: " + locationUrl);
                        String address2 = customerAddress.getAddress2();
                        if (address2 != null) {
                            int startIndex = address2.indexOf("https://www.google.com/maps?q=loc:");
                            if (startIndex != -1) {
                                address2 = address2.substring(0, startIndex).trim();
                            }
                            address2 += "\n" + locationUrl;
                            customerAddress.setAddress2(address2);
                        }
                        else {
                            customerAddress.setAddress2(locationUrl);
                        }
                    }

                    // Shipping and billing are both set to the same address object built above.
                    mCustomer.setShippingAddress(customerAddress);
                    mCustomer.setBillingAddress(customerAddress);
                    // If serialization fails here, the error is only logged; the container update
                    // and the network request below still run.
                    try {
                        mUserSession.setCustomerJson(new JSONObject(mObjectMapper.writeValueAsString(mCustomer)));
                    }
                    catch (JSONException | JsonProcessingException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                    mAppContainer.setCustomer(mCustomer);
                    Log.d(TAG, "Customer: " + mCustomer.toString());

                    // The form and button stay hidden until the request succeeds, fails or finds
                    // the device offline.
                    mCheckoutFormView.setVisibility(View.GONE);
                    mBtnNext.setVisibility(View.GONE);
                    mCheckoutProgress.setVisibility(View.VISIBLE);

                    // The update goes to customers/{id}/update, with the customer's id and a
                    // locale query parameter taken from mDefaultLang.
                    String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                            .appendPath("customers").appendPath(String.valueOf(mCustomer.getId())).appendPath("update")
                            .appendQueryParameter("locale", mDefaultLang)
                            .build()
                            .toString();
                    JSONObject body = new JSONObject();
                    try {
                        body.put("customer", new JSONObject(mObjectMapper.writeValueAsString(mCustomer)));
                    }
                    catch (JSONException | JsonProcessingException e) {
                        Log.e(TAG, e.toString(), e);
                    }

                    // On success, RESULT_OK goes back to the caller and the activity closes. On
                    // error or offline, the form and button are shown again so the user can retry;
                    // this code shows no message itself.
                    NetworkRequests.postRequest(mActivity, url, body, true, new NetworkListeners() {
                                @Override
                                public void onResponse(String response, String eTag) throws IOException, JSONException {
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(VolleyError error, String offlineMessage) {
                                    mCheckoutProgress.setVisibility(View.GONE);
                                    mCheckoutFormView.setVisibility(View.VISIBLE);
                                    mBtnNext.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onOffline(String offlineMessage) {
                                    mCheckoutProgress.setVisibility(View.GONE);
                                    mCheckoutFormView.setVisibility(View.VISIBLE);
                                    mBtnNext.setVisibility(View.VISIBLE);
                                }
                            }, TAG
                    );
                }
            }
        });

        // fillForm runs after both spinners have adapters and listeners, because it selects the
        // saved state by position.
        fillForm();

        mChooseLocationBtn = findViewById(R.id.chooseLocationBtn);
        // The button's bold typeface is chosen from the container's default language, where a null
        // language counts as "fa". The field fonts above use mDefaultLang instead.
        if (mAppContainer.getDefaultLang() == null || mAppContainer.getDefaultLang().equals("fa")) {
            mChooseLocationBtn.setTypeface(mAppContainer.getIranSansBoldTypeFace());
        }

        // The picker opens at the last chosen point when one exists, or with null coordinates
        // otherwise. Its reply arrives in onActivityResult under CHOOSE_LOCATION_RC.
        mChooseLocationBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCustomerLatLng != null) {

                    startActivityForResult(ChooseLocationOnMapActivity.newIntent(mActivity, mCustomerLatLng.latitude, mCustomerLatLng.longitude), CHOOSE_LOCATION_RC);
                }
                else {
                    startActivityForResult(ChooseLocationOnMapActivity.newIntent(mActivity, null, null), CHOOSE_LOCATION_RC);
                }
            }
        });

        // The MapView is created and the map requested here, but the view stays hidden until a
        // location is picked. Any exception from these steps is logged and onCreate carries on.
        mMapView = findViewById(R.id.mapView);
        try {
            MapsInitializer.initialize(mActivity);
            mMapView.onCreate(savedInstanceState);
            mMapView.getMapAsync(this);
            mMapView.setVisibility(View.GONE);
        }
        catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // The map container and the choose-location button are shown only when the container
        // reports the shipping-on-map plugin.
        if (mAppContainer.isHasGetShippingOnMapPlugin()) {
            findViewById(R.id.mapContainer).setVisibility(View.VISIBLE);
            mChooseLocationBtn.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.mapContainer).setVisibility(View.GONE);
            mChooseLocationBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the form from the container's customer: at start, and again once the customer has
     * signed in.
     */
    private void fillForm() {
        // The customer is read again from the container on every call, replacing mCustomer, so a
        // call after login picks up the signed-in customer. The name fields fall back to the
        // customer's own name when the address name is null or empty.
        mCustomer = mAppContainer.getCustomer();
        CustomerAddress customerAddress = mCustomer.getShippingAddress();
        if (customerAddress != null) {
            mFirstNameInput.setText(customerAddress.getFirstName() != null && !customerAddress.getFirstName().isEmpty() ? customerAddress.getFirstName() : mCustomer.getFirstName());
            mLastNameInput.setText(customerAddress.getLastName() != null && !customerAddress.getLastName().isEmpty() ? customerAddress.getLastName() : mCustomer.getLastName());
            mCompanyInput.setText(customerAddress.getCompany());
            mAddressInput.setText(customerAddress.getAddress1());
            mAddress2Input.setText(customerAddress.getAddress2());
            mPostCodeInput.setText(customerAddress.getPostcode());

            // The saved state id is looked up among the adapter's keys. i ends at the index of the
            // first match, or at the key count if nothing matches, and the spinner is set only
            // when shop options exist and i is below the size of mStates. Example: with keys [X,
            // Y, Z] and saved state Y, position 1 is selected.
            List<String> stateKeys = mIranStatesSpinnerAdapter.getKeys();
            try {
                if (customerAddress.getState() != null && customerAddress.getState().length() > 0) {
                    int i = 0;
                    for (String stateId : stateKeys) {
                        if (customerAddress.getState().equals(stateId)) {
                            break;
                        } else {
                            i++;
                        }
                    }
                    if (mShopOptionsV2 != null && mStates != null && i < mStates.size()) {
                        mStateSpinner.setSelection(i);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }

            // The city text is set even when the cities spinner will be shown, because the spinner
            // listener matches the saved city separately.
            mCityInput.setText(customerAddress.getCity());
        }

        // Phone and email come from the billing address, while the other fields come from the
        // shipping address above.
        CustomerAddress billingCustomerAddress = mCustomer.getBillingAddress();
        if (billingCustomerAddress != null) {
            mPhoneInput.setText(billingCustomerAddress.getPhone());
            mEmailInput.setText(billingCustomerAddress.getEmail());
        }
    }

    /**
     * A spinner adapter over a list of city names that it keeps by reference. The state listener
     * changes that list through getCities and then calls notifyDataSetChanged.
     */
    private class CitiesAdapter extends BaseAdapter {

        List<String> mCities;

        public CitiesAdapter(List<String> cities) {
            mCities = cities;
        }

        @Override
        public int getCount() {
            return mCities.size();
        }

        @Override
        public String getItem(int i) {
            return mCities.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup container) {
            final LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Views are tagged "DROPDOWN" or "NON_DROPDOWN" when inflated, so a recycled view made
            // for one role is inflated anew rather than reused for the other.
            if (null == convertView || !convertView.getTag().toString().equals("DROPDOWN")) {
                convertView = layoutInflater.inflate(
                        R.layout.line_item_qty_spinner_item,
                        container, false);
                convertView.setTag("DROPDOWN");
            }

            // Both layouts are expected to hold a TextView with the platform id text1, which shows
            // the city name.
            final TextView tvTitle = convertView.findViewById(android.R.id.text1);
            tvTitle.setText(getTitle(position));

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            final LayoutInflater layoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The collapsed spinner uses its own layout, with the same tag check as the dropdown
            // rows.
            if (null == convertView || !convertView.getTag().toString().equals("NON_DROPDOWN")) {
                convertView = layoutInflater.inflate(
                        R.layout.line_item_qty_spinner,
                        container, false);
                convertView.setTag("NON_DROPDOWN");
            }

            final TextView tvTitle = convertView.findViewById(android.R.id.text1);
            tvTitle.setText(getTitle(position));

            return convertView;
        }

        private String getTitle(int position) {
            return mCities.get(position);
        }

        /**
         * Returns the adapter's live list rather than a copy, so changes made to it show after
         * notifyDataSetChanged.
         */
        public List<String> getCities() {
            return mCities;
        }

    }

    /**
     * Clears the errors on all nine input layouts, hidden ones included, before each Next check.
     */
    private void resetErrors() {
        mFirstNameInputLayout.setError(null);
        mLastNameInputLayout.setError(null);
        mPhoneInputLayout.setError(null);
        mEmailInputLayout.setError(null);
        mCompanyInputLayout.setError(null);
        mCityInputLayout.setError(null);
        mPostCodeInputLayout.setError(null);
        mAddressInputLayout.setError(null);
        mAddress2InputLayout.setError(null);
    }

    @Override
    public void onResume() {
        // Runs each time the screen comes to the front. The map is resumed first, then the login
        // state decides between opening login and showing the form.
        super.onResume();

        if (mMapView != null)
            mMapView.onResume();

        // A signed-out user is sent to login. Its result comes back to onActivityResult under
        // LOGIN_REQUEST_CODE.
        if (!mUserSession.userIsLoggedIn()) {
            startActivityForResult(new Intent(this, LoginRegisterActivity.class), LOGIN_REQUEST_CODE);
        }
        else {
            // When signed in, the cart's line items are read again, and the form and button are
            // shown with the progress hidden.
            mLineItems = mAppContainer.getShoppingCart().getLineItems();
            mCheckoutFormView.setVisibility(View.VISIBLE);
            mBtnNext.setVisibility(View.VISIBLE);
            mCheckoutProgress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button (the close icon) finishes the activity without saving.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A login that returns anything other than RESULT_OK closes this screen. A picker reply
        // that is not RESULT_OK or has no Intent falls through to the super call and leaves the
        // location unchanged.
        if (requestCode == LOGIN_REQUEST_CODE && resultCode != RESULT_OK) {
            finish();
        }
        else if (requestCode == LOGIN_REQUEST_CODE) {
            // The form was filled before sign-in, so it is filled again for the signed-in customer.
            fillForm();
        }
        else if (requestCode == CHOOSE_LOCATION_RC && resultCode == RESULT_OK && data != null) {
            // The map becomes visible with the first picked location and stays visible after that.
            if (mMapView != null) {
                mMapView.setVisibility(View.VISIBLE);
            }

            // A missing latitude or longitude extra is read as 0.0.
            double lat = data.getDoubleExtra("lat", 0.0);
            double lng = data.getDoubleExtra("lng", 0.0);
            mCustomerLatLng = new LatLng(lat, lng);

            // The existing marker is moved, so there is at most one marker. Before the map is
            // ready there is none, and onMapReady places it.
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker.setPosition(mCustomerLatLng);
            }
            else if (mMap != null) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(mCustomerLatLng);
                markerOptions.title(getString(R.string.place_ordering_place));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                mCurrLocationMarker = mMap.addMarker(markerOptions);
            }

            // The camera moves to the chosen point at zoom 16 only once the map exists. Before
            // that, onMapReady does the same.
            if (mMap != null)
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCustomerLatLng, 16));
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stores the map for onActivityResult and turns on the zoom controls.
        mMap = googleMap;
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // A location picked before the map was ready is drawn now, reusing the marker if one
        // exists. With no location, the camera goes to a fixed default point at zoom 4.
        if (mCustomerLatLng != null) {
            if (mCurrLocationMarker != null) {
                mCurrLocationMarker.setPosition(mCustomerLatLng);
            }
            else {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(mCustomerLatLng);
                markerOptions.title(getString(R.string.place_ordering_place));
                markerOptions.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                mCurrLocationMarker = mMap.addMarker(markerOptions);
            }
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mCustomerLatLng, 16));
        }
        else {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(32.4279, 53.6880), 4));
        }

        // A tap anywhere on the map opens the picker the same way the button does, and the tapped
        // point itself is not used.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (mCustomerLatLng != null) {

                    startActivityForResult(ChooseLocationOnMapActivity.newIntent(mActivity, mCustomerLatLng.latitude, mCustomerLatLng.longitude), CHOOSE_LOCATION_RC);
                }
                else {
                    startActivityForResult(ChooseLocationOnMapActivity.newIntent(mActivity, null, null), CHOOSE_LOCATION_RC);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        // Pauses the map view along with the activity.
        super.onPause();
        if (mMapView != null)
            mMapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Map lifecycle calls are forwarded here, and in onCreate, onResume, onPause and
        // onDestroy, as MapView requires.
        if (mMapView != null)
            mMapView.onStop();
    }

    @Override
    protected void onDestroy() {
        // Destroys the map view after the activity's own teardown, when onCreate created one.
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
    }

}
