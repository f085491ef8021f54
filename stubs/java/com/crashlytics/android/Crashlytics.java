// Stand-in for the crash-reporting vendor's SDK (no registry serves it): it keeps what the app
// reports in memory and sends nothing.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics {

    static final List<Object> reports = new ArrayList<>();
    static final Map<String, String> keys = new LinkedHashMap<>();
    static String userEmail;

    public static synchronized void logException(Throwable throwable) {
        reports.add(throwable);
    }

    public static synchronized void log(String message) {
        reports.add(message);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setUserEmail(String email) {
        userEmail = email;
    }
}
