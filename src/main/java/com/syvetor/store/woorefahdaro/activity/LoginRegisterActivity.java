/*
 * The login button checks the username and then the password for text. Only when both are filled
 * does it send them as JSON to the server's customers/login path, with the default language as
 * locale. A successful answer must hold a "customer" object, which is written to the session and
 * parsed into the container's cached Customer before the screen finishes. Any error or lack of
 * network shows the message and re-enables the button.
 */
package com.syvetor.store.woorefahdaro.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.syvetor.store.woorefahdaro.R;
import com.syvetor.store.woorefahdaro.interfaces.NetworkListeners;
import com.syvetor.store.woorefahdaro.model.Customer;
import com.syvetor.store.woorefahdaro.utils.HttpUrlBuilder;
import com.syvetor.store.woorefahdaro.utils.NetworkRequests;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Signs the customer in on the shop's server, keeps the customer in the session and the app
 * container, and finishes with RESULT_OK. Back leaves it without a result.
 */
public class LoginRegisterActivity extends BaseActivity {

    public static final String TAG = "LoginRegisterActivity";

    EditText mUsernameInput;
    EditText mPasswordInput;
    TextView mMessage;
    View mBtnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        mUsernameInput = findViewById(R.id.usernameInput);
        mPasswordInput = findViewById(R.id.passwordInput);
        mMessage = findViewById(R.id.loginMessage);
        mBtnLogin = findViewById(R.id.btn_login);

        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The username is checked first, so when both fields are empty only the username
                // shows an error and takes focus.
                if (TextUtils.isEmpty(mUsernameInput.getText())) {
                    mUsernameInput.setError(getString(R.string.username) + " " + getString(R.string.is_required));
                    mUsernameInput.requestFocus();
                }
                else if (TextUtils.isEmpty(mPasswordInput.getText())) {
                    mPasswordInput.setError(getString(R.string.password) + " " + getString(R.string.is_required));
                    mPasswordInput.requestFocus();
                }
                else {
                    login();
                }
            }
        });
    }

    private void login() {
        JSONObject body = new JSONObject();
        try {
            body.put("username", mUsernameInput.getText().toString());
            body.put("password", mPasswordInput.getText().toString());
        }
        catch (JSONException e) {
            // put only fails on a null key or a non-finite number, and neither is possible with
            // these strings; the wrap turns the checked exception into an unchecked one.
            throw new IllegalStateException(e);
        }
        mMessage.setText(null);
        // The button stays disabled until an answer comes, so a second tap cannot send another
        // request; onOffline turns it back on.
        mBtnLogin.setEnabled(false);
        // With default language "fa" this appends the two path segments and ends in
        // /customers/login?locale=fa.
        String url = HttpUrlBuilder.getSyvetorUrlBuilder()
                .appendPath("customers").appendPath("login")
                .appendQueryParameter("locale", mDefaultLang)
                .build()
                .toString();
        NetworkRequests.postRequest(mActivity, url, body, false, new NetworkListeners() {
            @Override
            public void onResponse(String response, String eTag) throws IOException, JSONException {
                // A body without a "customer" object throws JSONException, which NetworkRequests
                // reports through onError with its general server message.
                JSONObject customerJson = new JSONObject(response).getJSONObject("customer");
                mAppContainer.getUserSession().setCustomerJson(customerJson);
                // Both writes are needed: the session keeps the customer across restarts, while
                // getCustomer caches its first read and would not see the new session value.
                mAppContainer.setCustomer(mObjectMapper.readValue(customerJson.toString(), Customer.class));
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(VolleyError error, String offlineMessage) {
                onOffline(offlineMessage);
            }

            @Override
            public void onOffline(String offlineMessage) {
                mMessage.setText(offlineMessage);
                mBtnLogin.setEnabled(true);
            }
        }, TAG);
    }
}
