package trainanalytics;

import android.content.Context;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper;

import java.util.HashMap;
import java.util.Map;

/** The events of a train booking: its trip, source and session properties, and each step's outcome. */
public final class TrainBookingAnalytics {

    private TrainBookingAnalytics() {
    }

    public static boolean isFreeCancellationOpted(TrainPreBookResponse response) {
        return response.getTrainPreBookRequest() != null && response.getTrainPreBookRequest().isOptedForFreeCancellation();
    }

    public static void addPreBookProperties(TrainPreBookResponse response, Map<String, Object> map) {
        TrainPreBookRequest request = response.getTrainPreBookRequest();
        map.put("Trip ID", response.getTripId());
        if (request != null) {
            TrainInfo trainInfo = request.getTrainInfo();
            map.put("Train Number", trainInfo.getTrainNumber());
            map.put("Origin Code", trainInfo.getOriginCode());
            map.put("Destination Code", trainInfo.getDestinationCode());
            map.put("Journey Date", request.getTravelDate());
            map.put("Passengers", request.getPassengers() == null ? 0 : request.getPassengers().size());
        }
        if (response.getReservationClassDetail() != null && response.getReservationClassDetail().getReservationClass() != null) {
            map.put("Class", response.getReservationClassDetail().getReservationClass().getCode());
        }
    }

    public static void addFreeCancellationProperty(Map<String, Object> map, boolean opted) {
        map.put("Free Cancellation Opted", opted);
    }

    public static void addSourceProperties(Context context, Map<String, Object> map) {
        HashMap<String, Object> properties = TrainBookingTrackingHelper.getProperties(context);
        for (String key : new String[] {"Booking Source", "Search_Source"}) {
            if (properties.get(key) != null) {
                map.put(key, properties.get(key));
            }
        }
    }

    public static void addSessionProperties(Context context, Map<String, Object> map) {
        map.put("Logged In", IxiAuth.getInstance().isLoggedIn());
    }

    public static void addUserProperties(Context context, Map<String, Object> map) {
        map.put("User Id", IxiAuth.getInstance().getUserId());
    }

    public static void sendEvent(Context context, String event, Map<String, Object> map) {
        JalronoTracker.getInstance().getCleverTapModule().pushEvent(event, map);
    }

    public static void sendAssuredBookingEvent(Context context, Map<String, Object> map) {
        sendEvent(context, "Train Assured Booking Success", map);
    }

    public static void trackBookingEvent(String action, String status, String message, TrainPreBookResponse response, Context context) {
        HashMap<String, Object> map = new HashMap<>();
        addPreBookProperties(response, map);
        map.put("Action", action);
        map.put("Status", status);
        map.put("Message", message);
        sendEvent(context, "Train Booking Action", map);
    }

    public static void trackErrorAction(Context context, String action, String status, TrainPreBookResponse response, String error) {
        HashMap<String, Object> map = new HashMap<>();
        addPreBookProperties(response, map);
        map.put("Action", action);
        map.put("Status", status);
        map.put("Error", error);
        sendEvent(context, "Train Booking Error Action", map);
    }

    public static void trackBookingFailure(Context context, TrainPreBookResponse response, String reason) {
        HashMap<String, Object> map = new HashMap<>();
        addPreBookProperties(response, map);
        map.put("Reason", reason);
        addSourceProperties(context, map);
        sendEvent(context, "Train Booking Failure", map);
    }

    public static void trackPaymentSuccess(Context context, TrainPreBookResponse response) {
        HashMap<String, Object> map = new HashMap<>();
        addPreBookProperties(response, map);
        sendEvent(context, "Train Payment Success", map);
    }

    public static void trackPaymentFailure(Context context, TrainPreBookResponse response) {
        HashMap<String, Object> map = new HashMap<>();
        addPreBookProperties(response, map);
        sendEvent(context, "Train Payment Failure", map);
    }
}
