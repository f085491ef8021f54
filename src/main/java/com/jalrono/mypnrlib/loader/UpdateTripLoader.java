/*
 * Refreshes a train trip's PNR details in the background, derives its delay from running status,
 * and writes the updated trip back to the database. Returns the trip on success and null on
 * failure or when no trip was given.
 */
package com.jalrono.mypnrlib.loader;

import android.content.Context;
import android.util.Log;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.train.TrainItinerary;

public class UpdateTripLoader extends AsyncTaskLoader<TrainItinerary> {

	private static final String TAG = UpdateTripLoader.class.getSimpleName();
	private TrainItinerary trip;

	public UpdateTripLoader(Context context, TrainItinerary itinerary) {
		super(context);
		trip = itinerary;
	}

	@Override
	public TrainItinerary loadInBackground() {
		try {
			if (trip != null) {
				// The steps run in this order so that the delay is computed from freshly fetched
				// details and the database row receives both.
				TrainPNRStatusHelper.updateTripDetail(getContext(), trip);
				trip.updateDelayFromRunningStatus();
				OrmDatabaseHelper.getInstance(getContext()).getTrainItineraryDao().update(trip);
				return trip;
			}
		} catch (Exception e) {
			// A throw can only come from inside the null check, so trip is non-null when its PNR
			// is logged here.
			Log.e(TAG, new StringBuilder("Problem making PNR request for ").append(trip.getPnr()).toString(), e);
		}
		return null;
	}

}
