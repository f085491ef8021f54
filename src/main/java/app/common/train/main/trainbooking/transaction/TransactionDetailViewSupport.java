package app.common.train.main.trainbooking.transaction;

import android.view.View;

import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionDetailActivityOld;

import app.common.train.main.trainbooking.transaction.view.PaymentViewSupport;

/** The transaction detail screen's progress: its spinner over the content. */
public class TransactionDetailViewSupport implements PaymentViewSupport {

    private final TransactionDetailActivityOld activity;

    public TransactionDetailViewSupport(TransactionDetailActivityOld activity) {
        this.activity = activity;
    }

    @Override
    public void showProgress() {
        activity.binding.progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
        activity.binding.progressView.setVisibility(View.GONE);
    }
}
