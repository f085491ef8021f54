package zeropayment;

import android.os.Bundle;

import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainZeroPaymentFragment;

/** Pays with the payment the trip already has: the trip is booked again with it. */
public class ReusePaymentListener implements TrainZeroPaymentFragment.Listener {

    private final TrainPaymentActivity activity;
    private final Bundle bundle;

    public ReusePaymentListener(TrainPaymentActivity activity, Bundle bundle) {
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    public void onPayClicked() {
        ProgressDialogHelper.show(activity);
        activity.getSupportLoaderManager().restartLoader(0, bundle, activity.rebookLoaderCallbacks).forceLoad();
    }
}
