/*
 * postRequest first checks for an active network; without one it calls onOffline and sends
 * nothing. Otherwise it queues a Volley JsonRequest whose parsed result is a two-element array:
 * the body decoded as UTF-8, and the ETag header. Each outcome is then mapped to one listener
 * call. Exceptions thrown by the listener's own onResponse are reported through its onError, and
 * HTTP errors carry the server's "message" field when the body has one.
 */
package com.syvetor.store.woorefahdaro.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.syvetor.store.woorefahdaro.AppContainer;
import com.syvetor.store.woorefahdaro.R;
import com.syvetor.store.woorefahdaro.interfaces.NetworkListeners;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Sends the app's requests to the shop's server over the app's one Volley queue.
 */
public class NetworkRequests {

    public static final String TAG = "NetworkRequests";

    /**
     * POSTs the JSON body; the answer's text and ETag go to onResponse, an HTTP or connection
     * error to onError, and no network at all to onOffline without sending.
     */
    public static void postRequest(final Activity activity, String url, JSONObject body, boolean shouldCache, final NetworkListeners listeners, String tag) {
        NetworkInfo networkInfo = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnected()) {
            listeners.onOffline(activity.getString(R.string.no_connection));
            return;
        }

        // JsonRequest sends the body string as the JSON request entity. The result type is
        // String[] because two values must reach the listener.
        Request<String[]> request = new JsonRequest<String[]>(Request.Method.POST, url, body.toString(), new Response.Listener<String[]>() {
            @Override
            public void onResponse(String[] textAndETag) {
                try {
                    // The ETag is null when the response has no such header.
                    listeners.onResponse(textAndETag[0], textAndETag[1]);
                }
                catch (IOException | JSONException e) {
                    Log.e(TAG, e.getMessage(), e);
                    // A failure by the listener to read the answer is reported like a server
                    // failure, with the general message.
                    listeners.onError(new VolleyError(e), activity.getString(R.string.server_error));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = activity.getString(R.string.server_error);
                // networkResponse is null when no HTTP answer came, such as on a timeout. A body
                // {"message":"x"} yields x. JSON without "message" keeps the general text through
                // optString's default. A non-JSON body is logged and the general text is kept.
                if (error.networkResponse != null) {
                    try {
                        message = new JSONObject(new String(error.networkResponse.data, StandardCharsets.UTF_8)).optString("message", message);
                    }
                    catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                listeners.onError(error, message);
            }
        }) {
            @Override
            protected Response<String[]> parseNetworkResponse(NetworkResponse response) {
                String text = new String(response.data, StandardCharsets.UTF_8);
                return Response.success(new String[]{text, response.headers.get("ETag")}, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(shouldCache);
        // The caller's tag lets the queue cancel this request together with others that share the
        // tag.
        request.setTag(tag);
        ((AppContainer) activity.getApplication()).getRequestQueue().add(request);
    }
}
