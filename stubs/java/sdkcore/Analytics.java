// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): its own event
// tracker, which sends nothing (a tracker is not rebuilt).
package sdkcore;

import android.app.Activity;

import minkasu2fa.MinkasuConfig;

public class Analytics {

    public static class AnalyticsTracker {

        public static final AnalyticsTracker instance = new AnalyticsTracker();

        public void logEvent(Activity activity, SdkPreferences preferences, MinkasuConfig config, String globalSessionId,
                             String sessionId, String operation, String event) {
        }
    }
}
