/*
 * Handles geofence broadcasts from the location service. It reads the alarm id from the intent
 * extra and looks up the stored alarm. If the alarm still exists, it launches AlarmActivity with
 * that id in a new task. Error events and transitions other than enter launch nothing.
 */
package com.jalrono.lib.stationalarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;

import java.util.List;

public class GeofenceReceiver extends BroadcastReceiver {

	public static final String TAG = GeofenceReceiver.class.getSimpleName();
	/**
	 * GeoFencingHelper builds its broadcast PendingIntent with this same action string.
	 */
	public static final String ACTION_GEO_FENCING = "ACTION_GEO_FENCING";
	@Override
	public void onReceive(Context context, Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		// Nothing is launched on an error event.
		if (geofencingEvent.hasError()) {
			new StringBuilder("Error Code ").append(geofencingEvent.getErrorCode());
		} else {
			// Get the transition type.
			int geofenceTransition = geofencingEvent.getGeofenceTransition();

			// Test that the reported transition was of interest.
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				// The id comes from the extra that GeoFencingHelper put on each alarm's own
				// PendingIntent, not from the list of triggering geofences.
				String savedTrainAlarmId = intent.getStringExtra("id");
				try {
					List<SavedTrainAlarm> savedTrainAlarms = DatabaseHelper
							.getInstance(context).getTrainAlarmRequestDao()
							.queryBuilder().where().eq("id", savedTrainAlarmId)
							.query();
					// An empty result means the alarm was already deleted, for example by an
					// earlier AlarmActivity, so nothing starts.
					if (savedTrainAlarms != null && savedTrainAlarms.size() > 0) {
						SavedTrainAlarm savedTrainAlarm = savedTrainAlarms
								.get(0);
						String destination = savedTrainAlarm.getStationName();
						new StringBuilder("You are about ").append(savedTrainAlarm.getKm())
								.append("km from ").append(destination);

						Intent activityIntent = new Intent(context,
								AlarmActivity.class);
						// NEW_TASK is needed because the activity is started from a receiver
						// context rather than from an activity.
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityIntent.putExtra("id", savedTrainAlarmId);
						TaskStackBuilder taskStackBuilder = TaskStackBuilder
								.create(context);
						taskStackBuilder.addNextIntent(activityIntent);
						taskStackBuilder.startActivities();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
