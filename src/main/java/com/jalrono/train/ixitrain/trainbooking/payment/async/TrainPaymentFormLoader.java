package com.jalrono.train.ixitrain.trainbooking.payment.async;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentFormRequest;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentFormResponse;

import org.json.JSONException;

import core.Resource;

/** Opens the payment of a pre-booked trip at the server. */
public class TrainPaymentFormLoader extends AsyncTaskLoader<Resource<TrainPaymentFormResponse, ResultException>> {

    private final TrainPaymentFormRequest request;

    public TrainPaymentFormLoader(Context context, TrainPaymentFormRequest request) {
        super(context);
        this.request = request;
    }

    @Override
    public Resource<TrainPaymentFormResponse, ResultException> loadInBackground() {
        try {
            return Resource.success(BookingApi.<TrainPaymentFormResponse>post("/trains/v1/booking/payment-form",
                    request.toJsonObject(), TrainPaymentFormResponse.class));
        } catch (ResultException e) {
            return Resource.failure(e);
        } catch (JSONException e) {
            return Resource.failure(new ResultException(0, e.getMessage()));
        }
    }
}
