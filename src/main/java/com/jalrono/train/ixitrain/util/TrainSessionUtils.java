package com.jalrono.train.ixitrain.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrono.lib.utils.StringUtils;

/**
 * The user's railway account id, which every booking is made under: asked once (the user booking
 * dialog) and kept until the user logs out.
 */
public final class TrainSessionUtils {

    private static final String PREFERENCES = "train_session";

    private static final String KEY_USER_ID = "KEY_RAILWAY_USER_ID";

    private TrainSessionUtils() {
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getUserId(Context context) {
        return preferences(context).getString(KEY_USER_ID, null);
    }

    public static void saveUserId(Context context, String userId) {
        preferences(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    /** The dialog asks for the railway id while none is kept. */
    public static boolean isUserBookingDialogRequired(Context context) {
        return StringUtils.isEmpty(getUserId(context));
    }

    public static boolean isUserDetailsRequired(Context context) {
        return isUserBookingDialogRequired(context);
    }

    public static void clearUserData(Context context) {
        preferences(context).edit().clear().apply();
    }
}
