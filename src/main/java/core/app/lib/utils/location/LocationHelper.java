package core.app.lib.utils.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's newest known fix, read at once from every enabled provider.
 */
public final class LocationHelper {

    private final Context context;

    public LocationHelper(Context context) {
        this.context = context;
    }

    /** The newest last-known location of the enabled providers; null when none is known or allowed. */
    public Location getLocation() {
        Location newest = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return newest;
    }
}
