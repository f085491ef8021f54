// Stand-in for the push notification SDK (no registry serves it). There is no push service here: the
// device never registers and gets no token; tags are accepted and reported sent, and none are read back.
package com.pushwoosh;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    public interface GetTagsListener {

        void onTagsReceived(Map<String, Object> tags);

        void onError(Exception e);
    }

    private static PushManager instance;

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) {
    }

    public void registerForPushNotifications() {
    }

    public static String getPushToken(Context context) {
        return null;
    }

    public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack) {
        callBack.taskStarted();
        Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            sent.put(tag.getKey(), String.valueOf(tag.getValue()));
        }
        callBack.onSentTagsSuccess(sent);
    }

    public static void getTagsAsync(Context context, GetTagsListener listener) {
        listener.onTagsReceived(new HashMap<String, Object>());
    }
}
