package app.common.train.main.trainbooking.transaction.task;

import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.transcation.viewmodel.PaymentTransactionViewModel;

/** Hands a retried pre-book to the transaction screen, keeping the passengers and train it was asked with. */
public class PreBookResultListener implements TrainPreBookTask.Listener {

    private final PaymentTransactionViewModel viewModel;
    private final TrainPreBookResponse previous;

    public PreBookResultListener(PaymentTransactionViewModel viewModel, TrainPreBookResponse previous) {
        this.viewModel = viewModel;
        this.previous = previous;
    }

    @Override
    public void onPreBook(TrainPreBookResponse response) {
        if (previous != null && response.getTrainPreBookRequest() == null) {
            response.setTrainPreBookRequest(previous.getTrainPreBookRequest());
        }
        viewModel.preBookData.setValue(response);
    }
}
