package com.jalrono.analytics.broadcastreceiver;

import android.content.Context;

import com.jalrono.analytics.JalronoTracker;

/**
 * The device maker's install attribution, as the tracker holds it.
 */
public final class MicromaxAttributionReceiver {

    private MicromaxAttributionReceiver() {
    }

    public static boolean isAttributed(Context context) {
        return JalronoTracker.getInstance().getAttributionTarget() == JalronoTracker.AttributionTarget.MICROMAX;
    }
}
