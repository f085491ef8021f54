package trainanalytics;

import android.content.Context;

import java.util.HashMap;

/** Sends "Train Payment Pending" with the event's properties and the booking's tracking data. */
public class PaymentPendingTrackingCallback implements TrackingDataLoader.Callback {

    private final HashMap<String, Object> map;
    private final Context context;

    public PaymentPendingTrackingCallback(HashMap<String, Object> map, Context context) {
        this.map = map;
        this.context = context;
    }

    @Override
    public void onLoaded(HashMap<String, Object> trackingData) {
        map.putAll(trackingData);
        TrainBookingAnalytics.sendEvent(context, "Train Payment Pending", map);
    }
}
