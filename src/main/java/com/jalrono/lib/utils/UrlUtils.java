package com.jalrono.lib.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Builds URLs and query values.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** UTF-8 form encoding; null gives an empty string. */
    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String toQueryValue(String value) {
        return encode(value);
    }

    /** A path on the app's server. */
    public static String buildUrl(String path) {
        return NetworkUtils.getBaseUrl() + (path.startsWith("/") ? path : "/" + path);
    }

    /** Appends the non-null parameters, encoded, to the URL. */
    public static String addQueryParams(String url, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(url);
        char separator = url.contains("?") ? '&' : '?';
        for (Map.Entry<String, ?> param : params.entrySet()) {
            if (param.getValue() != null) {
                sb.append(separator).append(encode(param.getKey())).append('=').append(encode(String.valueOf(param.getValue())));
                separator = '&';
            }
        }
        return sb.toString();
    }
}
