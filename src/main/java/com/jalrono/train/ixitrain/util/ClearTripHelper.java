package com.jalrono.train.ixitrain.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.Date;

/**
 * Helper class for Cleartrip redirects.
 */
public final class ClearTripHelper {

    /**
     * Places a Cleartrip redirect can lead to. Each carries a readable label, which getType
     * returns unchanged.
     */
    public enum RedirectTypeEnum {
        /**
         * Redirect to the Play Store
         */
        PLAYSTORE("Playstore"),
        /**
         * Redirect to the Cleartrip app
         */
        CLEARTRIPAPP("Cleartrip App"),
        /**
         * Redirect to IRCTC
         */
        IRCTC("IRCTC");

        private final String type;

        private RedirectTypeEnum(String type) {

            this.type = type;
        }

        /**
         * Getter for the type of redirect enum
         * @return String type
         */
        public String getType() {

            return type;
        }

    }

    /**
     * Tracks the redirect and opens the partner booking app, or its store page when the redirect
     * is to the store.
     */
    public static void redirectToClearTrip(Context context, String origin, String destination, String trainClass,
            Date date, String screen, String redirectType, String ctaPosition) {
        TrackingEvents.trackTrainRedirect(context, origin, destination, trainClass, date, screen, redirectType, ctaPosition);
        String packageName = "com.cleartrip.android";
        Intent intent = RedirectTypeEnum.PLAYSTORE.getType().equals(redirectType)
                ? new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                : context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
