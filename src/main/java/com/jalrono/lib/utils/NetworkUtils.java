package com.jalrono.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Where the app's server is and whether the device is online. The server's address comes from the
 * system property {@code trainapp.base_url}; without it the app talks to its own host.
 */
public class NetworkUtils {

    public static final String BASE_URL_PROPERTY = "trainapp.base_url";
    public static final String DEFAULT_BASE_URL = "https://www.trainapp.example";

    /** The server environments the payment screens tell apart. */
    public enum Environment {
        PROD, PRE_PROD;

        public String imageBaseUrl() {
            return getImageBaseUrl();
        }
    }

    public static Environment environment = Environment.PROD;

    private static final NetworkUtils INSTANCE = new NetworkUtils();

    public static NetworkUtils getInstance() {
        return INSTANCE;
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.isEmpty()) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public static String getApiBaseUrl() {
        return getBaseUrl();
    }

    public static String getJalroNoBaseUrl() {
        return getBaseUrl();
    }

    public static String getJalronoPrefixHost() {
        return getBaseUrl();
    }

    public static String getImageBaseUrl() {
        return getBaseUrl();
    }

    public static String getImageServerUrl() {
        return getBaseUrl();
    }

    public static String getStaticBaseUrl() {
        return getBaseUrl();
    }

    public static String getStaticResourcesBaseUrl() {
        return getBaseUrl();
    }

    public static String getUserDataBaseUrl() {
        return getBaseUrl();
    }

    /** The host (with port, if any) of the base URL. */
    public static String getHost() {
        Uri uri = Uri.parse(getBaseUrl());
        return uri.getPort() == -1 ? uri.getHost() : uri.getHost() + ":" + uri.getPort();
    }

    public static String getApiHost() {
        return getHost();
    }

    public String getScheme() {
        return Uri.parse(getBaseUrl()).getScheme();
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }
}
