// Stand-in for the core of the SDK whose lifecycle helpers are app.lifecycle (not served): keeps
// the activity in front, whether the SDK is set up, and who is told when it is.
package app.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public class LibraryCore {

    private final AtomicBoolean initialized = new AtomicBoolean();
    private final ResultCallback initializationCallback;
    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public LibraryCore(ResultCallback initializationCallback) {
        this.initializationCallback = initializationCallback == null ? ResultCallback.NO_OP : initializationCallback;
    }

    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }


    public static AtomicBoolean initializedFlag(LibraryCore core) {
        return core.initialized;
    }

    public static ResultCallback initializationCallback(LibraryCore core) {
        return core.initializationCallback;
    }
}
