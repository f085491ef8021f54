// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): ends a
// payment that took longer than the merchant allows.
package sdkcore;

public class TimeoutRunnable implements Runnable {

    private final SdkState state;

    public TimeoutRunnable(SdkState state) {
        this.state = state;
    }

    @Override
    public void run() {
        state.trackEvent("SDK_TIMEOUT", state.config.orderReference, "");
        state.exitCheckout();
    }
}
