/*
 * Fetches a booking retry for a trip: it sets a Gson mapper for TrainPreBookResponse on the
 * GenericAPILiveData, builds the retry URL from the trip id and starts the fetch. Observers of
 * getRetryResult receive the mapped Resource.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.async;

import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.network.GenericAPILiveData;
import com.jalrono.lib.components.network.GenericGsonTransform;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import java.lang.reflect.Type;

import core.Resource;
import trainanalytics.BookingUrlBuilder;

public final class BookingRetryViewModel extends ViewModel {
    public final GenericAPILiveData<Resource<TrainPreBookResponse, ResultException>> retryResult;

    public final void fetchBookingRetry(String tripId) {
        Type type = TrainPreBookResponse.class;
        // The mapper is installed before fetch so the response is parsed as TrainPreBookResponse;
        // it is set again on every call.
        this.retryResult.setResponseMapper(new GenericGsonTransform<TrainPreBookResponse>().forType(type));
        String url = BookingUrlBuilder.getBookingRetry(tripId);
        this.retryResult.fetch(url);
    }

    public final GenericAPILiveData<Resource<TrainPreBookResponse, ResultException>> getRetryResult() {
        return this.retryResult;
    }

    /**
     * The LiveData is created once here, so every fetch publishes to the same instance.
     */
    public BookingRetryViewModel() {
        this.retryResult = new GenericAPILiveData<>();
    }
}
