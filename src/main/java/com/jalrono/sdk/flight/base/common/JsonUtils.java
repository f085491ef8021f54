package com.jalrono.sdk.flight.base.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds utility methods for handling JSON.
 */
public final class JsonUtils {

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the string value mapped to the passed property name in the passed JSONObject
   */
  public static String optString(JSONObject json, String name) {
    return optString(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the string value mapped to the passed property name, or null if it is missing or null
   */
  public static String optString(JSONObject json, String name, String fallback) {
    // The json argument must not be null here. Unlike hasValue, these methods do not check it.
    try {
      if (json.has(name) && !json.isNull(name)) {
        // Non-string values are converted to text, so a number 5 comes back as "5".
        return json.getString(name);
      }
      // A missing or JSON-null value returns null, not the fallback.
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    // Only reached when the value is present but cannot be converted to the requested type.
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the long value mapped to the passed property name in the passed JSONObject
   */
  public static Long optLong(JSONObject json, String name) {
    return optLong(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the long value mapped to the passed property name, or null if it is missing or null
   */
  public static Long optLong(JSONObject json, String name, Long fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // Numeric strings are accepted and fractions are truncated, so "42" gives 42 and 3.9 gives
        // 3.
        return json.getLong(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the int value mapped to the passed property name in the passed JSONObject
   */
  public static Integer optInt(JSONObject json, String name) {
    return optInt(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the int value mapped to the passed property name, or null if it is missing or null
   */
  public static Integer optInt(JSONObject json, String name, Integer fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // The same coercion as optLong applies. "12" gives 12, while "abc" throws and the fallback
        // is returned.
        return json.getInt(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the double value mapped to the passed property name in the passed JSONObject
   */
  public static Double optDouble(JSONObject json, String name) {
    return optDouble(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the double value mapped to the passed property name, or null if it is missing or null
   */
  public static Double optDouble(JSONObject json, String name, Double fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // Numeric strings are accepted, so "1.5" gives 1.5. Non-numeric text returns the fallback.
        return json.getDouble(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the boolean value mapped to the passed property name in the passed JSONObject
   */
  public static Boolean optBoolean(JSONObject json, String name) {
    return optBoolean(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the boolean value mapped to the passed property name, or null if it is missing or null
   */
  public static Boolean optBoolean(JSONObject json, String name, Boolean fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // Accepts a boolean or the strings "true" and "false" in any letter case. Anything else
        // returns the fallback.
        return json.getBoolean(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the JSONObject value mapped to the passed property name in the passed JSONObject
   */
  public static JSONObject optJSONObject(JSONObject json, String name) {
    return optJSONObject(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the JSONObject value mapped to the passed property name, or null if it is missing or null
   */
  public static JSONObject optJSONObject(JSONObject json, String name, JSONObject fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // A value of another type, such as a string or an array, throws here, so the fallback is
        // returned.
        return json.getJSONObject(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @return the JSONArray value mapped to the passed property name in the passed JSONObject
   */
  public static JSONArray optJSONArray(JSONObject json, String name) {
    return optJSONArray(json, name, null);
  }

  /**
   * Returns the value mapped to the passed property name in the passed JSONObject
   * 
   * @param json the source
   * @param name the mapping property name
   * @param fallback returned if the property value cannot be read
   * @return the JSONArray value mapped to the passed property name, or null if it is missing or null
   */
  public static JSONArray optJSONArray(JSONObject json, String name, JSONArray fallback) {
    try {
      if (json.has(name) && !json.isNull(name)) {
        // A value that is not an array, such as an object or a string, returns the fallback.
        return json.getJSONArray(name);
      }
      return null;
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return fallback;
  }

  /**
   * Returns true if the passed json object has a value mapped to the passed property name
   * 
   * @param json the source object
   * @param name the property name
   * @return true if there is a value
   */
  public static boolean hasValue(JSONObject json, String name) {
    // Tolerates a null object and treats JSON null as no value, so it can guard the opt methods.
    return json != null && json.has(name) && !json.isNull(name);
  }
}
