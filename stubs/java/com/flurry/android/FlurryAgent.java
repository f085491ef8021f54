// Stand-in for the mobile analytics vendor's SDK (no registry serves it): it keeps the events the
// app logs in memory and sends nothing.
package com.flurry.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    static final List<String> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void logEvent(String event) {
        logEvent(event, Collections.<String, String>emptyMap());
    }

    public static synchronized void logEvent(String event, Map<String, String> params) {
        events.add(event + " " + params);
    }
}
