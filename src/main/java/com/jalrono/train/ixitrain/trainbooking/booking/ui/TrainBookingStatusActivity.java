package com.jalrono.train.ixitrain.trainbooking.booking.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;

/** The booking's outcome: booked with its PNR, or pending at the railway. */
public class TrainBookingStatusActivity extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TrainBookingStatusActivityParams params = (TrainBookingStatusActivityParams) getIntent()
                .getSerializableExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS");
        TextView view = new TextView(this);
        view.setPadding(32, 32, 32, 32);
        if (params.getStatus() == TrainBookingStatus.BOOKING_SUCCESS) {
            view.setText(getString(R.string.train_booking_status_booked, params.getPnr(), params.getTripId()));
        } else {
            view.setText(getString(R.string.train_booking_status_pending, params.getTripId()));
        }
        setContentView(view);
    }
}
