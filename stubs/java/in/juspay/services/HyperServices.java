// Stand-in for the payment gateway SDK (not served; a gateway is not rebuilt). No gateway is
// reached: initiate answers "initiate_result"; every payment or wallet request answers
// "process_result" with the error of a payment the user cancelled (JP_002), so nothing is paid.
// Only a test's own call to setPaid(true) makes payments answer paid. An eligibility check answers
// not eligible (unless a test's own call to setEligible(true) says otherwise) and a lookup of the UPI apps answers the apps on the phone that take UPI payments
// (those that open a upi://pay link). A test's own call to setLoaderEvents(true) makes each request
// first send the loader's show and hide events, as the SDK does for an app that shows its own loader.
package in.juspay.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import in.juspay.hypersdk.data.JuspayResponseHandler;
import in.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HyperServices {

    private static boolean paid;
    private static boolean eligible;
    private static boolean loaderEvents;

    private static final JuspayResponseHandler RESPONSE_HANDLER = new JuspayResponseHandler() {
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private HyperPaymentsCallbackAdapter callback;

    public HyperServices(Activity activity) {
        context = activity.getApplicationContext();
    }

    /** For tests only: whether the payments asked for from now on are paid. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** For tests only: whether the eligibility checks asked for from now on answer eligible. */
    public static void setEligible(boolean isEligible) {
        eligible = isEligible;
    }

    /** For tests only: whether the requests asked for from now on send the loader's show and hide events first. */
    public static void setLoaderEvents(boolean sendsLoaderEvents) {
        loaderEvents = sendsLoaderEvents;
    }

    public static void preFetch(Context context, String clientId) {
    }

    public void initiate(Activity activity, JSONObject request, HyperPaymentsCallbackAdapter callback) {
        this.callback = callback;
        answer("initiate_result", request, new JSONObject(), null);
    }

    public void process(Activity activity, JSONObject request) {
        JSONObject payload = request.optJSONObject("payload");
        if (payload == null) {
            payload = new JSONObject();
        }
        String action = payload.optString("action");
        JSONObject result = new JSONObject();
        if (loaderEvents) {
            answer("show_loader", request, new JSONObject(), null);
            answer("hide_loader", request, new JSONObject(), null);
        }
        try {
            if ("eligibility".equals(action)) {
                JSONObject eligibility = new JSONObject().put("isEligible", eligible);
                JSONObject app = new JSONObject().put("paymentMethodsEligibility", new JSONArray().put(eligibility));
                result.put("apps", new JSONArray().put(app));
                answer("process_result", request, result, null);
            } else if (payload.optBoolean("getAvailableApps")) {
                JSONArray apps = new JSONArray();
                PackageManager packageManager = context.getPackageManager();
                for (ResolveInfo info : packageManager.queryIntentActivities(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), 0)) {
                    apps.put(new JSONObject().put("packageName", info.activityInfo.packageName)
                            .put("appName", String.valueOf(info.loadLabel(packageManager))));
                }
                result.put("availableApps", apps);
                answer("process_result", request, result, null);
            } else if (paid) {
                result.put("status", "CHARGED");
                answer("process_result", request, result, null);
            } else {
                result.put("status", "backpressed");
                answer("process_result", request, result, "JP_002");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void terminate() {
        callback = null;
    }

    /** The stand-in shows no screen of its own, so a back press is left to the app. */
    public boolean onBackPressed() {
        return false;
    }

    private void answer(String event, JSONObject request, JSONObject result, String errorCode) {
        final JSONObject data = new JSONObject();
        try {
            JSONObject payload = request.optJSONObject("payload");
            String orderId = payload != null && payload.has("orderId") ? payload.optString("orderId") : request.optString("orderId");
            result.put("action", payload != null ? payload.optString("action") : "");
            result.put("orderId", orderId);
            data.put("event", event);
            data.put("requestId", request.optString("requestId"));
            data.put("service", request.optString("service"));
            data.put("error", errorCode != null);
            if (errorCode != null) {
                data.put("errorCode", errorCode);
                data.put("errorMessage", "Payment cancelled");
            }
            data.put("payload", result);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onEvent(data, RESPONSE_HANDLER);
                }
            }
        });
    }
}
