package com.jalrono.sdk.flight.base.common;

import android.content.Context;

/**
 * The flight SDK's environment (production or staging) and network state.
 */
public class NetworkUtils {

    public enum Environment {
        PRODUCTION("www.flights.example"),
        STAGING("staging.flights.example");

        private final String host;

        Environment(String host) {
            this.host = host;
        }
    }

    public static void setEnvironment(Environment environment) {
        NetworkConfig.setHost(environment.host);
    }

    public static String getBaseUrl() {
        return NetworkConfig.getBaseUrl();
    }

    public static String getImageBaseUrl() {
        return NetworkConfig.getImageUrl();
    }

    public static boolean isConnected(Context context) {
        return NetworkConfig.isNetworkConnected(context);
    }
}
