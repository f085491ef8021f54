// Stand-in for the payment gateway SDK's own event tracker (not served; a tracker is not rebuilt):
// it sends nothing.
package in.juspay.android_lib.core;

public class SdkTracker {

    private static final SdkTracker INSTANCE = new SdkTracker();

    public static SdkTracker getInstance() {
        return INSTANCE;
    }

    public void trackEvent(String category, String subCategory, String label, String data) {
    }

    public void trackException(String message, Throwable throwable) {
    }
}
