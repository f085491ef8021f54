package com.jalrono.lib.utils;

import android.content.Context;

/**
 * URLs of the library's own server calls.
 */
public final class UrlBuilder {

    private UrlBuilder() {
    }

    /** The JSON array of currencies with their rates to the base currency. */
    public static String getCurrencyRatesUrl(Context context) {
        return NetworkUtils.getBaseUrl() + "/api/v2/currency/rates";
    }
}
