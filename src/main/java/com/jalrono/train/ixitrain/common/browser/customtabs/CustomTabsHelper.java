package com.jalrono.train.ixitrain.common.browser.customtabs;

/**
 * The browser package that a custom tab is opened in, chosen by the screen that opens it; null lets
 * any browser take the link.
 */
public final class CustomTabsHelper {

    public static String packageNameToUse;

    private CustomTabsHelper() {
    }
}
