package com.jalrono.train.ixitrain.loader;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.TaskResult;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;

/**
 * The seat availability of {@link AvailabilityLoader} for a refreshed cell, as a result or the
 * error that it could not be had.
 */
public class TrainAvailabilityResultLoader extends AsyncTaskLoader<TaskResult<AvailabilityResponse, ResultException>> {

    private final AvailabilityLoader loader;

    public TrainAvailabilityResultLoader(Context context, String trainNumber, String day, String month, String originCode,
            String destinationCode, String travelClass, String quota) {
        super(context);
        loader = new AvailabilityLoader(context, trainNumber, day, month, originCode, destinationCode, travelClass, quota);
    }

    @Override
    public TaskResult<AvailabilityResponse, ResultException> loadInBackground() {
        AvailabilityResponse response = loader.loadInBackground();
        return response != null ? new TaskResult<AvailabilityResponse, ResultException>(response)
                : new TaskResult<AvailabilityResponse, ResultException>(new ResultException(0, "Availability not found"));
    }
}
