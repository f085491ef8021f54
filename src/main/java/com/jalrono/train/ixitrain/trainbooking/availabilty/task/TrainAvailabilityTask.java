package com.jalrono.train.ixitrain.trainbooking.availabilty.task;

import android.os.AsyncTask;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityData;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;

import org.json.JSONException;

/**
 * Asks the booking server for the bookable availability of the requested class; the result is a
 * TaskResult of the TrainAvailabilityData, or of the error.
 */
public class TrainAvailabilityTask extends AsyncTask<TrainAvailabilityRequest, Void, Object> {

    @Override
    protected Object doInBackground(TrainAvailabilityRequest... requests) {
        try {
            TrainAvailabilityData data = BookingApi.post("/trains/v1/booking/availability",
                    requests[0].toJsonObject(), TrainAvailabilityData.class);
            return new TaskResult<TrainAvailabilityData, ResultException>(data);
        } catch (ResultException e) {
            return new TaskResult<TrainAvailabilityData, ResultException>(e);
        } catch (JSONException e) {
            return new TaskResult<TrainAvailabilityData, ResultException>(new ResultException(0, e.getMessage()));
        }
    }
}
