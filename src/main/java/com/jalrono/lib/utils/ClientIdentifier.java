package com.jalrono.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The id of this installation: made once, kept in the app's preferences.
 */
public class ClientIdentifier {

    private static final String KEY_CLIENT_ID = "clientIdentifier";

    private final SharedPreferences preferences;

    public ClientIdentifier(Context context) {
        preferences = context.getSharedPreferences("clientIdentifier", Context.MODE_PRIVATE);
    }

    public synchronized UUID getClientId() {
        String id = preferences.getString(KEY_CLIENT_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(KEY_CLIENT_ID, id).commit();
        }
        return UUID.fromString(id);
    }
}
