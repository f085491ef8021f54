package com.jalrono.train.ixitrain.trainbooking.booking.async;

import androidx.lifecycle.ViewModel;

import com.base.lib.core.framework.Result;
import com.base.app.train.booking.prebook.model.TrainPreBookTypeToken;
import com.base.app.train.network.UrlBuilder;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.network.GenericAPILiveData;
import com.jalrono.lib.components.network.GenericGsonTransform$getTransform$1;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import java.lang.reflect.Type;

/**
 * Fetches the booking retry result for a trip through GenericAPILiveData.
 */
public final class BookingRetryViewModel extends ViewModel {
    public final GenericAPILiveData<Result<TrainPreBookResponse, ResultException>> retryResult;

    public final void fetchBookingRetry(String tripId) {
        // The transform must be set before fetch so that the response is parsed as
        // TrainPreBookResponse. Each call replaces the transform.
        Type type = new TrainPreBookTypeToken().getType();
        this.retryResult.transform = new GenericGsonTransform$getTransform$1(type);
        String url = UrlBuilder.getBookingRetryUrl(tripId);
        this.retryResult.fetch(url);
    }

    public final GenericAPILiveData<Result<TrainPreBookResponse, ResultException>> getRetryResult() {
        return this.retryResult;
    }

    public BookingRetryViewModel() {
        this.retryResult = new GenericAPILiveData<>();
    }
}
