package app.common.train.main.trainbooking.transaction.view;

/** The transaction screen as its view model sees it: a progress indicator. */
public interface PaymentViewSupport {

    void showProgress();

    void hideProgress();
}
