package bookinglisteners;

import com.jalrono.lib.components.framework.ResultException;

/** Told when a booking request starts, ends, or fails. */
public interface BookingErrorListener {

    void onError(ResultException exception);

    void onStart();

    void onComplete();
}
