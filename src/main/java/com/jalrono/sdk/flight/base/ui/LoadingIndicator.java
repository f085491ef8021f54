package com.jalrono.sdk.flight.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal progress dialog per screen: show puts one up (replacing an earlier one), hide and
 * dismiss take it down.
 */
public final class LoadingIndicator {

    private static final Map<Activity, ProgressDialog> DIALOGS = new WeakHashMap<>();

    private LoadingIndicator() {
    }

    public static void show(Activity activity) {
        show(activity, null, "Please wait");
    }

    public static void show(Activity activity, String title, String message) {
        dismiss(activity);
        if (activity != null && !activity.isFinishing()) {
            DIALOGS.put(activity, ProgressDialog.show(activity, title, message, true, false));
        }
    }

    public static void hide(Activity activity) {
        dismiss(activity);
    }

    public static void dismiss(Activity activity) {
        ProgressDialog dialog = DIALOGS.remove(activity);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
