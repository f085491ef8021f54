/*
 * Keeps at most one indeterminate, cancelable progress dialog in a static field shared by every
 * caller; show creates one only when none is showing, and dismiss closes it and clears the field
 * so the next show builds a fresh dialog.
 */
package com.jalrono.lib.components.helper;

import android.app.Activity;
import android.app.ProgressDialog;

public final class ProgressDialogHelper {

    private static ProgressDialog dialog;

    public static void show(Activity activity) {
        show(activity, null, "Please wait...");
    }

    public static void show(Activity activity, String title, String message) {
        // A second show while a dialog is visible keeps that dialog and ignores the new title and
        // message.
        if (dialog == null || !dialog.isShowing()) {
            dialog = ProgressDialog.show(activity, title, message, true);
            dialog.setCancelable(true);
        }
    }

    public static void dismiss(Activity activity) {
        if (dialog != null && dialog.isShowing()) {
            // While the activity is finishing or changing configuration, the dialog is still
            // dismissed and the reference is released.
            if (activity != null) {
                // Errors from dismiss are printed and swallowed so the reference below is still
                // cleared.
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = null;
            }
        }
    }

    public static void hide(Activity activity) {
        dismiss(activity);
    }

}
