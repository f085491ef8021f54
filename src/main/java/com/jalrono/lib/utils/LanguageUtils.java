package com.jalrono.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

/**
 * The app's language: the user picks one of the supported languages, which is kept in the default
 * preferences under "language" and applied to the app's resources.
 */
public class LanguageUtils {

    public interface LanguageChangeListener {
        void onLanguageSelected(String language);
    }

    private static final String[] CODES = {"en", "hi", "gu"};
    private static final String[] NAMES = {"English", "हिन्दी", "ગુજરાતી"};

    private static final LanguageUtils INSTANCE = new LanguageUtils();

    public static LanguageUtils getInstance() {
        return INSTANCE;
    }

    public static boolean isLanguageSupported(Context context, String language) {
        for (String code : CODES) {
            if (code.equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    /** Asks for a language; the one picked is saved and applied before the listener hears of it. */
    public void changeLanguage(final Activity activity, final LanguageChangeListener listener) {
        new AlertDialog.Builder(activity)
                .setItems(NAMES, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String language = CODES[which];
                        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                                .putString("language", language).commit();
                        Configuration configuration = activity.getResources().getConfiguration();
                        configuration.setLocale(new Locale(language));
                        activity.getResources().updateConfiguration(configuration,
                                activity.getResources().getDisplayMetrics());
                        listener.onLanguageSelected(language);
                    }
                })
                .show();
    }
}
