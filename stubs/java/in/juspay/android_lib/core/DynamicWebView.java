// Stand-in for the payment gateway SDK (not served): the SDK's web view, of which only the debug
// switch is read. The stand-in is a release build.
package in.juspay.android_lib.core;

public class DynamicWebView {

    public static boolean isDebuggable;
}
