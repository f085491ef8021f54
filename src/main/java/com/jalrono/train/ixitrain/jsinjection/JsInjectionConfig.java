package com.jalrono.train.ixitrain.jsinjection;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The remote config of the scripts on the railway booking page: the cancellation message shown there, per language. */
public class JsInjectionConfig {

    /** A message in one language. */
    public static class Message {
        public final String langId;
        public final String message;

        Message(JSONObject json) {
            langId = json.optString("langId");
            message = json.optString("message");
        }
    }

    /** Whether the page shows a cancellation message, and its texts. */
    public static class CancellationMessage {
        public final boolean enabled;
        public final List<Message> messageList = new ArrayList<>();

        CancellationMessage(JSONObject json) {
            enabled = json != null && json.optBoolean("enabled");
            JSONArray list = json == null ? null : json.optJSONArray("messageList");
            for (int i = 0; list != null && i < list.length(); i++) {
                messageList.add(new Message(list.optJSONObject(i)));
            }
        }
    }

    public final CancellationMessage cancellationMessage;

    public JsInjectionConfig(JSONObject config) {
        cancellationMessage = new CancellationMessage(config == null ? null : config.optJSONObject("cancellationMessage"));
    }
}
