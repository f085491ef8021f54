/*
 * Relays an environment-change broadcast to the flight SDK. Only the PROD value in the
 * KEY_ENVIRONMENT_OBJ extra selects production; any other value, or a missing extra, selects
 * staging.
 */
package com.jalrono.train.ixitrain.flights;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalrono.lib.utils.NetworkUtils;

public class EnvironmentChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        com.jalrono.sdk.flight.base.common.NetworkUtils.setEnvironment(
                intent.getSerializableExtra("KEY_ENVIRONMENT_OBJ") == NetworkUtils.Environment.PROD
                        ? com.jalrono.sdk.flight.base.common.NetworkUtils.Environment.PRODUCTION
                        : com.jalrono.sdk.flight.base.common.NetworkUtils.Environment.STAGING
        );
    }
}
