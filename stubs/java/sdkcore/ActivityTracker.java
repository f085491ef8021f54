// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the SDK's
// registry of callbacks that watch the app's activities.
package sdkcore;

import java.util.HashSet;

public class ActivityTracker {

    public static final String TAG = "ActivityTracker";

    public final Object lock = new Object();
    public HashSet<ActivityCallback> callbacks;

    public interface ActivityCallback {
    }

    public static class Holder {
        public static final ActivityTracker instance = new ActivityTracker();
    }
}
