package com.syvetor.store.woorefahdaro;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps the signed-in customer, as JSON, across starts of the app.
 */
public class UserSession {

    private static final String PREFS_NAME = "user_session";
    private static final String KEY_CUSTOMER = "customer";

    private final SharedPreferences mPreferences;

    public UserSession(Context context) {
        mPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean userIsLoggedIn() {
        return mPreferences.contains(KEY_CUSTOMER);
    }

    /**
     * The kept customer's JSON, or null when nobody is signed in.
     */
    public String getCustomerJson() {
        return mPreferences.getString(KEY_CUSTOMER, null);
    }

    public void setCustomerJson(JSONObject customerJson) {
        mPreferences.edit().putString(KEY_CUSTOMER, customerJson.toString()).apply();
    }
}
