package trainanalytics;

import android.content.Context;

import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import java.util.HashMap;

/** Sends "Train Payment Initiated" with the event's properties and the booking's tracking data. */
public class PaymentInitiatedTrackingCallback implements TrackingDataLoader.Callback {

    private final HashMap<String, Object> map;
    private final boolean fromBookingDetails;
    private final Context context;
    private final TrainPreBookResponse response;

    public PaymentInitiatedTrackingCallback(HashMap<String, Object> map, boolean fromBookingDetails, Context context,
                                            TrainPreBookResponse response) {
        this.map = map;
        this.fromBookingDetails = fromBookingDetails;
        this.context = context;
        this.response = response;
    }

    @Override
    public void onLoaded(HashMap<String, Object> trackingData) {
        map.putAll(trackingData);
        map.put("From Booking Details", fromBookingDetails);
        map.put("Total Fare", response.getReservationClassDetail().getCharges().getFareInfo().getTotalFare());
        TrainBookingAnalytics.sendEvent(context, "Train Payment Initiated", map);
    }
}
