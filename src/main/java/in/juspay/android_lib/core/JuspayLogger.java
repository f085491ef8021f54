package in.juspay.android_lib.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import in.juspay.android_lib.data.SessionInfo;

/**
 * Static logging and tracking helpers. Every flag stays false until init runs.
 */
public class JuspayLogger {

    public static boolean sdkDebuggable;
    public static boolean appDebuggable;

    public static boolean trackingEnabled;

    public static void init(Context context) {
        sdkDebuggable = DynamicWebView.isDebuggable;
        // True when the application is flagged debuggable in its manifest.
        appDebuggable = (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // Both flags are assigned before this point because sdkDebug logs only when both are true.
        if (sdkDebuggable) {
            sdkDebug("JuspayLogger", "App Debuggable - " + appDebuggable);
            sdkDebug("JuspayLogger", "Godel Debuggable - " + sdkDebuggable);
            sdkDebug("JuspayLogger", "Local Assets - " + SessionInfo.isUsingLocalAssets(context));
        }

        // Tracking starts only here. trackAndLog calls made before init log locally but send no
        // events.
        trackingEnabled = true;
    }

    public static void trackAndLogError(String tag, String message) {
        e(tag, message);
        if (trackingEnabled) {
            // Error events use the tag as the label and the message as the data.
            SdkTracker.getInstance().trackEvent("sdk", "error", tag, message);
        }
    }

    public static void trackAndLogException(String tag, String message, Throwable t) {
        e(tag, message, t);
        if (trackingEnabled) {
            SdkTracker.getInstance().trackException(message, t);
        }
    }

    public static void trackAndLogException(String tag, Throwable t) {
        // The tracked message is null when the throwable carries none.
        trackAndLogException(tag, t.getMessage(), t);
    }

    public static void trackAndLogInfo(String tag, String message) {
        trackAndLogInfo(tag, message, null);
    }

    public static void trackAndLogInfo(String tag, String message, String messageData) {
        sdkDebug(tag, message);
        if (trackingEnabled) {
            // Info events use the message as the label and messageData as the data. The tag
            // reaches only the local log.
            SdkTracker.getInstance().trackEvent("sdk", "info", message, messageData);
        }
    }

    public static void reset() {
        // Turns tracking off until init is called again. The debug flags keep their current
        // values.
        trackingEnabled = false;
    }

    public static boolean isSDKDebuggable() {
        return sdkDebuggable;
    }

    public static boolean isAppDebuggable() {
        return appDebuggable;
    }

    public static void sdkDebug(String tag, String message) {
        if (isAppDebuggable() && isSDKDebuggable()) {
            d(tag, message);
        }
    }

    public static void jsError(String tag, String message) {
        if (isAppDebuggable()) {
            String logMessage = "Js Error: " + message;
        }
    }

    public static void jsInfo(String tag, String message) {
        if (isAppDebuggable()) {
            String logMessage = "JsInfo: " + message;
        }
    }

    public static void d(String tag, String message) {
    }

    public static void i(String tag, String message) {
    }

    public static void e(String tag, String message) {
    }

    public static void e(String tag, String message, Throwable t) {
    }

}
