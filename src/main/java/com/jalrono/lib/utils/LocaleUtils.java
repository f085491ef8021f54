package com.jalrono.lib.utils;

import android.content.Context;

/**
 * The language the app shows, as the code the server takes ("en", "hi").
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    public static String getLanguageCode(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
