/*
 * Tracks one app-wide indeterminate progress dialog in a static field. showProgress opens a new
 * dialog only when none is showing, and dismissProgress closes it and clears the field.
 */
package com.jalrono.sdk.flight.base.itinerary;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * Class for ProgressDialog utils
 */
public final class ProgressDialogHelper
{


    /**
     * Null until the first show and after each dismiss that runs with a non-null activity.
     */
    private static ProgressDialog progressDialog;

    public static void showProgress(Activity activity, String title, String message)
    {
        // A call made while a dialog is showing is ignored, so the current dialog's title and
        // message stay unchanged. The dialog can be cancelled by the user, and a later call then
        // opens a new one.
        if (progressDialog == null || !progressDialog.isShowing())
        {
            progressDialog = ProgressDialog.show(activity, title, message, true);
            progressDialog.setCancelable(true);
        }
    }

    public static void dismissProgress(Activity activity)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            // Dismiss also while the activity is finishing or being recreated, so its window is released
            if (activity != null)
            {
                try
                {
                    progressDialog.dismiss();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Cleared only after a dismiss attempt, so a call with a null activity leaves the
                // dialog showing and still referenced.
                progressDialog = null;
            }

        }
    }

}
