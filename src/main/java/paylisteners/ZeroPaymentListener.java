package paylisteners;

import android.os.Handler;
import android.os.Looper;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.BookingApi;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainZeroPaymentFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Pays the whole fare from Jalrono money; the payment's status goes on as a gateway's would. */
public class ZeroPaymentListener implements TrainZeroPaymentFragment.Listener {

    private final TrainPaymentActivity activity;

    public ZeroPaymentListener(TrainPaymentActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onPayClicked() {
        ProgressDialogHelper.show(activity);
        String txnId = activity.paymentTxnId;
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            PaymentStatus status;
            try {
                status = BookingApi.post("/payments/v1/jalrono-money/pay", new JSONObject().put("txnId", txnId), PaymentStatus.class);
            } catch (ResultException | JSONException e) {
                status = null;
            }
            PaymentStatus answer = status;
            new Handler(Looper.getMainLooper()).post(() -> {
                ProgressDialogHelper.hide(activity);
                activity.handlePaymentStatus(answer);
            });
        });
        executor.shutdown();
    }
}
