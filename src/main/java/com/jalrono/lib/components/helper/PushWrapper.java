/*
 * Sets up the Pushwoosh push manager once and then sends user attributes to it as tags. init
 * builds the single instance, whose constructor runs startup, registers for notifications,
 * requests the token, stores the context and sends the device's Google account emails. getInstance
 * throws until init has run, and each init call replaces the instance and repeats registration.
 * setUserInfo, clearUserInfo and setDoNotDisturb each build a tag map and hand it to sendTags,
 * which sends it asynchronously; setDoNotDisturb also updates the analytics profile.
 */
package com.jalrono.lib.components.helper;

import android.content.Context;
import android.preference.PreferenceManager;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.AppUtils;
import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wrapper class for Pushwoosh.
 */
public class PushWrapper {

    public static final String TAG = PushWrapper.class.getSimpleName();

    private static PushWrapper instance;
    private Context context;

    public static void init(Context context) {
        instance = new PushWrapper(context);
    }

    private PushWrapper(Context context) {

        PushManager pushManager = PushManager.getInstance(context);
        try {
            // Startup exceptions are swallowed, so registration and the email tags still go ahead.
            pushManager.onStartup(context);
        } catch (Exception e) {
            // startup failures are ignored
            e.getMessage();
        }

        //Register receiver for push notifications
        pushManager.registerForPushNotifications();

        PushManager.getPushToken(context);

        // The context must be stored before sendUserEmailsTag, which reads shared preferences
        // through it.
        this.context = context;

        sendUserEmailsTag();
    }

    public static PushWrapper getInstance() {
        if (instance == null) {
            throw new RuntimeException("PushWrapper has not been initialized.");
        }
        return instance;
    }

    private void sendUserEmailsTag() {
        Map<String, Object> tags = new HashMap<>();
        // When this flag is true the map stays empty and no request is made at all.
        boolean userEmailSent = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("KEY_USER_EMAILS_SENT", false);
        if (!userEmailSent) {
            tags.put("userEmails", AppUtils.getGoogleAccounts(context));
        }
        if (!tags.isEmpty()) {
            sendTags(tags);
        }
    }

    public void setUserInfo(String ixiUID, String userName, String emailAddress) {

        Map<String, Object> tags = new HashMap<>();
        // The same id is sent under two tag keys.
        tags.put("ixiUID", ixiUID);
        tags.put("userId", ixiUID);
        tags.put("userFullName", userName);

        // With a null address the userEmails tag is left out of the map rather than sent empty.
        if (emailAddress != null) {
            List<String> emails = new ArrayList<>();
            emails.add(emailAddress);
            tags.put("userEmails", emails);
        }
        sendTags(tags);
    }

    public void clearUserInfo() {
        Map<String, Object> tags = new HashMap<>();
        // Clearing sends empty strings for the three identity keys; userEmails is not part of this
        // map.
        tags.put("ixiUID", "");
        tags.put("userId", "");
        tags.put("userFullName", "");
        sendTags(tags);
    }

    public void setDoNotDisturb(final boolean dnd) {
        Map<String, Object> tags = new HashMap<>();
        tags.put("dnd", dnd);
        sendTags(tags);

        //Prepare user data
        HashMap<String, Object> profileUpdate = new HashMap<String, Object>(){
            {
                // The push flag is the inverse of dnd: dnd true sends MSG-push false.
                put("MSG-push", !dnd);                    // Enable push notifications
            }
        };

        JalronoTracker.getInstance().setCleverTapProfile(profileUpdate);
    }

    private void sendTags(Map<String, Object> tags) {
        PushManager.sendTags(context, tags, new SendPushTagsCallBack() {

            @Override
            public void taskStarted() {
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> sentTags) {

                // In debug builds a successful send reads the tags back; both listener bodies are
                // empty.
                if (AppInfo.isDebugMode(context)) {
                    PushManager.getTagsAsync(context, new PushManager.GetTagsListener() {
                        @Override
                        public void onTagsReceived(Map<String, Object> tags) {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });
                }
            }

            // Send failures are ignored, and nothing retries them.
            @Override
            public void onSentTagsError(Exception e) {
            }
        });
    }
}
