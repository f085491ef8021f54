package com.jalrono.sdk.flight.base.ui;

import android.app.Activity;
import android.app.ProgressDialog;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A modal progress dialog per screen: show puts one up (replacing an earlier one), hide and
 * dismiss take it down.
 */
public final class LoadingIndicator {

    private static final Map<Activity, WeakReference<ProgressDialog>> DIALOGS = new WeakHashMap<>();

    private LoadingIndicator() {
    }

    public static void show(Activity activity) {
        show(activity, null, "Please wait");
    }

    public static void show(Activity activity, String title, String message) {
        dismiss(activity);
        if (activity != null && !activity.isFinishing()) {
            DIALOGS.put(activity, new WeakReference<>(ProgressDialog.show(activity, title, message, true, false)));
        }
    }

    public static void hide(Activity activity) {
        dismiss(activity);
    }

    public static void dismiss(Activity activity) {
        WeakReference<ProgressDialog> ref = DIALOGS.remove(activity);
        ProgressDialog dialog = ref != null ? ref.get() : null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
