/*
 * Builds, once per process in onCreate, everything the screens share: a Jackson mapper set for
 * snake_case JSON read straight into fields, the user session, the API base URL, the shop options
 * and the province list parsed from two raw resources, and the two typefaces. Screens reach it by
 * casting getApplication() or getApplicationContext(). getCustomer reads the customer from the
 * session's JSON on its first call and caches it. getRequestQueue makes the Volley queue on its
 * first call. Both then stay until replaced or until the process ends.
 */
package com.syvetor.store.woorefahdaro;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.syvetor.store.woorefahdaro.model.Customer;
import com.syvetor.store.woorefahdaro.model.ShopOptionsV2;
import com.syvetor.store.woorefahdaro.model.ShoppingCart;
import com.syvetor.store.woorefahdaro.model.State;
import com.syvetor.store.woorefahdaro.utils.HttpUrlBuilder;

import java.io.IOException;
import java.util.List;

/**
 * The application: made by Android at start (the manifest names it), it holds what every screen
 * shares: the session and its customer, the shop's settings, the provinces, the typefaces, the cart
 * and the request queue.
 */
public class AppContainer extends Application {

    public static final String TAG = "AppContainer";

    /**
     * Every reader of server and bundled JSON uses this one mapper, so models need no annotations
     * or setters for the fields it fills.
     */
    private ObjectMapper mObjectMapper;
    private UserSession mUserSession;
    private Customer mCustomer;
    private ShopOptionsV2 mShopOptionsV2;
    private List<State> mStates;
    private Typeface mIranSansRegularTypeFace;
    private Typeface mIranSansBoldTypeFace;
    private final ShoppingCart mShoppingCart = new ShoppingCart();
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Snake_case maps a key such as "first_name" to the field firstName. Field visibility ANY
        // lets Jackson write private fields that have no setter, such as Customer.id. Unknown keys
        // are skipped rather than failing the whole read.
        mObjectMapper = new ObjectMapper()
                .setPropertyNamingStrategy(PropertyNamingStrategies.SNAKE_CASE)
                .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        mUserSession = new UserSession(this);
        // This is set before any screen exists, because every URL that HttpUrlBuilder builds
        // parses this base.
        HttpUrlBuilder.setBaseUrl(getString(R.string.shop_api_base_url));
        try {
            mShopOptionsV2 = mObjectMapper.readValue(getResources().openRawResource(R.raw.shop_options), ShopOptionsV2.class);
            // The anonymous TypeReference keeps the element type, so the list holds State objects
            // rather than maps.
            mStates = mObjectMapper.readValue(getResources().openRawResource(R.raw.iran_states), new TypeReference<List<State>>() {
            });
        }
        catch (IOException e) {
            // A bad bundled file stops the app here, so the options and provinces are set whenever
            // a screen reads them.
            throw new IllegalStateException("The app's own settings or provinces cannot be read", e);
        }
        mIranSansRegularTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile.ttf");
        mIranSansBoldTypeFace = Typeface.createFromAsset(getAssets(), "fonts/IRANSansMobile_Bold.ttf");
    }

    public ObjectMapper getObjectMapper() {
        return mObjectMapper;
    }

    public UserSession getUserSession() {
        return mUserSession;
    }

    /**
     * The customer kept in the session, or an empty one while nobody is signed in.
     */
    public Customer getCustomer() {
        // The customer is cached after the first call, so a later change to the session is seen
        // only if setCustomer is also called, as the login screen does.
        if (mCustomer == null) {
            String customerJson = mUserSession.getCustomerJson();
            // Starting from an empty Customer means callers never get null. With no JSON, or when
            // parsing fails and is only logged, the empty one is kept.
            mCustomer = new Customer();
            if (customerJson != null) {
                try {
                    mCustomer = mObjectMapper.readValue(customerJson, Customer.class);
                }
                catch (IOException e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return mCustomer;
    }

    public void setCustomer(Customer customer) {
        // This replaces only the cached copy; the session is written separately through
        // UserSession.
        mCustomer = customer;
    }

    public ShopOptionsV2 getShopOptionsV2() {
        return mShopOptionsV2;
    }

    public String getDefaultLang() {
        return mShopOptionsV2.getDefaultLang();
    }

    public boolean isHasEditCheckoutFieldsPlugin() {
        return mShopOptionsV2.isHasEditCheckoutFieldsPlugin();
    }

    public boolean isHasGetShippingOnMapPlugin() {
        return mShopOptionsV2.isHasGetShippingOnMapPlugin();
    }

    public List<State> getStates() {
        return mStates;
    }

    public Typeface getIranSansRegularTypeFace() {
        return mIranSansRegularTypeFace;
    }

    public Typeface getIranSansBoldTypeFace() {
        return mIranSansBoldTypeFace;
    }

    public ShoppingCart getShoppingCart() {
        return mShoppingCart;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }
}
