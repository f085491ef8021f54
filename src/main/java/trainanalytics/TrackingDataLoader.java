package trainanalytics;

import android.content.Context;

import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper;

import java.util.HashMap;

/** Hands the booking's kept tracking properties to a callback that sends an event with them. */
public final class TrackingDataLoader {

    public interface Callback {
        void onLoaded(HashMap<String, Object> trackingData);
    }

    private TrackingDataLoader() {
    }

    public static void loadForPreBook(Context context, TrainPreBookResponse response, Callback callback) {
        HashMap<String, Object> data = TrainBookingTrackingHelper.getProperties(context);
        data.put("Trip ID", response.getTripId());
        callback.onLoaded(data);
    }

    public static void loadForTrip(Context context, String tripId, Callback callback) {
        HashMap<String, Object> data = TrainBookingTrackingHelper.getProperties(context);
        data.put("Trip ID", tripId);
        callback.onLoaded(data);
    }
}
