package com.jalrono.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.payment.card.CardFragment;
import com.jalrono.payment.view.PaymentOptionsFragment;

import in.juspay.services.HyperServices;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.PaymentRoutes;
import stubserver.StubServer;

/** The payment tests' set-up: the server replacement, the start's set-up, a transaction, the payment screen. */
public final class PaymentTestSupport {

    private PaymentTestSupport() {
    }

    /** Starts the server and sets up what the app's start does before a payment screen opens. */
    public static StubServer start() {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ShadowChoreographer.setPaused(true);
        CacheManager.init(app, null, null, "YOUR_API_SECRET", null);
        AppConfig.config = new JSONObject();
        HyperServices.setPaid(false);
        return server;
    }

    public static void stop(StubServer server) {
        HyperServices.setPaid(false);
        server.stop();
    }

    /** A booking's transaction, as the booking parts create it on the server. */
    public static String transaction(StubServer server, double amount) {
        return PaymentRoutes.of(server).createTransaction(amount, "TRIP-7734", "cust-1001", "meera@example.com", "9876501234");
    }

    /** A UPI app on the phone: one that opens upi://pay links. */
    public static void installUpiApp(String packageName, String label) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".PayActivity";
        info.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), info);
    }

    /** The payment screen for the transaction, started as PaymentOptionsActivity.start starts it, with its options loaded. */
    public static PaymentOptionsActivity openPaymentScreen(String txnId) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PaymentOptionsActivity.start(caller, txnId);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return open(intent);
    }

    public static PaymentOptionsActivity open(Intent intent) {
        PaymentOptionsActivity activity = Robolectric.buildActivity(PaymentOptionsActivity.class, intent).setup().get();
        waitFor(() -> pane(activity).hasPaymentOptions()
                && pane(activity).getChildFragmentManager().findFragmentByTag(CardFragment.TAG) != null);
        return activity;
    }

    public static PaymentOptionsFragment pane(PaymentOptionsActivity activity) {
        return (PaymentOptionsFragment) activity.getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG);
    }

    /** Runs the main looper until the condition holds (server calls and the gateway run on other threads). */
    public static void waitFor(BooleanSupplier condition) {
        com.jalrono.lib.auth.AuthTestSupport.waitFor(condition);
    }

    /** The texts of the shown text views of the screen and of its dialogs. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
