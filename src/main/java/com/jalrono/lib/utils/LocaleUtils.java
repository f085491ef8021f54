package com.jalrono.lib.utils;

import android.content.Context;

/**
 * The language the app shows, as the server's content URLs ask for it.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The two-letter code of the language of the app's resources, e.g. "en" or "hi". */
    public static String getLanguageCode(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
