package com.jalrono.train.ixitrain.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.services.TrainAvailabilityService;

/**
 * Loads the railway enquiry's seat availability of a train, class and quota from a day on; null
 * when the enquiry gives none.
 */
public class AvailabilityLoader extends AsyncTaskLoader<AvailabilityResponse> {

    private final String[] params;

    public AvailabilityLoader(Context context, String trainNumber, String day, String month, String originCode,
            String destinationCode, String travelClass, String quota) {
        super(context);
        params = new String[] {trainNumber, day, month, originCode, destinationCode, travelClass, quota};
    }

    @Override
    public AvailabilityResponse loadInBackground() {
        try {
            return TrainAvailabilityService.fetchAvailability(params[0], params[1], params[2], params[3], params[4],
                    params[5], params[6]);
        } catch (Exception e) {
            return null;
        }
    }
}
