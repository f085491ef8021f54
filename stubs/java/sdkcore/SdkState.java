// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the state of
// the SDK's screen. Each flow starts at the screen where the user confirms with a PIN or
// fingerprint (AuthScreenFragment). The screen answers the merchant through its result: "CANCELLED"
// when the user leaves, "PAID" only when a test has called setPaid(true).
package sdkcore;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.minkasu.android.twofa.R;

import java.lang.ref.WeakReference;

import minkasu2fa.AuthScreenFragment;
import minkasu2fa.CheckoutRequest;
import minkasu2fa.MinkasuConfig;
import minkasu2fa.OperationFlow;
import minkasu2fa.SdkController;
import minkasu2fa.SessionCache;

public class SdkState {

    private static boolean paid;

    public SdkController controller;
    public EventDispatcher eventDispatcher;
    public EventSink eventSink;
    public MinkasuConfig config;
    public CheckoutRequest checkoutRequest;
    public Intent checkoutResult;
    public boolean awaitingCheckoutResult;
    public String globalSessionId;
    public String sessionId;
    public WeakReference<FragmentActivity> activityRef;
    public Handler handler;
    public SdkPreferences preferences;
    public ActivityTracker activityTracker;
    public ActivityTracker.ActivityCallback activityCallback;
    public SessionCache sessionCache;
    public TimeoutRunnable timeoutRunnable;
    public boolean netBankingFlow;
    public boolean netBankingLogin;

    /** For tests only: whether the payments confirmed from now on are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    public void startFlow(Activity activity, OperationFlow flow, String sessionId) {
        this.sessionId = sessionId;
        String tag = flow.name();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(R.id.minkasu2fa_container, new AuthScreenFragment(), tag).addToBackStack(tag)
                .commitAllowingStateLoss();
    }

    /** The user left the payment. */
    public void exitCheckout() {
        answer(Activity.RESULT_CANCELED, "CANCELLED");
    }

    /** The SDK is done with the payment. */
    public void finishPayment() {
        answer(paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, paid ? "PAID" : "CANCELLED");
    }

    public void trackEvent(String event, String orderReference, String data) {
        trackOperationEvent("CHECKOUT", event);
    }

    public void trackScreenEvent(String screen, String event) {
        trackOperationEvent(screen, event);
    }

    public void trackOperationEvent(String operation, String event) {
        Activity activity = activityRef == null ? null : activityRef.get();
        Analytics.AnalyticsTracker.instance.logEvent(activity, preferences, config, globalSessionId, sessionId, operation, event);
    }

    private void answer(int resultCode, String status) {
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            return;
        }
        Intent answer = new Intent().putExtra("status", status);
        if (config == null) {
            MinkasuUtils.sendResult(activity, null, resultCode, answer, null, 0);
        } else {
            answer.putExtra("order_reference", config.orderReference);
            MinkasuUtils.sendResult(activity, config.callback, resultCode, answer, config.callbackExtras, config.callbackFlag);
        }
    }
}
