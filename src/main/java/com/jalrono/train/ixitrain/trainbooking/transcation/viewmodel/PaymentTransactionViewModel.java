/*
 * Holds the transaction-detail and pre-book results for the transaction screen and starts the
 * tasks that produce them. A weak reference to the attached view support is used to show and hide
 * progress, and every use checks that it is still attached and still reachable.
 * fetchTransactionDetail shows progress, runs the detail task, then hides progress and posts the
 * result to transactionDetailData. The status task and the pre-book listener are handed this
 * view-model itself.
 */
package com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel;

import androidx.lifecycle.MutableLiveData;

import android.app.Application;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.jalrono.lib.components.framework.ResultListener;
import app.common.lib.data.model.DataResult;
import app.common.train.main.trainbooking.transaction.view.PaymentViewSupport;
import app.common.train.main.trainbooking.transaction.task.TransactionDetailTask;
import app.common.train.main.trainbooking.transaction.task.TrainPreBookTask;
import app.common.train.main.trainbooking.transaction.task.PaymentStatusTask;
import app.common.train.main.trainbooking.transaction.task.PreBookResultListener;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TransactionDetail;

import java.lang.ref.WeakReference;

public class PaymentTransactionViewModel extends AndroidViewModel {

    /**
     * Weak, so the view-model does not keep the view support, and what it refers to, alive; it is
     * null after clearView.
     */
    public WeakReference<PaymentViewSupport> viewRef;

    public MutableLiveData<DataResult<TransactionDetail, ResultException>> transactionDetailData = new MutableLiveData<>();
    public MutableLiveData<TrainPreBookResponse> preBookData = new MutableLiveData<>();

    public PaymentTransactionViewModel(Application application) {
        super(application);
    }

    public void attachView(PaymentViewSupport paymentViewSupport) {
        viewRef = new WeakReference<>(paymentViewSupport);
    }

    public void clearView() {
        viewRef = null;
    }

    public LiveData<DataResult<TransactionDetail, ResultException>> getTransactionDetailData() {
        return transactionDetailData;
    }

    public LiveData<TrainPreBookResponse> getPreBookData() {
        return preBookData;
    }

    public void fetchPaymentStatus(String affiliateOrderId) {
        // Both checks are needed: the reference is null after clearView, and its target may have
        // been collected.
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showProgress();
        }

        // The affiliate order id is passed in both argument positions.
        PaymentStatusTask fetchPaymentTask = new PaymentStatusTask(this, affiliateOrderId, affiliateOrderId);
        fetchPaymentTask.execute();
    }

    public void fetchTransactionDetail(String transactionId) {
        if (viewRef != null && viewRef.get() != null) {
            viewRef.get().showProgress();
        }

        ResultListener<DataResult<TransactionDetail, ResultException>> listener = result -> {
            if (viewRef != null && viewRef.get() != null) {
                viewRef.get().hideProgress();
            }

            // postValue can be called from any thread and delivers on the main thread; if several
            // results are posted before delivery, observers see only the last one.
            transactionDetailData.postValue(result);
        };

        TransactionDetailTask task = new TransactionDetailTask(transactionId, listener);
        task.execute();
    }

    public final void retryBooking(String tripId, TrainPreBookResponse preBookResponse) {
        TrainPreBookTask preBookAsyncTask = new TrainPreBookTask();
        // The application is passed as the context, so the task does not hold an activity.
        preBookAsyncTask.preBook(getApplication(), tripId, preBookResponse, new PreBookResultListener(this, preBookResponse));
    }
}
