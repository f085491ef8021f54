package com.jalrono.sdk.flight.base.util2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an entity which is capable of converting itself to a JSONObject
 *
 *
 */
public interface JsonConvertible {

    /**
     * Converts this entity to a JSONObject
     * @return JSONObject object
     * @throws JSONException Json Exception
     */
	public JSONObject toJsonObject() throws JSONException;
}
