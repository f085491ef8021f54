/*
 * Copies the host, scheme, edge host and image host sent as string extras on a received broadcast
 * into the static NetworkConfig, so later requests built from it use those endpoints; an absent
 * extra comes back as null and is passed through unchanged.
 */
package com.jalrono.train.ixitrain.flights;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

import com.jalrono.sdk.flight.base.common.NetworkConfig;

public class EnvironmentSwitchReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String host = intent.getStringExtra("host");
        String scheme = intent.getStringExtra("scheme");
        String edgeHost = intent.getStringExtra("edgehost");
        String imageHost = intent.getStringExtra("imagehost");

        NetworkConfig.setHost(host);
        NetworkConfig.setScheme(scheme);
        NetworkConfig.setEdgeHost(edgeHost);
        NetworkConfig.setImageHost(imageHost);
    }
}
