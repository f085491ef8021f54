package bookingstate;

import android.content.Context;

/** The state a booking left behind for the next one (its tracking properties); cleared when a payment starts. */
public final class BookingStateHelper {

    private BookingStateHelper() {
    }

    public static void reset(Context context) {
        context.getSharedPreferences("train_booking_state", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
