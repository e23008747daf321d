package com.syvetor.store.woorefahdaro.interfaces;

import com.android.volley.VolleyError;

import org.json.JSONException;

import java.io.IOException;

/**
 * What a request to the shop's server reports back to the screen that sent it.
 */
public interface NetworkListeners {

    void onResponse(String response, String eTag) throws IOException, JSONException;

    /**
     * An HTTP or connection error; the message is the server's own, else a general one.
     */
    void onError(VolleyError error, String offlineMessage);

    /**
     * The device has no network; nothing was sent.
     */
    void onOffline(String offlineMessage);
}
