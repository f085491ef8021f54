package paymentsheets;

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.ui.widget.GenericPositiveNegativeButtonBottomsheet;

/** The sheet that asks before leaving the payment: "yes" leaves, "no" stays. */
public class BackClickSheetListener implements GenericPositiveNegativeButtonBottomsheet.Listener {

    private final TrainPaymentActivity activity;
    private final BackClickSheetContent content;
    private final GenericPositiveNegativeButtonBottomsheet sheet;

    public BackClickSheetListener(TrainPaymentActivity activity, BackClickSheetContent content,
                                  GenericPositiveNegativeButtonBottomsheet sheet) {
        this.activity = activity;
        this.content = content;
        this.sheet = sheet;
    }

    @Override
    public void onPositiveClick() {
        TrainPaymentActivity.trackBackSheetAction(activity, content.fromPaymentPage, content.positiveText);
        sheet.dismissAllowingStateLoss();
        TrainPaymentActivity.performSuperBackPressed(activity);
    }

    @Override
    public void onNegativeClick() {
        TrainPaymentActivity.trackBackSheetAction(activity, content.fromPaymentPage, content.negativeText);
        sheet.dismissAllowingStateLoss();
    }
}
