package confirmationdialog;

import android.app.Dialog;
import android.view.View;

import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingConfirmationFragment;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;

/** "Retry" in the dialog of a failed rebook: the pre-booked trip is sent on again. */
public class RetryClickListener implements View.OnClickListener {

    private final Dialog dialog;
    private final TrainBookingConfirmationFragment fragment;

    public RetryClickListener(Dialog dialog, TrainBookingConfirmationFragment fragment, int id) {
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        TrainPaymentActivity activity = (TrainPaymentActivity) fragment.requireActivity();
        activity.handlePreBookResponse(activity.preBookResponse);
    }
}
