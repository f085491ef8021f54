// Stand-in for the crash-reporting vendor's SDK (not served): keeps what is reported in memory, as
// the Crashlytics stand-in beside it does, and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recorded);
    }
}
