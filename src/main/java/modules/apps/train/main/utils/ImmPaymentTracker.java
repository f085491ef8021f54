package modules.apps.train.main.utils;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports how much of a booking travel money max pays: all of it ("Full") or a part ("Partial").
 */
public final class ImmPaymentTracker {

    private ImmPaymentTracker() {
    }

    public static void trackPaymentSource(String zone, TrainPreBookRequest request, long amount) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("Payment Source", zone);
        properties.put("IMM Amount", amount);
        properties.put("Train Number", request.getTrainInfo().getTrainNumber());
        JalronoTracker.getInstance().getCleverTapModule().trackEvent("Train IMM Payment Source", properties);
    }
}
