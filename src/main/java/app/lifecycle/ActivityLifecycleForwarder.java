/*
 * Adapts the platform's Application.ActivityLifecycleCallbacks to a LifecycleManager.Callbacks.
 * Once this is registered with the Application, each of the seven activity events (created,
 * started, resumed, paused, stopped, save-state and destroyed) is passed straight to the delegate
 * with the same activity and bundle. The delegate is the only state kept, so call order and
 * threading are whatever the platform delivers.
 */
package app.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Forwards the platform's activity lifecycle callbacks to a {@link LifecycleManager.Callbacks}.
 */
public class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {
    /**
     * Receives every forwarded event; it is final, so it cannot be swapped after construction.
     */
    public final LifecycleManager.Callbacks delegate;

    public ActivityLifecycleForwarder(LifecycleManager.Scope scope, LifecycleManager.Callbacks delegate) {
        this.delegate = delegate;

    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }
}
