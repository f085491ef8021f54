package com.jalrono.payment.emi;

import androidx.lifecycle.Observer;

import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.components.helper.ProgressDialogHelper;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainRebookResponse;

import core.Resource;

/** Opens the railway booking page of a booking tried again with the same railway user id. */
public class RetryBookingObserver implements Observer<Resource<TrainRebookResponse, ResultException>> {

    private final TrainPaymentActivity activity;

    public RetryBookingObserver(TrainPaymentActivity activity, int id) {
        this.activity = activity;
    }

    @Override
    public void onChanged(Resource<TrainRebookResponse, ResultException> resource) {
        ProgressDialogHelper.hide(activity);
        if (resource != null && resource.isSuccess()) {
            activity.openIrctcPage(resource.data.getUrl());
        }
    }
}
