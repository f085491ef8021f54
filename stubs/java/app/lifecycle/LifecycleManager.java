// Stand-in for the core of the SDK whose lifecycle helpers are app.lifecycle (not served): the
// callbacks that follow the app's activities, per scope of the SDK.
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public class LifecycleManager {

    /** A part of the SDK with its own data (see ScopedContext). */
    public static class Scope {
    }

    /** Receives the app's activity lifecycle; each event does nothing unless overridden. */
    public abstract static class Callbacks {

        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        public void onActivityStarted(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityStopped(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        public void onActivityDestroyed(Activity activity) {
        }
    }
}
