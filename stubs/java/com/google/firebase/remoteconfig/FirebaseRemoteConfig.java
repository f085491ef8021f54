// Stand-in for the cloud remote-config SDK (no registry serves it): nothing is ever fetched, so
// every key reads as unset (empty string, zero, false, from the static source), as the SDK answers
// before a fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

    public static final int VALUE_SOURCE_STATIC = 0;

    public FirebaseRemoteConfigValue getValue(String key) {
        return () -> VALUE_SOURCE_STATIC;
    }

    public String getString(String key) {
        return "";
    }

    public long getLong(String key) {
        return 0L;
    }

    public double getDouble(String key) {
        return 0.0;
    }

    public boolean getBoolean(String key) {
        return false;
    }
}
