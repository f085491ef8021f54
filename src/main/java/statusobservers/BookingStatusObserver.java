package statusobservers;

import androidx.lifecycle.Observer;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;

import core.Resource;

/** Shows the page for the booking's status once the server has stored it. */
public class BookingStatusObserver implements Observer<Resource<TrainBookingStatusActivityParams, ResultException>> {

    private final TrainPaymentActivity activity;

    public BookingStatusObserver(TrainPaymentActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Resource<TrainBookingStatusActivityParams, ResultException> resource) {
        ProgressDialogHelper.hide(activity);
        if (resource != null && resource.isSuccess()) {
            activity.handleBookingStatus(resource.data);
        }
    }
}
