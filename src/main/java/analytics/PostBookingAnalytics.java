package analytics;

import android.content.Context;

import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingMetaParams;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;

import java.util.HashMap;

import trainanalytics.TrainBookingAnalytics;

/** Events of the railway booking page's outcome. */
public final class PostBookingAnalytics {

    private PostBookingAnalytics() {
    }

    /** A booking that failed after the railway page: the reason, whether it was a rebooking, and the session's money and time. */
    public static void trackBookingFailure(Context context, TrainPreBookResponse response, String reason, boolean rebooking,
                                           BookingMetaParams meta) {
        HashMap<String, Object> map = new HashMap<>();
        TrainBookingAnalytics.addPreBookProperties(response, map);
        TrainBookingAnalytics.addSourceProperties(context, map);
        map.put("Reason", reason);
        map.put("Attempt type", rebooking ? "Rebook" : "Regular");
        map.put("Time Left ", meta.getTimeLeft());
        map.put("IM Amount", meta.getImAmount());
        map.put("IMM Amount", meta.getImmAmount());
        TrainBookingAnalytics.sendEvent(context, "Train Booking Failure", map);
    }

    /** A user's step on the page of a paid booking the railway did not take: the step, its outcome and where. */
    public static void trackFailedBookingEvent(Context context, TrainPreBookResponse response, String action, String status,
                                               String label, boolean rebooking) {
        HashMap<String, Object> map = new HashMap<>();
        TrainBookingAnalytics.addPreBookProperties(response, map);
        map.put("Action", action);
        map.put("Status", status);
        map.put("Label", label);
        map.put("Attempt type", rebooking ? "Rebook" : "Regular");
        TrainBookingAnalytics.sendEvent(context, "Train Booking Failure Action", map);
    }

    /** A user's step on the page of a paid booking the railway has not confirmed yet. */
    public static void trackPendingBookingEvent(Context context, String action, String tripId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("Action", action);
        map.put("Trip ID", tripId);
        TrainBookingAnalytics.sendEvent(context, "Train Booking Pending Action", map);
    }
}
