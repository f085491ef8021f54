package com.jalrono.payment.emi;

import com.jalrono.lib.common.login.ui.TrainBookingObserver;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;

/** Opens the railway booking page of a booking tried again with the same railway user id. */
public class RetryBookingObserver extends TrainBookingObserver {

    public RetryBookingObserver(TrainPaymentActivity activity, int id) {
        super(activity, id);
    }
}
