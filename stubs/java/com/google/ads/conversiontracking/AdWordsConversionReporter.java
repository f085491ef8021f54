// Stand-in for the ad network's conversion-tracking SDK (no registry serves it): keeps the
// conversions the app reports in memory and sends nothing.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AdWordsConversionReporter {

    static final List<String> reported = new ArrayList<>();

    private AdWordsConversionReporter() {
    }

    public static synchronized void reportWithConversionId(Context context, String conversionId, String label,
                                                           String value, boolean repeatable) {
        reported.add(conversionId + " " + label + " " + value + " " + repeatable);
    }
}
