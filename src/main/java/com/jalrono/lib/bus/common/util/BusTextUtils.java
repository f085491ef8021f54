package com.jalrono.lib.bus.common.util;

import android.widget.TextView;

/**
 * Writes amounts into text views the way the booking screens show them: the currency symbol
 * directly before the whole amount.
 */
public final class BusTextUtils {

    private BusTextUtils() {
    }

    public static void setFormattedAmount(TextView textView, int amount, String currencySymbol) {
        textView.setText(currencySymbol + amount);
    }
}
