/*
 * Runs one request-status lookup for a train between two stations on the thread pool and publishes
 * the outcome as a Result. An error is passed on as is. A successful TrainRequestResponse is
 * wrapped in a new TrainRequestEntry whose responses map holds just that one response, keyed by
 * the boarding and deboarding pair.
 */
package com.jalrono.train.ixitrain.seatavailability.v2.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import androidx.lifecycle.LiveData;
import android.os.AsyncTask;

import com.base.lib.core.framework.Result;
import com.base.app.train.booking.availability.tasks.RequestStatusTask;
import com.base.app.train.booking.availability.util.RequestKeys;
import com.base.app.train.booking.availability.model.RequestStatusParams;
import com.base.app.train.booking.availability.model.TrainRequestEntry;
import com.base.app.train.booking.availability.model.TrainRequestResponse;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.model.Train;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrainIRAvailabilityViewModel extends ViewModel {

    public MutableLiveData<Result<TrainRequestEntry, ResultException>> availabilityResult;

    public TrainIRAvailabilityViewModel() {
        availabilityResult = new MutableLiveData<>();
    }

    public void fetchAvailability(Train train, String boarding, String deboarding, Date journeyDate) {
        RequestStatusParams requestStatusParams = new RequestStatusParams(train, boarding, deboarding, journeyDate);
        RequestStatusTask task = new RequestStatusTask();
        // postValue works from whichever thread the task invokes this listener on.
        task.postExecuteListener = (Result<TrainRequestResponse, ResultException> result) -> {
            if (result.isError()) {
                availabilityResult.postValue(new Result<>(result.error));
            } else {
                TrainRequestResponse response = result.value;
                TrainRequestEntry value = new TrainRequestEntry();
                Map<String, TrainRequestResponse> responses = new HashMap<>();
                // The key comes from the same two station strings passed to fetchAvailability, so
                // a lookup with those strings finds this response.
                responses.put(RequestKeys.create(boarding, deboarding), response);
                value.setResponses(responses);
                availabilityResult.postValue(new Result<>(value));
            }
        };
        // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks instead of
        // queuing on the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestStatusParams);
    }

    public LiveData<Result<TrainRequestEntry, ResultException>> getAvailabilityResult() {
        return availabilityResult;
    }
}
