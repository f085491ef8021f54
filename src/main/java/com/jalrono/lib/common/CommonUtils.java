package com.jalrono.lib.common;

import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Small checks the screens share.
 */
public final class CommonUtils {

    private CommonUtils() {
    }

    /** Whether an installed activity answers the intent. */
    public static boolean canHandleIntent(PackageManager packageManager, Intent intent) {
        return intent.resolveActivity(packageManager) != null;
    }
}
