package com.jalrono.analytics.module;

import com.jalrono.analytics.JalronoTracker;

import java.util.Map;

/**
 * The engagement service's events (see {@link JalronoTracker}).
 */
public class CleverTapModule {

    private final JalronoTracker tracker;

    public CleverTapModule(JalronoTracker tracker) {
        this.tracker = tracker;
    }

    public void pushEvent(String event, Map<String, ?> properties) {
        tracker.trackCleverTapEvent(event, properties);
    }

    public void trackEvent(String event, Map<String, ?> properties) {
        tracker.trackCleverTapEvent(event, properties);
    }
}
