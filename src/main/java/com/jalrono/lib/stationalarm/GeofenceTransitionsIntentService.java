package com.jalrono.lib.stationalarm;

import android.app.IntentService;
import android.content.Intent;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;

import java.sql.SQLException;
import java.util.List;

/**
 * Same handling as GeofenceReceiver, but it runs on the IntentService worker thread. The database
 * query therefore stays off the main thread.
 */
public class GeofenceTransitionsIntentService extends IntentService {

	public static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();
	/**
	 * Same string as GeofenceReceiver.ACTION_GEO_FENCING.
	 */
	public static final String ACTION_GEO_FENCING = "ACTION_GEO_FENCING";
	/**
	 * This constructor is required, and calls the super IntentService(String)
	 * constructor with the name for a worker thread.
	 */
	public GeofenceTransitionsIntentService() {
		// Use the TAG to name the worker thread.
		super(TAG);
	}

	/**
	 * Handles incoming intents.
	 * 
	 * @param intent
	 *            sent by Location Services. This Intent is provided to
	 *            Location Services (inside a PendingIntent) when you call
	 *            addGeofences()
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
		if (geofencingEvent.hasError()) {
			new StringBuilder("Error Code ").append(geofencingEvent.getErrorCode());
		} else {
			// Get the transition type.
			int geofenceTransition = geofencingEvent.getGeofenceTransition();

			// Test that the reported transition was of interest.
			if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
				// The id is the string form of SavedTrainAlarm.getId() placed on the intent by
				// GeoFencingHelper.
				String savedTrainAlarmId = intent.getStringExtra("id");
				try {
					List<SavedTrainAlarm> savedTrainAlarms = DatabaseHelper
							.getInstance(this).getTrainAlarmRequestDao()
							.queryBuilder().where().eq("id", savedTrainAlarmId)
							.query();
					// An empty result means the alarm was deleted, for example after an earlier
					// trigger. No activity is started.
					if (savedTrainAlarms != null && savedTrainAlarms.size() > 0) {
						SavedTrainAlarm savedTrainAlarm = savedTrainAlarms
								.get(0);
						String destination = savedTrainAlarm.getStationName();
						new StringBuilder("You are about ").append(savedTrainAlarm.getKm())
								.append("km from ").append(destination);

						Intent activityIntent = new Intent(getBaseContext(),
								AlarmActivity.class);
						// NEW_TASK is required because a service has no task of its own.
						activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						activityIntent.putExtra("id", savedTrainAlarmId);
						TaskStackBuilder taskStackBuilder = TaskStackBuilder
								.create(this);
						taskStackBuilder.addNextIntent(activityIntent);
						taskStackBuilder
								.startActivities();
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
