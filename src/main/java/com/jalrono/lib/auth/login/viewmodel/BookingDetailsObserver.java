package com.jalrono.lib.auth.login.viewmodel;

import androidx.lifecycle.Observer;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;

import core.Resource;

/** Shows the page for the booking's status as the server records it. */
public class BookingDetailsObserver implements Observer<Resource<TrainBookingStatusActivityParams, ResultException>> {

    private final TrainPaymentActivity activity;

    public BookingDetailsObserver(TrainPaymentActivity activity, int id) {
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
