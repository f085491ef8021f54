/*
 * Tags every ad request with an attribution_target custom targeting value, chosen by whether the
 * attribution receiver reports this device as attributed.
 */
package com.jalrono.lib.components.promotion.ads.targeting;

import android.content.Context;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.jalrono.analytics.broadcastreceiver.MicromaxAttributionReceiver;

public final class AdTargeting {

    public static void applyTargeting(Context context, PublisherAdRequest.Builder builder) {
        builder.addCustomTargeting("attribution_target", MicromaxAttributionReceiver.isAttributed(context) ? "NORTHWIND" : "CONTOSO");
    }

}
