/*
 * Implemented by types that can write themselves as an org.json JSONObject.
 */
package com.jalrono.lib.components.result;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonConvertible {
    JSONObject toJsonObject() throws JSONException;
}
