package crashlogging;

import android.util.Log;

/** Logs an exception that the app caught and went on from. */
public final class CrashLogger {

    private CrashLogger() {
    }

    public static void log(Throwable throwable) {
        Log.e("CrashLogger", String.valueOf(throwable.getMessage()), throwable);
    }
}
