package com.jalrono.lib.components.helper;

import android.app.Activity;

/**
 * The shared progress dialog under the names the screens use (see {@link ProgressDialogHelper}).
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    public static void show(Activity activity) {
        ProgressDialogHelper.show(activity);
    }

    public static void hide(Activity activity) {
        ProgressDialogHelper.dismiss(activity);
    }

    public static void showProgress(Activity activity) {
        ProgressDialogHelper.show(activity);
    }

    public static void showProgress(Activity activity, String title, String message) {
        ProgressDialogHelper.show(activity, title, message);
    }

    public static void hideProgress(Activity activity) {
        ProgressDialogHelper.dismiss(activity);
    }

    public static void showProgressDialog(Activity activity) {
        ProgressDialogHelper.show(activity);
    }

    public static void showProgressDialog(Activity activity, String title, String message) {
        ProgressDialogHelper.show(activity, title, message);
    }

    public static void hideProgressDialog(Activity activity) {
        ProgressDialogHelper.dismiss(activity);
    }

    public static void dismissProgressDialog(Activity activity) {
        ProgressDialogHelper.dismiss(activity);
    }
}
