/*
 * Starts the payment check, status update, burn fetch and payment data update requests, each as
 * its own task whose result lands in a LiveData holder. Every holder except paymentDataResult is
 * created lazily by its getter, and onCleared cancels whichever tasks have been started.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.async;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import core.app.lib.data.result.Result;
import core.app.train.main.booking.payment.gateway.contract.PaymentDataProvider;
import core.app.train.main.booking.payment.gateway.tasks.PaymentCheckTask;
import core.app.train.main.booking.payment.gateway.tasks.PaymentFetchTask;
import core.app.train.main.booking.payment.gateway.tasks.PaymentStatusUpdateTask;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentData;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentStatus;

public class LazyPaymentViewModel extends ViewModel implements PaymentDataProvider {

    public PaymentFetchTask fetchTask;

    public PaymentCheckTask pollTask;

    /**
     * Null until getCheckResult runs; checkPayment calls that getter, so the holder exists by the
     * time the task gets it.
     */
    public MutableLiveData<Result<Boolean, ResultException>> checkResult;

    public MutableLiveData<Result<Boolean, ResultException>> updateResult;

    public PaymentStatusUpdateTask updateStatusTask;

    /**
     * Null until getPaymentStatusResult is called.
     */
    public MutableLiveData<PaymentStatus> paymentStatus;

    public UpdatedPaymentDataTask updatePaymentDataTask;
    public MutableLiveData<Result<PaymentData, ResultException>> paymentDataResult = new MutableLiveData<>();

    public void checkPayment(String juspayOrderId) {
        // Going through getCheckResult gives the task a non-null holder even if no observer has
        // asked for it yet.
        pollTask = new PaymentCheckTask(getCheckResult());
        pollTask.execute(juspayOrderId);
    }

    public void updatePaymentStatus(String orderId, String paymentId, String juspayOrderId) {
        // Passes the field as it stands, so getPaymentStatusResult must run first for the task to
        // receive a holder instead of null.
        updateStatusTask = new PaymentStatusUpdateTask(paymentStatus);
        updateStatusTask.execute(orderId, paymentId, juspayOrderId);
    }

    public void fetchBurnStatus(String paymentId) {
        // Each call replaces fetchTask, so onCleared can only cancel the most recent fetch.
        fetchTask = new PaymentFetchTask(getUpdateResult());
        fetchTask.execute(paymentId);
    }

    public MutableLiveData<PaymentStatus> getPaymentStatusResult() {
        if (paymentStatus == null) {
            paymentStatus = new MutableLiveData<>();
        }
        return paymentStatus;
    }

    public MutableLiveData<Result<Boolean, ResultException>> getCheckResult() {
        if (checkResult == null) {
            checkResult = new MutableLiveData<>();
        }

        return checkResult;
    }

    public MutableLiveData<Result<Boolean, ResultException>> getUpdateResult() {
        if (updateResult == null) {
            updateResult = new MutableLiveData<>();
        }

        return updateResult;
    }

    @Override
    public void onCleared() {
        // Each task field is null until its method first runs, hence the null checks; a task
        // already cancelled is skipped, and cancel(true) may interrupt a worker that is still
        // running.
        if (updateStatusTask != null && !updateStatusTask.isCancelled()) {
            updateStatusTask.cancel(true);
        }

        if (fetchTask != null && !fetchTask.isCancelled()) {
            fetchTask.cancel(true);
        }

        if (pollTask != null && !pollTask.isCancelled()) {
            pollTask.cancel(true);
        }

        if (updatePaymentDataTask != null && !updatePaymentDataTask.isCancelled()) {
            updatePaymentDataTask.cancel(true);
        }
    }

    @Override
    public LiveData<Result<PaymentData, ResultException>> getPaymentDataResult() {
        return paymentDataResult;
    }

    @Override
    public void updatePaymentData(String baseUrl, String paymentId, String gateway) {
        // Writes into the eagerly created paymentDataResult, so observers obtained from
        // getPaymentDataResult see the outcome.
        updatePaymentDataTask = new UpdatedPaymentDataTask(baseUrl, paymentId, gateway, paymentDataResult);
        updatePaymentDataTask.execute();
    }
}
