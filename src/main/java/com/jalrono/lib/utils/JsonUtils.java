package com.jalrono.lib.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reads of JSON fields: a missing key, a JSON null or a value of another type gives null
 * (or the default that is handed in) instead of an exception. Some callers name the key first.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    public static boolean hasKey(JSONObject object, String key) {
        return object != null && key != null && object.has(key);
    }

    public static boolean hasKey(String key, JSONObject object) {
        return hasKey(object, key);
    }

    public static boolean has(JSONObject object, String key) {
        return hasKey(object, key);
    }

    /** The key is there and its value is not JSON null. */
    public static boolean hasValue(JSONObject object, String key) {
        return hasKey(object, key) && !object.isNull(key);
    }

    public static boolean hasValue(String key, JSONObject object) {
        return hasValue(object, key);
    }

    public static boolean hasNonNull(JSONObject object, String key) {
        return hasValue(object, key);
    }

    public static Object get(JSONObject object, String key) {
        return hasValue(object, key) ? object.opt(key) : null;
    }

    public static Object get(String key, JSONObject object) {
        return get(object, key);
    }

    public static String getString(JSONObject object, String key) {
        Object value = get(object, key);
        return value == null ? null : value.toString();
    }

    public static String getString(String key, JSONObject object) {
        return getString(object, key);
    }

    public static String getString(JSONObject object, String key, String defaultValue) {
        String value = getString(object, key);
        return value == null ? defaultValue : value;
    }

    public static String getStringOrDefault(JSONObject object, String key, String defaultValue) {
        return getString(object, key, defaultValue);
    }

    public static String optString(JSONObject object, String key, String defaultValue) {
        return getString(object, key, defaultValue);
    }

    public static String getStringVal(JSONObject object, String key) {
        return getString(object, key);
    }

    public static String getStringValue(JSONObject object, String key) {
        return getString(object, key);
    }

    private static Number getNumberValue(JSONObject object, String key) {
        Object value = get(object, key);
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof String) {
            try {
                return Double.valueOf((String) value);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    public static Integer getInteger(JSONObject object, String key) {
        Number value = getNumberValue(object, key);
        return value == null ? null : value.intValue();
    }

    public static Integer getInteger(String key, JSONObject object) {
        return getInteger(object, key);
    }

    public static Integer getInteger(JSONObject object, String key, Integer defaultValue) {
        Integer value = getInteger(object, key);
        return value == null ? defaultValue : value;
    }

    public static Integer getInt(JSONObject object, String key) {
        return getInteger(object, key);
    }

    public static Integer getInt(JSONObject object, String key, Integer defaultValue) {
        return getInteger(object, key, defaultValue);
    }

    public static Integer getIntOrDefault(JSONObject object, String key, Integer defaultValue) {
        return getInteger(object, key, defaultValue);
    }

    public static Integer getIntegerOrDefault(JSONObject object, String key, Integer defaultValue) {
        return getInteger(object, key, defaultValue);
    }

    public static Integer getIntegerVal(JSONObject object, String key) {
        return getInteger(object, key);
    }

    public static Integer getNumber(JSONObject object, String key) {
        return getInteger(object, key);
    }

    public static Long getLong(JSONObject object, String key) {
        Number value = getNumberValue(object, key);
        return value == null ? null : value.longValue();
    }

    public static Long getLong(String key, JSONObject object) {
        return getLong(object, key);
    }

    public static Long getLong(JSONObject object, String key, Long defaultValue) {
        Long value = getLong(object, key);
        return value == null ? defaultValue : value;
    }

    public static Double getDouble(JSONObject object, String key) {
        Number value = getNumberValue(object, key);
        return value == null ? null : value.doubleValue();
    }

    public static Double getDouble(String key, JSONObject object) {
        return getDouble(object, key);
    }

    public static Double getDouble(JSONObject object, String key, Double defaultValue) {
        Double value = getDouble(object, key);
        return value == null ? defaultValue : value;
    }

    public static Double getDoubleVal(JSONObject object, String key) {
        return getDouble(object, key);
    }

    public static Double getDoubleValue(JSONObject object, String key) {
        return getDouble(object, key);
    }

    public static Double getValue(JSONObject object, String key) {
        return getDouble(object, key);
    }

    /** True or "true" gives true; anything else, or nothing, gives false. */
    public static Boolean getBoolean(JSONObject object, String key) {
        return getBoolean(object, key, false);
    }

    public static Boolean getBoolean(JSONObject object, String key, boolean defaultValue) {
        Object value = get(object, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return Boolean.parseBoolean((String) value);
        }
        return defaultValue;
    }

    public static Boolean getBoolean(String key, JSONObject object, boolean defaultValue) {
        return getBoolean(object, key, defaultValue);
    }

    public static Boolean getBooleanVal(JSONObject object, String key) {
        return getBoolean(object, key);
    }

    public static JSONObject getJsonObject(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONObject ? (JSONObject) value : null;
    }

    public static JSONObject getJsonObject(String key, JSONObject object) {
        return getJsonObject(object, key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject getJSONObject(JSONObject object, String key, JSONObject defaultValue) {
        JSONObject value = getJsonObject(object, key);
        return value == null ? defaultValue : value;
    }

    public static JSONObject optJsonObject(JSONObject object, String key, JSONObject defaultValue) {
        return getJSONObject(object, key, defaultValue);
    }

    public static JSONObject getObject(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONObject getJsonObjectValue(JSONObject object, String key) {
        return getJsonObject(object, key);
    }

    public static JSONArray getJsonArray(JSONObject object, String key) {
        Object value = get(object, key);
        return value instanceof JSONArray ? (JSONArray) value : null;
    }

    public static JSONArray getJsonArray(String key, JSONObject object) {
        return getJsonArray(object, key);
    }

    public static JSONArray getJSONArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    public static JSONArray getArray(JSONObject object, String key) {
        return getJsonArray(object, key);
    }

    public static JSONArray getJsonArrayValue(JSONObject object, String key) {
        return getJsonArray(object, key);
    }
}
