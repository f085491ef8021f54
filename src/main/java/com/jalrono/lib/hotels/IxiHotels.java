/*
 * Holds one process-wide instance carrying an Android Context and a price-biasing flag. One of the
 * init overloads must run before getInstance, and each later init call replaces the stored
 * instance.
 */
package com.jalrono.lib.hotels;

import android.content.Context;

public class IxiHotels {

    public static final String TAG = IxiHotels.class.getSimpleName();
    private boolean usePriceBiasing;

    private Context context;

    private static IxiHotels ixiHotels;

    public static void init(Context context) {
        ixiHotels = new IxiHotels(context, false);
    }

    public static void init(Context context, boolean usePriceBiasing) {
        ixiHotels = new IxiHotels(context, usePriceBiasing);
    }

    /**
     * Throws a RuntimeException instead of returning null, so any call made before init fails at
     * once.
     */
    public static IxiHotels getInstance() {
        if (ixiHotels == null) {
            throw new RuntimeException("IxiHotels has not been initialized.");
        }

        return ixiHotels;
    }

    private IxiHotels(Context context, boolean usePriceBiasing) {
        this.context = context;
        this.usePriceBiasing = usePriceBiasing;
    }

    public Context getContext() {
        return context;
    }

    public boolean isUsePriceBiasing() {
        return usePriceBiasing;
    }
}
