/*
 * Keeps LibraryCore's current activity up to date by passing the activity to
 * owner.setCurrentActivity when it is created, started or resumed. The other lifecycle events are
 * not overridden here.
 */
package app.lifecycle;

import android.app.Activity;
import android.os.Bundle;

public class ActivityTracker extends LifecycleManager.Callbacks {
    public final LibraryCore owner;

    public ActivityTracker(LibraryCore owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        owner.setCurrentActivity(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.setCurrentActivity(activity);
    }
    @Override
    public void onActivityStarted(Activity activity) {
        owner.setCurrentActivity(activity);

    }
}
