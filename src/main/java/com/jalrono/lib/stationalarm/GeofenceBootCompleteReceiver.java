/*
 * Re-registers geofences for stored station alarms by calling setupPreviousStationAlarms each time
 * this receiver gets a broadcast.
 */
package com.jalrono.lib.stationalarm;

import android.content.Context;
import android.content.Intent;
import androidx.legacy.content.WakefulBroadcastReceiver;

public class GeofenceBootCompleteReceiver extends WakefulBroadcastReceiver {

	public static final String TAG = GeofenceBootCompleteReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		GeoFencingHelper.setupPreviousStationAlarms(context);
	}
}
