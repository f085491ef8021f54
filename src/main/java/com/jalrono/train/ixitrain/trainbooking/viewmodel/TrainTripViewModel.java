/*
 * Fetches a train trip's itinerary and its trip status through two background tasks, each given
 * this view-model and its request. Both results are exposed as read-only LiveData, and each result
 * type pairs the data with the request that produced it, so observers can tell which call a result
 * answers. The most recently started task of each kind is kept in a field so that onCleared can
 * cancel it when the view-model is discarded.
 */
package com.jalrono.train.ixitrain.trainbooking.viewmodel;

import androidx.lifecycle.MutableLiveData;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.common.lib.data.model.DataResult;
import app.common.lib.data.model.ResultWrapper;
import app.common.train.main.trainbooking.trip.task.TrainItineraryTask;
import app.common.train.main.trainbooking.trip.task.TripStatusTask;
import app.common.train.main.trainbooking.viewmodel.TrainTripItineraryTask;
import app.common.train.main.trainbooking.viewmodel.TripStatusPostExecuteListener;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TripStatusResponse;

public final class TrainTripViewModel extends AndroidViewModel {

    public final MutableLiveData<ItineraryResult> itineraryLiveData;
    public final MutableLiveData<TripStatusResult> tripStatusLiveData;
    public TrainItineraryTask itineraryTask;
    public TripStatusTask tripStatusTask;

    public final void fetchItinerary(ItineraryRequest trainTripRequest) {
        // Each call replaces the stored task, so onCleared can only cancel the most recent
        // itinerary task.
        this.itineraryTask = new TrainTripItineraryTask(this, trainTripRequest, this.getApplication());
        // The trip id is the only argument the task is executed with.
        String[] params = new String[]{trainTripRequest.tripId};
        TrainItineraryTask itineraryTask = this.itineraryTask;
        if (itineraryTask != null) {
            itineraryTask.execute(params);
        }

    }

    public final LiveData<ItineraryResult> getItineraryResult() {
        return this.itineraryLiveData;
    }

    public final void fetchTripStatus(TripStatusRequest tripStatusRequest) {
        TripStatusTask task = new TripStatusTask(tripStatusRequest.tripId);
        // The listener is set before execute so it is already in place when the task finishes.
        task.postExecuteListener = new TripStatusPostExecuteListener(this, tripStatusRequest);
        this.tripStatusTask = task;
        TripStatusTask tripStatusTask = this.tripStatusTask;
        if (tripStatusTask != null) {
            // Runs with an empty h.d_2 array as its arguments; the task already has the trip id
            // from its constructor.
            tripStatusTask.execute(new h.d_2[0]);
        }

    }

    public final LiveData<TripStatusResult> getTripStatusResult() {
        return this.tripStatusLiveData;
    }

    @Override
    public void onCleared() {
        // The null checks cover fetches that were never started; cancel gets false for this task
        // and true for the status task.
        TrainItineraryTask itineraryTask = this.itineraryTask;
        if (itineraryTask != null) {
            itineraryTask.cancel(false);
        }

        TripStatusTask tripStatusTask = this.tripStatusTask;
        if (tripStatusTask != null) {
            tripStatusTask.cancel(true);
        }

    }

    public TrainTripViewModel(Application application) {
        super(application);
        // Both LiveData objects are created at construction and are never null, so the getters can
        // be observed before any fetch.
        this.itineraryLiveData = new MutableLiveData<>();
        this.tripStatusLiveData = new MutableLiveData<>();
    }

    /**
     * Only tripId is read by fetchItinerary here; bookingStatus travels with the request for
     * whoever handles the result.
     */
    public static final class ItineraryRequest {
        public final String tripId;
        public final TrainBookingStatus bookingStatus;

        public ItineraryRequest(String tripId, TrainBookingStatus bookingStatus) {
            this.tripId = tripId;
            this.bookingStatus = bookingStatus;
        }
    }

    /**
     * Carries the request back with the data result, so a result can be matched to its trip.
     */
    public static final class ItineraryResult {
        public final ItineraryRequest request;
        public final DataResult<TrainItinerary, ResultException> result;

        public ItineraryResult(ItineraryRequest request, DataResult<TrainItinerary, ResultException> result) {
            this.request = request;
            this.result = result;
        }
    }

    /**
     * Same pairing for trip status, with the response wrapped in a ResultWrapper instead of a
     * DataResult.
     */
    public final static class TripStatusResult {
        public final TrainTripViewModel.TripStatusRequest request;
        public final ResultWrapper<TripStatusResponse> result;

        public TripStatusResult(TrainTripViewModel.TripStatusRequest tripRequest, ResultWrapper<TripStatusResponse> resultWrapper) {
            this.request = tripRequest;
            this.result = resultWrapper;
        }
    }

    public final static class TripStatusRequest {
        public final String tripId;

        public TripStatusRequest(String tripId) {
            this.tripId = tripId;
        }
    }
}
