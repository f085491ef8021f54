package app.common.train.main.trainbooking.transaction.task;

import android.os.Handler;
import android.os.Looper;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.framework.ResultListener;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TransactionDetail;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.common.lib.data.model.DataResult;

/** Loads a payment transaction's detail (its refunds) from the booking server. */
public class TransactionDetailTask {

    private final String transactionId;
    private final ResultListener<DataResult<TransactionDetail, ResultException>> listener;

    public TransactionDetailTask(String transactionId, ResultListener<DataResult<TransactionDetail, ResultException>> listener) {
        this.transactionId = transactionId;
        this.listener = listener;
    }

    /** Loads it on a background thread; the listener is told on the main thread. */
    public void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::load);
        executor.shutdown();
    }

    private void load() {
        DataResult<TransactionDetail, ResultException> result;
        try {
            result = new DataResult<>(BookingApi.<TransactionDetail>get("/trains/v1/booking/transaction-detail/" + transactionId,
                    TransactionDetail.class));
        } catch (ResultException e) {
            result = new DataResult<>(e);
        }
        DataResult<TransactionDetail, ResultException> loaded = result;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(loaded));
    }
}
