package com.jalrono.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.jalrono.lib.utils.http.HttpClient;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Scanner;

/**
 * Remote settings. The app ships its defaults as a JSON raw resource; at start the updater JSON is
 * fetched from the server, kept in preferences for the next start, and its keys override the defaults.
 * Getters give the caller's default when a key is absent or of another type.
 */
public class AppConfig {

    private static final String PREFS = "app_config";
    private static final String KEY_UPDATE = "updater_json";

    public static JSONObject config = new JSONObject();

    private static int defaultsRes;

    /** Loads the defaults and the last updater JSON, then fetches a fresh one from {@code url}. */
    public static void init(final Context context, int rawRes, final String url) {
        defaultsRes = rawRes;
        final Context appContext = context.getApplicationContext();
        load(appContext);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject update = HttpClient.getInstance().fetch(JSONObject.class, url);
                    prefs(appContext).edit().putString(KEY_UPDATE, update.toString()).apply();
                    load(appContext);
                } catch (Exception e) {
                    // Offline or a bad answer: the defaults and the last update stay.
                }
            }
        }, "AppConfig").start();
    }

    /** Rebuilds the settings from the defaults and the saved updater JSON. */
    public static synchronized void load(Context context) {
        JSONObject merged = new JSONObject();
        try {
            if (defaultsRes != 0) {
                InputStream in = context.getResources().openRawResource(defaultsRes);
                Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                merged = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                in.close();
            }
            String saved = prefs(context).getString(KEY_UPDATE, null);
            if (saved != null) {
                JSONObject update = new JSONObject(saved);
                for (Iterator<String> keys = update.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, update.get(key));
                }
            }
        } catch (Exception e) {
            return;
        }
        config = merged;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        Object value = config.opt(key);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Object value = config.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String ? Boolean.parseBoolean((String) value) : defaultValue;
    }

    public static int getInt(String key, int defaultValue) {
        Object value = config.opt(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public static Integer getInteger(String key, Integer defaultValue) {
        Object value = config.opt(key);
        return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : defaultValue;
    }

    public static long getLong(String key, long defaultValue) {
        Object value = config.opt(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public static Double get(String key, double defaultValue) {
        Object value = config.opt(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defaultValue;
    }

    public static String get(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public static JSONObject getJsonObject(String key, JSONObject defaultValue) {
        Object value = config.opt(key);
        return value instanceof JSONObject ? (JSONObject) value : defaultValue;
    }

    public static boolean getValue(String key, boolean defaultValue) {
        return getBoolean(key, defaultValue);
    }

    public static int getValue(String key, int defaultValue) {
        return getInt(key, defaultValue);
    }

    public static long getValue(String key, long defaultValue) {
        return getLong(key, defaultValue);
    }

    public static String getValue(String key, String defaultValue) {
        return getString(key, defaultValue);
    }
}
