// Stand-in for the engagement vendor's SDK (no registry serves it): it reaches no server; the
// profile id is made on this device at first use and kept in its own preferences, and a sync
// listener hears of it once set.
package com.clevertap.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException;
import com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied;

import java.util.UUID;

public class CleverTapAPI {

    private static CleverTapAPI instance;

    private final SharedPreferences preferences;
    private SyncListener syncListener;

    private CleverTapAPI(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("engagement_profile", Context.MODE_PRIVATE);
    }

    public static synchronized CleverTapAPI getInstance(Context context)
            throws CleverTapMetaDataNotFoundException, CleverTapPermissionsNotSatisfied {
        return getDefaultInstance(context);
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (instance == null) {
            instance = new CleverTapAPI(context);
        }
        return instance;
    }

    public synchronized String getCleverTapID() {
        String id = preferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("id", id).apply();
            if (syncListener != null) {
                syncListener.profileDidInitialize(id);
            }
        }
        return id;
    }

    public synchronized void setSyncListener(SyncListener syncListener) {
        this.syncListener = syncListener;
    }
}
