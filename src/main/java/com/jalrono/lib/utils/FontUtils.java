package com.jalrono.lib.utils;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's text styles, from the system's sans-serif family.
 */
public final class FontUtils {

    private static Typeface regular = Typeface.DEFAULT;
    private static Typeface bold = Typeface.DEFAULT_BOLD;
    private static Typeface medium = Typeface.DEFAULT_BOLD;
    private static Typeface light = Typeface.DEFAULT;

    private FontUtils() {
    }

    public static void init(Context context) {
        regular = Typeface.create("sans-serif", Typeface.NORMAL);
        bold = Typeface.create("sans-serif", Typeface.BOLD);
        medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        light = Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTypeface() {
        return regular;
    }

    public static Typeface getDefaultTypeface() {
        return regular;
    }

    public static Typeface getRegularTypeface() {
        return regular;
    }

    public static Typeface getTypefaceRegular() {
        return regular;
    }

    public static Typeface getTextTypeface() {
        return regular;
    }

    public static Typeface getInputTypeface() {
        return regular;
    }

    public static Typeface getValueTypeface() {
        return regular;
    }

    public static Typeface getBoldTypeface() {
        return bold;
    }

    public static Typeface getTypefaceBold() {
        return bold;
    }

    public static Typeface getTitleTypeface() {
        return bold;
    }

    public static Typeface getPriceTypeface() {
        return bold;
    }

    public static Typeface getHeaderTypeface() {
        return bold;
    }

    public static Typeface getMediumTypeface() {
        return medium;
    }

    public static Typeface getTypefaceMedium() {
        return medium;
    }

    public static Typeface getButtonTypeface() {
        return medium;
    }

    public static Typeface getLightTypeface() {
        return light;
    }

    public static Typeface getLabelTypeface() {
        return light;
    }
}
