package paymentsheets;

import android.content.DialogInterface;

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;

/** "Search again": back to the train search. */
public class SearchAgainClickListener implements DialogInterface.OnClickListener {

    private final TrainPaymentActivity activity;

    public SearchAgainClickListener(TrainPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.navigateToTrainSearch();
    }
}
