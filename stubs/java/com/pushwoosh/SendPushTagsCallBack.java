// Stand-in for the push vendor's SDK (no registry serves it): hears how sending tags went.
package com.pushwoosh;

import java.util.Map;

public interface SendPushTagsCallBack {
    void taskStarted();

    void onSentTagsSuccess(Map<String, String> sentTags);

    void onSentTagsError(Exception e);
}
