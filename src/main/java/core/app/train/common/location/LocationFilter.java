package core.app.train.common.location;

import android.location.Location;

/**
 * Which fixes are worth sending: recent ones, whose accuracy is known and fine enough to place the
 * user on a train or at a station.
 */
public final class LocationFilter {

    public static final LocationFilter INSTANCE = new LocationFilter();

    /** Fixes less accurate than this, in metres, are dropped. */
    static final float MAX_ACCURACY_METRES = 1000f;

    /** Fixes older than this, in milliseconds, are dropped. */
    static final long MAX_AGE_MILLIS = 30 * 60 * 1000L;

    private LocationFilter() {
    }

    public boolean isValid(Location location) {
        return location.hasAccuracy() && location.getAccuracy() <= MAX_ACCURACY_METRES
                && System.currentTimeMillis() - location.getTime() <= MAX_AGE_MILLIS;
    }
}
