/*
 * Sends the device's CleverTap id to the server's service-identifier endpoint and records in
 * default shared preferences whether that post succeeded. initialize sets the static instance
 * behind getInstance, and both nested receivers reach sendTokenToServer through it; the post runs
 * on its own thread. InstallAttributionSetupReceiver posts only while the stored flag is false,
 * waiting for profile initialization when the id is not yet known. AuthStateChangeReceiver clears
 * the flag and posts again. The preference key "KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER" is the state
 * the receivers share, and updatePushProfile separately writes the push opt-in to the user
 * profile.
 */
package com.jalrono.lib.components.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.clevertap.android.sdk.CleverTapAPI;
import com.clevertap.android.sdk.SyncListener;
import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.HttpClient;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that sends the CleverTap id to the jalrono server. initialize must run
 * before getInstance or either receiver below is used.
 */
public class PushHelper {

    public static final String TAG = PushHelper.class.getSimpleName();

    /**
     * Null until initialize runs, and replaced on each later call.
     */
    private static PushHelper instance;

    public static void initialize(Context context) {
        // The constructor keeps nothing from the context, so calling this again only swaps in a
        // fresh, stateless instance.
        instance = new PushHelper(context);
    }

    private PushHelper(Context context) {
    }

    public static PushHelper getInstance() {
        // Throws instead of returning null, so a receiver that fires before initialize fails at
        // once rather than with a later null dereference.
        if (instance == null) {
            throw new RuntimeException("PushWrapper has not been initialized.");
        }
        return instance;
    }

    public void onPushMessage(String packageName, String action, String extras) {
    }

    public void updatePushProfile(final boolean optIn) {
        // Sends a one-entry map through the tracker, so the "MSG-push" property takes the boolean
        // as given; for example, optIn false writes false.
        JalronoTracker.getInstance().updateUserProfileProperties(new HashMap<String, Object>() {{
            // Opting in writes true for "MSG-push", as PushWrapper does when do-not-disturb is off.
            put("MSG-push", optIn);
        }});
    }

    public void reset() {
    }

    private void sendTokenToServer(final Context context, final String token) {
        // run is overridden without calling the superclass, so no Looper is prepared: the body
        // runs once on the new thread, which then ends.
        new HandlerThread("CleverTapTokenPushThread") {
            @Override
            public void run() {
                try {
                    // Builds
                    // {"serviceIdentifiers":[{"client":"CLEVERTAP","fieldName":"oId","fieldValue":token}]}
                    // as the POST body.
                    JSONObject params = new JSONObject().put(
                            "serviceIdentifiers", new JSONArray().put(
                                    new JSONObject().put("client", "CLEVERTAP")
                                            .put("fieldName", "oId")
                                            .put("fieldValue", token)));
                    Response response = HttpClient.getInstance()
                            .executePost(Response.class, UrlBuilder.getServiceIdentifiersUrl(context), HttpClient.MediaTypes.JSON, params.toString());
                    FeedbackUtils.handleResponse(response);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    // Stores the OkHttp success result (status 200–299), so a failed status leaves
                    // the flag false and the next install-attribution broadcast tries again.
                    prefs.edit()
                            .putBoolean("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER", response.isSuccessful())
                            .apply();
                } catch (JSONException | IOException e) {
                    // On a JSON or IO failure the flag is not written and keeps its earlier value.
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static class InstallAttributionSetupReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Reads false when the key was never written, so the first broadcast always attempts a
            // send.
            boolean tokenSentToServer = prefs.getBoolean("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER", false);
            if (!tokenSentToServer) {
                try {
                    final CleverTapAPI cleverTapApi = CleverTapAPI.getInstance(context);
                    String cleverTapID = cleverTapApi.getCleverTapID();
                    if (StringUtils.isEmpty(cleverTapID)) {
                        // Wait for the profile to be initialized before sending the id
                        cleverTapApi.setSyncListener(new SyncListener() {
                            @Override
                            public void profileDataUpdated(JSONObject updates) {
                            }

                            @Override
                            public void profileDidInitialize(String CleverTapID) {
                                // A null id is ignored and the listener stays registered for a
                                // later callback.
                                if (CleverTapID != null) {
                                    PushHelper.getInstance().sendTokenToServer(context, CleverTapID);
                                    // Clears the listener after the first usable id, so a later
                                    // profile initialization cannot post a second time.
                                    cleverTapApi.setSyncListener(null);
                                }
                            }
                        });
                    }
                    else {
                        PushHelper.getInstance().sendTokenToServer(context, cleverTapID);
                    }
                } catch (CleverTapMetaDataNotFoundException e) {
                    // Missing CleverTap metadata or permissions are logged; nothing is sent and
                    // the flag keeps its value.
                    e.printStackTrace();
                } catch (CleverTapPermissionsNotSatisfied e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class AuthStateChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Clearing the flag first means that if the post below fails or is skipped, the
            // install-attribution receiver will resend later.
            prefs.edit()
                    .putBoolean("KEY_CLEVERTAP_TOKEN_SENT_TO_SERVER", false)
                    .apply();

            String cleverTapID = JalronoTracker.getInstance().getCleverTapId();
            // With no id from the tracker nothing is posted here, and the flag stays false.
            if (cleverTapID != null) {
                PushHelper.getInstance().sendTokenToServer(context, cleverTapID);
            }
        }
    }
}
