package com.jalrono.sdk.flight.base.util;

import android.content.Context;

import com.jalrono.sdk.flight.base.common.NetworkClient;

/**
 * The key a flight page must hand in to read what the SDK keeps for it: the SDK's client id.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static String getClientKey(Context context) {
        return NetworkClient.getInstance().getClientId();
    }
}
