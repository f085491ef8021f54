package com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TrainPaymentTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.lib.data.model.DataResult;

/** Loads the payment transaction of a trip (GET /trains/v1/booking/transactions/{tripId}). */
public class TrainPaymentTransactionViewModel extends ViewModel {

    private final MutableLiveData<DataResult<TrainPaymentTransaction, ResultException>> paymentTransaction = new MutableLiveData<>();

    public LiveData<DataResult<TrainPaymentTransaction, ResultException>> getPaymentTransaction() {
        return paymentTransaction;
    }

    public void fetchPaymentTransaction(String tripId) {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            try {
                paymentTransaction.postValue(new DataResult<>(BookingApi.<TrainPaymentTransaction>get(
                        "/trains/v1/booking/transactions/" + tripId, TrainPaymentTransaction.class)));
            } catch (ResultException e) {
                paymentTransaction.postValue(new DataResult<>(e));
            }
        });
        executor.shutdown();
    }
}
