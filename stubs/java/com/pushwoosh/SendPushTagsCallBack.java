// Stand-in for the push notification SDK (no registry serves it): the callback of sendTags.
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {

    void taskStarted();

    void onSentTagsSuccess(Map<String, String> sentTags);

    void onSentTagsError(Exception e);
}
