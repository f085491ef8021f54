package app.common.train.main.ui.booking.helper;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.transcation.models.TransactionStatus;

/** How a booking's status looks: booked in green, failed or cancelled in red, the rest pending in amber. */
public final class TrainBookingUiHelper {

    private TrainBookingUiHelper() {
    }

    public static int getStatusIcon(TransactionStatus.Status status) {
        switch (kind(status)) {
            case 0:
                return R.drawable.ic_transaction_status_success;
            case 1:
                return R.drawable.ic_transaction_status_failure;
            default:
                return R.drawable.ic_transaction_status_pending;
        }
    }

    public static String getStatusColor(TransactionStatus.Status status) {
        switch (kind(status)) {
            case 0:
                return "#2E7D32";
            case 1:
                return "#C62828";
            default:
                return "#EF6C00";
        }
    }

    /** A pre-book that could not be made: its message. */
    public static void showPreBookError(Activity activity, TrainPreBookResponse response) {
        new AlertDialog.Builder(activity).setMessage(response.getMessage()).setPositiveButton(android.R.string.ok, null).show();
    }

    private static int kind(TransactionStatus.Status status) {
        if (status == TransactionStatus.Status.BOOKING_SUCCESS) {
            return 0;
        }
        if (status == TransactionStatus.Status.CANCELLED || status == TransactionStatus.Status.PAYMENT_FAILURE
                || status == TransactionStatus.Status.PAYMENT_SUCCESS_BOOKING_FAILURE) {
            return 1;
        }
        return 2;
    }
}
