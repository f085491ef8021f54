// Stand-in for the push vendor's SDK (no registry serves it): no push service is reached, so the
// device gets no push token; the tags the app sets are kept in memory and read back from there.
package com.pushwoosh;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushManager {

    private static PushManager instance;
    static final Map<String, Object> tags = new LinkedHashMap<>();

    public interface GetTagsListener {
        void onTagsReceived(Map<String, Object> tags);

        void onError(Exception e);
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void onStartup(Context context) throws Exception {
    }

    public void registerForPushNotifications() {
    }

    public static String getPushToken(Context context) {
        return null;
    }

    public static void sendTags(Context context, Map<String, Object> newTags, SendPushTagsCallBack callBack) {
        callBack.taskStarted();
        Map<String, String> sent = new HashMap<>();
        synchronized (tags) {
            for (Map.Entry<String, Object> tag : newTags.entrySet()) {
                tags.put(tag.getKey(), tag.getValue());
                sent.put(tag.getKey(), String.valueOf(tag.getValue()));
            }
        }
        callBack.onSentTagsSuccess(sent);
    }

    public static void getTagsAsync(Context context, GetTagsListener listener) {
        synchronized (tags) {
            listener.onTagsReceived(new LinkedHashMap<>(tags));
        }
    }
}
