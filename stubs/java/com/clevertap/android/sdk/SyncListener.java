// Stand-in for the engagement vendor's SDK (no registry serves it): hears of profile changes.
package com.clevertap.android.sdk;

import org.json.JSONObject;

public interface SyncListener {
    void profileDataUpdated(JSONObject updates);

    void profileDidInitialize(String cleverTapId);
}
