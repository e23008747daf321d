package com.syvetor.store.woorefahdaro.utils;

import android.net.Uri;

/**
 * Builds URLs on the shop's API base, which the app container sets at start from its setting
 * (R.string.shop_api_base_url).
 */
public class HttpUrlBuilder {

    private static String sBaseUrl;

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public static Uri.Builder getSyvetorUrlBuilder() {
        return Uri.parse(sBaseUrl).buildUpon();
    }
}
