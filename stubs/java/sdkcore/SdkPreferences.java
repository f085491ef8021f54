// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): its stored
// data. The stand-in keeps it in the app's private preferences, without the key store.
package sdkcore;

import android.content.SharedPreferences;

public class SdkPreferences {

    private final SharedPreferences preferences;

    public SdkPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public String getString(String key, String fallback) {
        return preferences.getString(key, fallback);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void removeKeys(String... keys) {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
