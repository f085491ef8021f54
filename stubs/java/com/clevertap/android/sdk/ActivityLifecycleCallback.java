// Stand-in for the engagement vendor's SDK (no registry serves it): the hook the app registers at
// start; with no server to report sessions to, it watches nothing.
package com.clevertap.android.sdk;

import android.app.Application;

public final class ActivityLifecycleCallback {

    private ActivityLifecycleCallback() {
    }

    public static void register(Application application) {
    }
}
