/*
 * Helpers for the ads layer: turn AdRequest error codes into short text, check the shape of ad
 * identifiers, and report whether an ad network's SDK can be used. MoPub counts as available only
 * when its class can be found at run time; AdMob and DFP always do.
 */
package com.jalrono.lib.utils;

import com.google.android.gms.ads.AdRequest;

public final class AdUtils {

    public static enum AdNetwork {
        ADMOB, DFP, MOPUB
    }

    public static String getErrorMessage(int errorCode) {
        // Codes outside the four handled cases return this empty string.
        String errorMessage = "";
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                errorMessage = "Internal error";
                break;
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                errorMessage = "Invalid request";
                break;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                errorMessage = "Network Error";
                break;
            case AdRequest.ERROR_CODE_NO_FILL:
                errorMessage = "No fill";
                break;
        }

        return errorMessage;
    }

    public static boolean isAdMobAppId(String appId) {
        return appId.startsWith("ca-app-pub-");
    }

    public static boolean isDfpAdUnitId(String adUnitId) {
        // matches() needs the whole string to fit: a slash, exactly nine digits, a slash, then
        // word characters, so "/123456789/home" passes and "/12345/home" fails.
        return adUnitId.matches("/\\d{9}/\\w+");
    }

    public static boolean isAdNetworkAvailable(AdNetwork adNetwork) {
        boolean isAvailable = false;
        switch (adNetwork) {
            case ADMOB:
            case DFP:
                isAvailable = true;
                break;
            case MOPUB:
                try {
                    Class.forName("com.mopub.common.MoPub");
                    isAvailable = true;
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
        }
        return isAvailable;
    }
}
