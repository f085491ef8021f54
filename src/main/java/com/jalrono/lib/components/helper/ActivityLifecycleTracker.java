package com.jalrono.lib.components.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalrono.analytics.JalronoTracker;

/**
 * Reports each screen the user sees to the tracker, with the link it was opened with.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        JalronoTracker.getInstance().trackScreenView(activity,
                activity.getIntent() == null ? null : activity.getIntent().getData());
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
