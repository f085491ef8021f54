// Stand-in for the cloud crash-reporting SDK (no registry serves it): it keeps the exceptions the
// app records in memory and sends nothing.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FirebaseCrashlytics {

    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    final List<Throwable> recorded = new ArrayList<>();

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public synchronized void recordException(Throwable throwable) {
        recorded.add(throwable);
    }

    /** What was recorded, for tests. */
    public synchronized List<Throwable> getRecordedExceptions() {
        return new ArrayList<>(recorded);
    }
}
