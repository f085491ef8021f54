package com.jalrono.mypnrlib.helper;

import android.content.Context;

/**
 * The trigger of the one-tap cab booking, set up as the library starts. A plain stand-in: the
 * one-tap booking itself is no part of this app's code, so no trigger is set up.
 */
public class OneTapCabBookingHelper {

    public static void setupTrigger(Context context) {
    }
}
