package trainanalytics;

import com.jalrono.lib.utils.NetworkUtils;

/** The booking server's addresses. */
public final class BookingUrlBuilder {

    private BookingUrlBuilder() {
    }

    public static String getBookingRetry(String tripId) {
        return NetworkUtils.getBaseUrl() + "/trains/v1/booking/retry/" + tripId;
    }
}
