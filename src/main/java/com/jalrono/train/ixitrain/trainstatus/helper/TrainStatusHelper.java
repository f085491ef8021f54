package com.jalrono.train.ixitrain.trainstatus.helper;

import android.content.Context;

import com.jalrono.train.ixitrain.trainstatus.TrainStatusSearchFormActivity;

/** What the running status screens keep about the user, dropped when the user logs out. */
public final class TrainStatusHelper {

    private TrainStatusHelper() {
    }

    /** The last search, which the search form keeps in its activity preferences
     * (named, as Activity.getPreferences names them, by its class name less the app's package). */
    public static void clearUserData(Context context) {
        String name = TrainStatusSearchFormActivity.class.getName();
        String packagePrefix = context.getPackageName() + ".";
        if (name.startsWith(packagePrefix)) {
            name = name.substring(packagePrefix.length());
        }
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
