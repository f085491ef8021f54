/*
 * Keeps per-train availability and request-status state for a list of trains, plus a one-shot
 * cached availability lookup. availabilityByTrain maps a train number to a TrainEntry whose
 * details and statuses are keyed by class and quota; requestStatusByTrain maps a train number to a
 * TrainRequestEntry whose responses and statuses are keyed by the boarding and deboarding pair.
 * Each fetch marks its key LOADING or REQUESTED, starts a task on the thread pool and records it
 * in a running list; the task's listener removes it, writes the final status and data into the
 * same map, and republishes it. The maps are changed in place and re-set on their LiveData to
 * notify observers, and setValue requires all of this to run on the main thread.
 */
package com.jalrono.train.ixitrain.trainbooking.listing.async;

import androidx.lifecycle.MutableLiveData;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import android.os.AsyncTask;

import com.base.lib.core.framework.Result;
import com.base.app.train.booking.availability.tasks.CachedAvailabilityTask;
import com.base.app.train.booking.availability.tasks.RequestStatusTask;
import com.base.app.train.booking.availability.tasks.TrainAvailabilityTask;
import com.base.app.train.booking.availability.util.RequestKeys;
import com.base.app.train.booking.availability.model.AvailabilityKey;
import com.base.app.train.booking.availability.model.AvailabilityResponse;
import com.base.app.train.booking.availability.model.CachedAvailability;
import com.base.app.train.booking.availability.model.CachedAvailabilityParams;
import com.base.app.train.booking.availability.model.RequestStatusParams;
import com.base.app.train.booking.availability.model.TrainEntry;
import com.base.app.train.booking.availability.model.TrainRequestEntry;
import com.base.app.train.booking.availability.model.TrainRequestResponse;
import com.base.app.train.tracking.booking.availability.AvailabilityTracker;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.BookingFormConfig;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClass;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityData;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailabilityRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainAvailabilityViewModel extends AndroidViewModel {

    /**
     * Starts with a null value; fetchAvailability puts in an empty map before first use.
     */
    public MutableLiveData<Map<String, TrainEntry>> availabilityByTrain;
    public MutableLiveData<Map<String, TrainRequestEntry>> requestStatusByTrain;

    /**
     * Filled only by loadCachedAvailability, independently of the two maps above.
     */
    public MutableLiveData<Result<Map<String, CachedAvailability>, ResultException>> cachedAvailabilityResult;

    /**
     * Tasks are added when started and removed by their listeners, so these lists hold the ones
     * onCleared may still need to cancel.
     */
    public List<TrainAvailabilityTask> runningAvailabilityTasks;
    public List<RequestStatusTask> runningRequestTasks;

    public TrainAvailabilityViewModel(Application application) {
        super(application);

        availabilityByTrain = new MutableLiveData<>();
        requestStatusByTrain = new MutableLiveData<>();

        cachedAvailabilityResult = new MutableLiveData<>();

        runningAvailabilityTasks = new ArrayList<>();
        runningRequestTasks = new ArrayList<>();
    }

    /**
     * Keeps only trains present in both the cache and the given list; e.g. a cache with 12951 and
     * 12952 and trains 12951 and 12010 gives a map with just 12951.
     */
    public void loadCachedAvailability(TrainBetweenSearchRequest request, String date, List<Train> trains) {
        CachedAvailabilityTask cachedAvailabilityTask = new CachedAvailabilityTask();
        cachedAvailabilityTask.postExecuteListener = cache -> {
            Result<Map<String, CachedAvailability>, ResultException> result;
            // A null cache is the only case reported as an error, with code 1001; a cache without
            // matching trains gives an empty map.
            if (cache != null) {
                Map<String, CachedAvailability> cachedAvails = new HashMap<>();
                for (Train train : trains) {
                    if (cache.containsKey(train.getTrainNumber())) {
                        CachedAvailability avails = new CachedAvailability();
                        avails.availability = cache.get(train.getTrainNumber());
                        cachedAvails.put(train.getTrainNumber(), avails);
                    }
                }

                result = new Result<>(cachedAvails);
            } else {
                result = new Result<>(new ResultException(1001, "Could not fetch cached availabilities"));
            }
            cachedAvailabilityResult.postValue(result);
        };
        // The cache is looked up by origin and destination codes, the date and a key derived from
        // the whole search request.
        CachedAvailabilityParams params = new CachedAvailabilityParams(request.getOriginStation().getStationCode(),
                request.getDestStation().getStationCode(),
                date,
                RequestKeys.create(request));
        cachedAvailabilityTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    public LiveData<Result<Map<String, CachedAvailability>, ResultException>> getCachedAvailabilityResult() {
        return cachedAvailabilityResult;
    }

    public LiveData<Map<String, TrainEntry>> getAvailabilityByTrain() {
        return availabilityByTrain;
    }

    public LiveData<Map<String, TrainRequestEntry>> getRequestStatusByTrain() {
        return requestStatusByTrain;
    }

    @Override
    public void onCleared() {
        // Both lists are merged into one so a single loop cancels every tracked task.
        List<AsyncTask> tasks = new ArrayList<>();
        tasks.addAll(runningRequestTasks);
        tasks.addAll(runningAvailabilityTasks);
        for (AsyncTask task : tasks) {
            if (task != null && !task.isCancelled()) {
                task.cancel(true);
            }
        }
    }

    public void fetchAvailability(Train train, ReservationClass reservationClass, Date date, Quota quota) {
        // updateAvailabilityStatus dereferences this map, so it must exist before any status is
        // written.
        if (availabilityByTrain.getValue() == null) {
            availabilityByTrain.setValue(new HashMap<>());
        }
        TrainAvailabilityRequest.Builder availabilityRequestBuilder = new TrainAvailabilityRequest.Builder();
        availabilityRequestBuilder.date = date;
        availabilityRequestBuilder.trainNumber = train.getTrainNumber();
        availabilityRequestBuilder.boarding = train.getBoard();
        availabilityRequestBuilder.deBoarding = train.getDeBoard();
        availabilityRequestBuilder.reservationClass = reservationClass;
        availabilityRequestBuilder.quota = quota;
        TrainAvailabilityRequest availabilityRequest = availabilityRequestBuilder.build();

        TrainAvailabilityTask task = new TrainAvailabilityTask();
        task.train = train;
        task.postExecuteListener = result -> {
            // Removes the finished task so onCleared no longer tries to cancel it.
            runningAvailabilityTasks.remove(task);
            if (result.isError()) {
                updateAvailabilityStatus(train, reservationClass, quota,
                        new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.ERROR, result.error.getMessage()));
                // The same map is set again because it was changed in place; this is what notifies
                // observers.
                availabilityByTrain.setValue(availabilityByTrain.getValue());
            } else {
                AvailabilityResponse response = result.value;
                Map<String, TrainEntry> trainAggregation = availabilityByTrain.getValue();

                // Creates the train's entry if updateAvailabilityStatus has not already done so.
                TrainEntry agg = trainAggregation.get(train.getTrainNumber());
                if (agg == null) {
                    agg = new TrainEntry();
                    trainAggregation.put(train.getTrainNumber(), agg);
                }

                BookingFormConfig bookingFormConfig = response.bookingFormConfig;
                Map<AvailabilityKey, ReservationClassDetail> details = agg.details;
                if (details == null) {
                    details = new HashMap<>();
                    agg.details = details;
                }
                // A later fetch for the same class and quota replaces the stored detail.
                details.put(AvailabilityKey.create(reservationClass, quota), response.detail);
                // A response with no availabilities is EMPTY rather than SUCCESS, while its detail
                // is still stored above.
                if (response.detail.getAvailabilities().isEmpty()) {
                    updateAvailabilityStatus(train, reservationClass, quota,
                            new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.EMPTY));
                } else {
                    updateAvailabilityStatus(train, reservationClass, quota,
                            new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.SUCCESS));
                }
                availabilityByTrain.setValue(availabilityByTrain.getValue());
            }
        };
        // The task is added to the running list after it has been started.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, availabilityRequest);
        runningAvailabilityTasks.add(task);

        // Tracking uses the codes from the built request, not the Train fields passed in.
        AvailabilityTracker.track(getApplication(),
                availabilityRequest.getSrcCode(),
                availabilityRequest.getDestCode(),
                availabilityRequest.getReservationClass().getCode());

        // Marks this class and quota LOADING and publishes the map so observers see the pending
        // state.
        updateAvailabilityStatus(train, reservationClass, quota, new TrainAvailabilityData.Status(TrainAvailabilityData.Status.Type.LOADING));
        availabilityByTrain.setValue(availabilityByTrain.getValue());
    }

    /**
     * Only writes into the current map, creating the train entry and its statuses map on demand;
     * it does not publish, so callers must re-set availabilityByTrain afterwards, and the map must
     * already be non-null.
     */
    public final void updateAvailabilityStatus(Train train,
                                               ReservationClass rc,
                                               Quota quota,
                                               TrainAvailabilityData.Status status) {
        Map<String, TrainEntry> trainAggregationMap = availabilityByTrain.getValue();
        TrainEntry agg = trainAggregationMap.get(train.getTrainNumber());
        if (agg == null) {
            agg = new TrainEntry();
            trainAggregationMap.put(train.getTrainNumber(), agg);
        }

        Map<AvailabilityKey, TrainAvailabilityData.Status> statuses = agg.statuses;
        if (statuses == null) {
            statuses = new HashMap<>();
            agg.statuses = statuses;
        }
        statuses.put(AvailabilityKey.create(rc, quota), status);
    }

    public void fetchRequestStatus(Train train, String boarding, String deboarding, Date journeyDate) {
        // updateRequestStatus dereferences this map, so it must exist before any status is
        // written.
        if (requestStatusByTrain.getValue() == null) {
            requestStatusByTrain.setValue(new HashMap<>());
        }
        RequestStatusParams requestStatusParams = new RequestStatusParams(train, boarding, deboarding, journeyDate);

        RequestStatusTask requestStatusTask = new RequestStatusTask();
        requestStatusTask.postExecuteListener = (Result<TrainRequestResponse, ResultException> result) -> {
            // Removes the finished task so onCleared no longer tries to cancel it.
            runningRequestTasks.remove(requestStatusTask);
            if (result.isError()) {
                // Error code 1101 is recorded as CANCELLED; any other error code is recorded as
                // ERROR, and both keep the error message.
                if (result.error.getCode() == 1101) {
                    updateRequestStatus(train, boarding, deboarding,
                            new RequestStatus(RequestStatus.Type.CANCELLED, result.error.getMessage()));
                } else {
                    updateRequestStatus(train, boarding, deboarding,
                            new RequestStatus(RequestStatus.Type.ERROR, result.error.getMessage()));
                }
            } else {
                // The RESULT status is written first, then the response is stored under the same
                // station-pair key.
                updateRequestStatus(train, boarding, deboarding, new RequestStatus(RequestStatus.Type.RESULT));

                TrainRequestResponse response = result.value;
                Map<String, TrainRequestEntry> aggregateMap = requestStatusByTrain.getValue();
                TrainRequestEntry agg = aggregateMap.get(train.getTrainNumber());
                if (agg == null) {
                    agg = new TrainRequestEntry();
                    aggregateMap.put(train.getTrainNumber(), agg);
                }

                Map<String, TrainRequestResponse> responses = agg.responses;
                if (responses == null) {
                    responses = new HashMap<>();
                    agg.setResponses(responses);
                }
                // A later request for the same boarding and deboarding pair replaces the stored
                // response.
                responses.put(RequestKeys.create(boarding, deboarding), response);
            }
            // Republished on both error and success so observers see the new status.
            requestStatusByTrain.setValue(requestStatusByTrain.getValue());
        };
        requestStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestStatusParams);
        runningRequestTasks.add(requestStatusTask);
        // Marks this station pair REQUESTED and publishes the map so observers see the pending
        // state.
        updateRequestStatus(train, boarding, deboarding, new RequestStatus(RequestStatus.Type.REQUESTED));
        requestStatusByTrain.setValue(requestStatusByTrain.getValue());
    }

    /**
     * Mirrors updateAvailabilityStatus for request statuses: it creates the train entry and its
     * statuses map on demand, does not publish, and needs requestStatusByTrain to hold a non-null
     * map.
     */
    public final void updateRequestStatus(Train train, String boarding, String deboarding, RequestStatus status) {
        Map<String, TrainRequestEntry> aggregateMap = requestStatusByTrain.getValue();
        TrainRequestEntry agg = aggregateMap.get(train.getTrainNumber());
        if (agg == null) {
            agg = new TrainRequestEntry();
            aggregateMap.put(train.getTrainNumber(), agg);
        }

        Map<String, RequestStatus> statuses = agg.statuses;
        if (statuses == null) {
            statuses = new HashMap<>();
            agg.statuses = statuses;
        }
        statuses.put(RequestKeys.create(boarding, deboarding), status);
    }
}
