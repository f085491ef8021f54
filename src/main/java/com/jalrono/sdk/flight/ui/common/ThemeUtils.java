/*
 * Resolves the accent color attribute from the context's current theme, following references, and
 * returns the resulting data as the color int.
 */
package com.jalrono.sdk.flight.ui.common;

import android.content.Context;
import android.util.TypedValue;

import com.jalrono.sdk.flight.ui.FlightResources;

public final class ThemeUtils {

    public static int getAccentColor(Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(FlightResources.Attr.colorAccent, typedValue, true);
        return typedValue.data;
    }

}
