/*
 * Handles the cab-notification press broadcast. It deep-links into the cabs app at the Location
 * passed under KEY_LOCATION_POINT only when that app's package is installed and the extra is
 * non-null. Every other case with this action opens the store page.
 */
package com.jalrono.mypnrlib.cab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.jalrono.lib.utils.AppInfo;

public class CabNotificationPressReceiver extends BroadcastReceiver {

    public static final String KEY_LOCATION_POINT = "KEY_LOCATION_POINT";
    private static final String TAG = CabNotificationPressReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.jalrono.mypnrlib.ACTION_CAB_NOTIFICATION_PRESS")) {
            if (AppInfo.isAppInstalled(context, "com.jalrono.cabs")) {
                // The app being installed is not enough: without a location point there is nothing
                // to deep-link to, so the store page is opened instead.
                if (intent.hasExtra(KEY_LOCATION_POINT) && intent.getParcelableExtra(KEY_LOCATION_POINT) != null) {
                    Location locationPoint = intent.getParcelableExtra(KEY_LOCATION_POINT);
                    CabAppHelper.newInstance().launchCabsApp(context, locationPoint);
                } else {
                    CabAppHelper.newInstance().launchCabsAppDownloadPage(context);
                }
            } else {
                CabAppHelper.newInstance().launchCabsAppDownloadPage(context);
            }
        }
    }
}
