package com.jalrono.train.ixitrain.trainbooking;

import android.content.Context;

import com.jalrono.mypnrlib.util.MyPNRLibUtils;

/** Whether the app's own train booking is switched on (remote config). */
public final class TrainBookingChecks {

    private TrainBookingChecks() {
    }

    public static boolean isEnabled(Context context) {
        return MyPNRLibUtils.isTrainNativeBookingEnabled();
    }
}
