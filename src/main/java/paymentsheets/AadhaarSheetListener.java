package paymentsheets;

import com.jalrono.train.ixitrain.aadhar.AadharLinkingBottomSheetFragment;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;

/** The Aadhaar sheet on the payment screen: "link now" opens the linking page, the rest close the sheet. */
public class AadhaarSheetListener implements AadharLinkingBottomSheetFragment.Callback {

    private final TrainPaymentActivity activity;
    private final AadharLinkingBottomSheetFragment sheet;

    public AadhaarSheetListener(TrainPaymentActivity activity, AadharLinkingBottomSheetFragment sheet) {
        this.activity = activity;
        this.sheet = sheet;
    }

    @Override
    public void onLinkNow() {
        sheet.dismissAllowingStateLoss();
        TrainPaymentActivity.openAadhaarLinkPage(activity);
    }

    @Override
    public void onNotifyMe() {
        sheet.dismissAllowingStateLoss();
    }

    @Override
    public void onChangeId() {
        sheet.dismissAllowingStateLoss();
    }

    @Override
    public void onRetry() {
        sheet.dismissAllowingStateLoss();
        activity.handlePreBookResponse(activity.preBookResponse);
    }

    @Override
    public void onCancel() {
        sheet.dismissAllowingStateLoss();
    }

    @Override
    public void onClose() {
        sheet.dismissAllowingStateLoss();
    }
}
