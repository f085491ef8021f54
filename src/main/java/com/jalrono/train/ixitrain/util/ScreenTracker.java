package com.jalrono.train.ixitrain.util;

import com.crashlytics.android.Crashlytics;

/**
 * Notes the screen the user is on, so that a crash report tells where it happened.
 */
public class ScreenTracker {

    public static void trackScreen(String screenName) {
        Crashlytics.setString("screen", screenName);
    }
}
