package com.jalrono.analytics.attribution;

import android.content.Context;

import com.jalrono.analytics.JalronoTracker;

/**
 * Tells which device maker's build this is, if any (the tracker's attribution target).
 */
public class AttributionHelper {

    public interface AttributionCallback {
        void onAttributed(JalronoTracker.AttributionTarget attributionTarget);
    }

    private final Context context;

    public AttributionHelper(Context context) {
        this.context = context;
    }

    public void requestAttribution(AttributionCallback callback) {
        callback.onAttributed(JalronoTracker.getInstance().getAttributionTarget());
    }
}
