package com.jalrono.lib.stationalarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.jalrono.lib.stationalarm.common.db.DatabaseHelper;
import com.jalrono.lib.stationalarm.common.entity.SavedTrainAlarm;
import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Process-wide singleton around one GoogleApiClient. Add and remove requests made before the
 * client connects are queued and replayed in onConnected.
 */
public class GeoFencingHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public static final String TAG = GeoFencingHelper.class.getSimpleName();

	/**
	 * 96 h * 3,600,000 ms = 345,600,000 ms. A fence that is never entered is dropped by Location
	 * Services after this.
	 */
	public static final long GEOFENCE_EXPIRATION_IN_HOURS = 96; // 96 hours
	public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS = GEOFENCE_EXPIRATION_IN_HOURS
			* DateUtils.HOUR_IN_MILLIS;

	public interface Callbacks {
		void onGeoFencingAdded();
		void onGeoFencingRemoved();
		void onErrorRecieved(int errorCode);
	}
	private Callbacks callbacks;

	private Context context;
	protected GoogleApiClient googleApiClient;

	private static GeoFencingHelper geoFencingHelper;

	private List<SavedTrainAlarm> savedTrainAlarms; // To be evaluated when
													// connected successfully

	private List<String> removeSavedTrainAlarms; // To be evaluated when
													// connected successfully

	private boolean addingGeofencing;

	/**
	 * The context from the first call is kept for the singleton's whole life. Later contexts are
	 * ignored.
	 */
	public static GeoFencingHelper getInstance(Context context) {
		if (geoFencingHelper == null) {
			init(context);
		}
		return geoFencingHelper;
	}

	public static void init(Context context) {
		if (geoFencingHelper == null) {
			geoFencingHelper = new GeoFencingHelper(context);
		}
	}

	private GeoFencingHelper(Context context) {
		this.context = context;
		buildGoogleApiClient();
	}

	/**
	 * Only one listener is held, so a later call replaces the earlier one. Both add and remove
	 * results go to it.
	 */
	public GeoFencingHelper setCallbacks(Callbacks callbacks){
		this.callbacks = callbacks;
		return geoFencingHelper;
	}
	/**
	 * Builds a GoogleApiClient. Uses the {@code #addApi} method to request the
	 * LocationServices API.
	 */
	protected synchronized void buildGoogleApiClient() {
		googleApiClient = new GoogleApiClient.Builder(context)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(LocationServices.API)
				.build();
		// Connecting starts as soon as the helper is built. Requests made before the connection
		// completes wait in the queues.
		connect();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Queues are cleared after replay, so a reconnect after suspension does not register the
		// same fences again.
		if (savedTrainAlarms != null && !savedTrainAlarms.isEmpty()) {
			for (SavedTrainAlarm savedTrainAlarm : savedTrainAlarms) {
				createGeofence(savedTrainAlarm);
			}
			savedTrainAlarms.clear();
		}

		if (removeSavedTrainAlarms != null && !removeSavedTrainAlarms.isEmpty()) {
			for (String savedTrainAlarmId : removeSavedTrainAlarms) {
				deleteGeofence(savedTrainAlarmId);
			}
			removeSavedTrainAlarms.clear();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Queued requests are kept across a suspension and replayed when onConnected runs again.
		connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		new StringBuilder("Connection failed with error code ").append(result.getErrorCode());
		if (callbacks != null) {
			callbacks.onErrorRecieved(result.getErrorCode());
		}
	}

	private void connect(){
		if (!googleApiClient.isConnected()){
			googleApiClient.connect();
		}
	}

	public void disConnect(){
		if (googleApiClient != null && googleApiClient.isConnected()){
			googleApiClient.disconnect();
		}
	}
	/**
	 * Retrieves Geofence along with trigger
	 *
	 * @param requestId
	 * @param latitude
	 * @param longitude
	 * @param km radius in kilometres
	 */
	private GeofencingRequest getGeofencingRequest(String requestId,
			double latitude, double longitude, float km) {
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// With INITIAL_TRIGGER_ENTER, a device already inside the circle when the fence is added
		// gets an ENTER at once.
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
		builder.addGeofence(new Geofence.Builder().setRequestId(requestId)
				// Set the circular region of this geofence.
				.setCircularRegion(latitude, longitude, km * 1000.0F)
						// Set the expiration duration of the geofence. This
						// geofence gets automatically
						// removed after this period of time.
				.setExpirationDuration(GEOFENCE_EXPIRATION_IN_MILLISECONDS)
						// Set the transition types of interest. Alerts are only
						// generated for these
						// transition. We track entry only.
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
				.build());
		return builder.build();
	}

	/**
	 * Every alarm uses the same action with a request code taken from its id, so each alarm keeps
	 * its own "id" extra.
	 */
	private PendingIntent getGeofencePendingIntent(String savedTrainAlarmId) {
		Intent broadcastIntent = new Intent(
				GeofenceReceiver.ACTION_GEO_FENCING);
		broadcastIntent.putExtra("id", savedTrainAlarmId);
		// The location service fills the event in, so the intent is mutable and names this app.
		broadcastIntent.setPackage(context.getPackageName());
		return PendingIntent.getBroadcast(context, savedTrainAlarmId.hashCode(), broadcastIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
	}

	/**
	 * When disconnected, the alarm is queued and a connection is started. The id check applies
	 * only on the connected path.
	 */
	public void addGeoFencing(SavedTrainAlarm savedTrainAlarm) {
		if (!googleApiClient.isConnected()) {
			if (savedTrainAlarms == null) {
				savedTrainAlarms = new ArrayList<SavedTrainAlarm>();
			}
			savedTrainAlarms.add(savedTrainAlarm);
			connect();
		}
		else if (context != null
				&& StringUtils.isNotEmpty(String.valueOf(savedTrainAlarm.getId()))) {
			createGeofence(savedTrainAlarm);
		}
	}

	private void createGeofence(SavedTrainAlarm savedTrainAlarm) {
		try {
			LocationServices.GeofencingApi
					.addGeofences(
							googleApiClient,
							// The GeofenceRequest object.
							getGeofencingRequest(
									String.valueOf(savedTrainAlarm.getId()),
									savedTrainAlarm.getLat(),
									savedTrainAlarm.getLng(),
									savedTrainAlarm.getKm()),
							// A pending intent that that is reused when
							// calling removeGeofences(). This
							// pending intent is used to generate an intent
							// when a matched geofence
							// transition is observed.
							getGeofencePendingIntent(String
									.valueOf(savedTrainAlarm.getId()))).setResultCallback(
							new ResultCallback<Status>() {
								@Override
								public void onResult(Status status) {
									if (callbacks != null) {
										if (status.isSuccess()) {
											callbacks.onGeoFencingAdded();
										} else {
											callbacks.onErrorRecieved(status.getStatusCode());
										}
									}
								}
							});
		} catch (SecurityException securityException) {
			// Catch exception generated if the app does not use
			// ACCESS_FINE_LOCATION permission.
			if (callbacks != null) {
				callbacks.onErrorRecieved(GeofenceStatusCodes.ERROR);
			}
		}
	}

	/**
	 * Removal is done by geofence request id, not by PendingIntent. Requests are queued the same
	 * way as adds while disconnected.
	 */
	public void removeGeofence(String savedTrainAlarmId) {
		if (!googleApiClient.isConnected()) {
			if (removeSavedTrainAlarms == null) {
				removeSavedTrainAlarms = new ArrayList<String>();
			}
			removeSavedTrainAlarms.add(savedTrainAlarmId);
			connect();
		}
		else if (StringUtils.isNotEmpty(savedTrainAlarmId)) {
			deleteGeofence(savedTrainAlarmId);
		}
	}

	private void deleteGeofence(String savedTrainAlarmId){
		try {
			LocationServices.GeofencingApi
					.removeGeofences(googleApiClient,
							Collections.singletonList(savedTrainAlarmId))
					.setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(Status status) {
							if (callbacks != null) {
								if (status.isSuccess()) {
									callbacks.onGeoFencingRemoved();
								} else {
									callbacks.onErrorRecieved(status.getStatusCode());
								}
							}
						}
					});
		} catch (SecurityException securityException) {
			// Catch exception generated if the app does not use
			// ACCESS_FINE_LOCATION permission.
		}
	}

	/**
	 * Returns the error string for a geofencing error code.
	 */
	public static String getErrorString(Context context, int errorCode) {
		Resources mResources = context.getResources();
		String mErrorString;
		switch (errorCode) {
		case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
			mErrorString = mResources
					.getString(R.string.geofence_not_available);
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
			mErrorString = mResources
					.getString(R.string.geofence_too_many_geofences);
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
			mErrorString = mResources
					.getString(R.string.geofence_too_many_pending_intents);
			break;
		default:
			mErrorString = mResources.getString(R.string.unknown_geofence_error);
		}
		return mErrorString;
	}

	/**
	 * Registers a geofence for every stored alarm again. PNR-linked alarms that are disabled are
	 * skipped. Alarms without a PNR are always added.
	 */
	public static void setupPreviousStationAlarms(Context context) {
		Dao<SavedTrainAlarm, Date> savedTrainAlarmsDao = DatabaseHelper
				.getInstance(context).getTrainAlarmRequestDao();
		try {
			List<SavedTrainAlarm> savedTrainAlarms = savedTrainAlarmsDao
					.queryBuilder().query();
			for (SavedTrainAlarm savedTrainAlarm : savedTrainAlarms) {
				if(savedTrainAlarm.getPnr()!=null && !savedTrainAlarm.isEnabled()){
					continue;
				}
				getInstance(context).addGeoFencing(savedTrainAlarm);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
