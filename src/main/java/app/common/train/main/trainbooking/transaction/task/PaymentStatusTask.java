package app.common.train.main.trainbooking.transaction.task;

import android.os.Handler;
import android.os.Looper;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel.PaymentTransactionViewModel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Asks the payment server for a payment's outcome, then loads the transaction's detail again. */
public class PaymentStatusTask {

    private final PaymentTransactionViewModel viewModel;
    private final String orderId;
    private final String transactionId;

    public PaymentStatusTask(PaymentTransactionViewModel viewModel, String orderId, String transactionId) {
        this.viewModel = viewModel;
        this.orderId = orderId;
        this.transactionId = transactionId;
    }

    public void execute() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(this::check);
        executor.shutdown();
    }

    private void check() {
        try {
            BookingApi.get("/payments/v1/status/" + orderId, PaymentStatus.class);
        } catch (ResultException e) {
            // The detail below shows where the transaction stands either way.
        }
        new Handler(Looper.getMainLooper()).post(() -> viewModel.fetchTransactionDetail(transactionId));
    }
}
