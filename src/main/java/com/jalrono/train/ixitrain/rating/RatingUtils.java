/*
 * Keeps rating state in the default SharedPreferences and shows the app-rating prompt.
 * showRatingDialog's two buttons and its cancel path call markRated, markNeedsImprovement or
 * markRatingCancelled, and log an analytics event carrying the message. shouldShowRating later
 * reads "is_rated", "NEED_IMPROVEMENT", "VERSION_CODE" and "CANCELLED" to decide whether to prompt
 * again. The late-rating helpers keep their own flag and a "RATING_FOR" string, and
 * markRatingCancelled clears that flag. Every writer uses commit, so the values are written to
 * disk before the method returns.
 */
package com.jalrono.train.ixitrain.rating;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.appcompat.app.AlertDialog.Builder;
import androidx.appcompat.app.AppCompatActivity;
import android.text.format.DateUtils;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.train.ixitrain.R;

public final class RatingUtils {

    public static void showRatingDialog(final AppCompatActivity activity, final String message) {

        final Builder builder = new Builder(activity);
        builder.setTitle(activity.getString(R.string.liked_our_service));
        builder.setMessage(message);
        // The rating is recorded before the store URL opens. If no app can handle the intent, the
        // flag is still saved and the event is still tracked.
        builder.setPositiveButton(activity.getString(R.string.rate_5_star), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    markRated(activity, true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppUtils.getMarketUrl(activity))));
                } catch (ActivityNotFoundException e) {
                    // cannot do anything here.
                }
                JalronoTracker.getInstance().trackEvent(activity, "RatingDialog", "rating_5star_clicked", "message", message);
            }
        });
        // The needs-improvement state is stored before RatingFeedbackDialog is shown. An
        // IllegalStateException ends the try block but not the tracking call.
        builder.setNegativeButton(activity.getString(R.string.need_improvment), new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                try {
                    markNeedsImprovement(activity);
                    RatingFeedbackDialog.newInstance(true).show(activity.getSupportFragmentManager(), RatingFeedbackDialog.QUALIFIED_TAG);
                } catch (IllegalStateException e) {
                    // can do nothing
                }
                JalronoTracker.getInstance().trackEvent(activity, "RatingDialog", "rating_need_improvement_clicked", "message", message);
            }
        });
        // Fires on cancel only, such as the back key, not on either button, so each of the three
        // outcomes writes its own state.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(final DialogInterface arg0) {
                markRatingCancelled(activity);
                JalronoTracker.getInstance().trackEvent(activity, "RatingDialog", "rating_cancelled_clicked", "message", message);
            }
        });
        // The no-argument Handler posts to the current thread's looper. The dialog appears 2000 ms
        // later, and only if the activity has not started finishing by then.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (!activity.isFinishing()) {
                    builder.create().show();
                }
            }
        }, 2000);
    }

    /**
     * Used to mark whether late rating is needed or not.
     *
     * @param activity
     * @param isLateRatingNeeded
     * @param ratingFor
     */
    public static void saveLateRatingState(AppCompatActivity activity, boolean isLateRatingNeeded,
                                           String ratingFor) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        Editor editor = sharedPreferences.edit();
        // Resetting "CANCELLED" lets shouldShowRating pass its cancel check again when "is_rated"
        // and "NEED_IMPROVEMENT" are unset.
        editor.putBoolean("LATE_RATING_NEEDED", isLateRatingNeeded);
        editor.putString("RATING_FOR", ratingFor);
        editor.putBoolean("CANCELLED", false);
        editor.commit();
    }

    public static String getRatingFor(AppCompatActivity activity) {
        String ratingFor = null;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);

        // Null when nothing has been saved.
        ratingFor = sharedPreferences.getString("RATING_FOR", null);

        return ratingFor;
    }

    /**
     * Mark rating done
     *
     * @param activity
     * @param status
     */
    public static void markRated(AppCompatActivity activity, boolean status) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        Editor editor = sharedPreferences.edit();
        editor.putBoolean("is_rated", status);
        // Ten days ahead: at time t ms this stores t + 864,000,000.
        editor.putLong("time_rating", System.currentTimeMillis()
                + DateUtils.DAY_IN_MILLIS * 10);
        editor.commit();
    }

    /**
     * mark that rating is cancelled
     *
     * @param activity
     */
    static void markRatingCancelled(AppCompatActivity activity) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        Editor editor = sharedPreferences.edit();

        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;

        // Setting "CANCELLED" makes shouldShowRating return false, unless "NEED_IMPROVEMENT" is
        // set or saveLateRatingState clears the flag. Here "time_rating" is the current time, not
        // ten days ahead.
        editor.putBoolean("LATE_RATING_NEEDED", false);
        editor.putBoolean("CANCELLED", true);
        editor.putInt("VERSION_CODE", version);
        editor.putLong("time_rating", System.currentTimeMillis());

        editor.commit();
    }

    static void markNeedsImprovement(AppCompatActivity activity) {

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        Editor editor = sharedPreferences.edit();

        PackageInfo pInfo = null;
        try {
            pInfo = activity.getPackageManager().getPackageInfo(
                    activity.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        int version = pInfo.versionCode;
        // This version code is the baseline for the three-version wait in shouldShowRating; once
        // "NEED_IMPROVEMENT" is set, "CANCELLED" is no longer consulted.
        editor.putInt("VERSION_CODE", version);
        editor.putBoolean("NEED_IMPROVEMENT", true);

        editor.putLong("time_rating", System.currentTimeMillis()
                + DateUtils.DAY_IN_MILLIS * 10);
        editor.commit();
    }

    /**
     * checks if we need to show late ratings
     *
     * @param activity
     * @return
     */
    public static boolean isLateRatingNeeded(AppCompatActivity activity) {
        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);
        return sharedPreferences.getBoolean("LATE_RATING_NEEDED", false);
    }

    /**
     * checks if rating should be shown
     *
     * @param activity
     * @return boolean
     */
    public static boolean shouldShowRating(AppCompatActivity activity) {

        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(activity);

        // A rated app never prompts again. After "needs improvement", the prompt returns only when
        // the installed version code reaches the stored one plus 3: with 40 stored, versions 40 to
        // 42 give false and 43 gives true. Otherwise it prompts unless cancelled.
        boolean isRated = sharedPreferences.getBoolean("is_rated", false);
        if (isRated == false) {
            PackageInfo pInfo = null;
            final boolean needImprovemnet = sharedPreferences.getBoolean("NEED_IMPROVEMENT", false);

            if (needImprovemnet == true) {
                try {
                    pInfo = activity.getPackageManager().getPackageInfo(
                            activity.getPackageName(), 0);
                } catch (final NameNotFoundException e) {
                    e.printStackTrace();
                }
                // If package info can't be read, pInfo stays null and the method returns true.
                if (pInfo != null
                        && pInfo.versionCode < (sharedPreferences.getInt("VERSION_CODE",
                        0) + 3)) {
                    return false;
                }
                return true;
            } else {
                final boolean isCancelled = sharedPreferences.getBoolean("CANCELLED", false);
                if (isCancelled) {
                    return false;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    public static enum RatingFor {
        SEAT_AVAILABILITY,
        PNR_CONFIRMATION,
        CAB_BOOKING
    }
}
