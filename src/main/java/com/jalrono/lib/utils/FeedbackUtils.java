package com.jalrono.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.squareup.okhttp.Response;

/**
 * The feedback, keyboard and "no network" helpers under the names most callers use; the work is
 * done by {@link AppUtils}.
 */
public class FeedbackUtils extends AppUtils {

    private static final String TAG = FeedbackUtils.class.getSimpleName();

    public static int dpToPx(int dp, Context context) {
        return dpToPx(context, dp);
    }

    public static void showKeyboard(Activity activity, View view) {
        showSoftKeyboard(activity, view);
    }

    public static void showNoNetworkError(Context context) {
        showNoNetworkMessage(context);
    }

    public static void showNoInternet(Context context) {
        showNoNetworkMessage(context);
    }

    public static void showNoInternetToast(Context context) {
        showNoNetworkMessage(context);
    }

    public static void showNoInternetDialog(Context context) {
        showNoNetworkMessage(context);
    }

    public static void showNoInternetError(Context context) {
        showNoNetworkMessage(context);
    }

    public static void showNoConnectionMessage(Context context) {
        showNoNetworkMessage(context);
    }

    public static String getDeviceEmail(Context context) {
        return getPrimaryAccountName(context);
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /** Has the screen redraw its menu for what it now shows (recreating it would lose what the user entered). */
    public static void refresh(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    /** Logs a request that the server refused. */
    public static void handleResponse(Response response) {
        if (response != null && !response.isSuccessful()) {
            Log.w(TAG, response.request().urlString() + " answered " + response.code());
        }
    }

    /** A mail to the given address with subject and body filled in. */
    public static void sendFeedbackEmail(Context context, String email, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email + "?subject=" + Uri.encode(subject)));
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "No mail app", e);
        }
    }

    /** The feedback mail, ready to send. */
    public static Intent getFeedbackIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:feedback@support.example?subject="
                + Uri.encode("Your Feedback for " + AppInfo.getAppName(context) + " v" + AppInfo.getVersionName(context) + " (Android)")));
        return intent;
    }
}
