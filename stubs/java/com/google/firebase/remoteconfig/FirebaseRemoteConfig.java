// Stand-in for the cloud remote-config SDK (no registry serves it): nothing is ever fetched, so
// every key reads as unset (empty string, zero, false), as the SDK answers before a fetch.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {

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
