/*
 * Keeps one Context reachable statically; initialize must run before getInstance, which otherwise
 * throws a RuntimeException.
 */
package com.jalrono.cabslib;

import android.content.Context;

public class CabsContextHolder {

    public static final String TAG = CabsContextHolder.class.getSimpleName();

    private static CabsContextHolder instance;

    private Context context;

    private CabsContextHolder(Context context) {
        this.context = context;
    }

    public static CabsContextHolder getInstance() {
        if (instance == null) {
            throw new RuntimeException("IxiCabs has not been initialized.");
        }
        return instance;
    }

    /**
     * Each call replaces the held instance, so a later initialize swaps the Context seen by all
     * callers.
     */
    public static void initialize(Context context) {
        instance = new CabsContextHolder(context);
    }

    public Context getContext() {
        return context;
    }

}
