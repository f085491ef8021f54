package eventtracking;

import android.content.Context;

import com.jalrono.analytics.JalronoTracker;

/** Sends a screen's event: category, action and label. */
public final class EventTracker {

    private EventTracker() {
    }

    public static void track(Context context, String category, String action, String label) {
        JalronoTracker.getInstance().trackEvent(context, category, action, label);
    }
}
