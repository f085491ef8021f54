/*
 * Converts HotelSearchRequest objects to and from JSON so that ORMLite can store one in a single
 * column, building on the JsonObjectPersister base with format version 1. Writes cast the value
 * and call toJsonObject on it, and reads call HotelSearchRequest.fromJsonObject. The instance is
 * created eagerly and shared through getSingleton.
 */
package com.jalrono.lib.hotels.core.search.db;

import com.jalrono.mypnrlib.database.persister.JsonObjectPersister;
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Persists {@link HotelSearchRequest} in the database serialized into {@link JSONObject}
 */
public class HotelSearchRequestPersister extends JsonObjectPersister {

    /**
     * Passed to the base class. jsonObjectToJava ignores the stored version and length, so rows
     * saved under any version are parsed by the current fromJsonObject.
     */
    private static final int CURRENT_VERSION = 1;
    private static HotelSearchRequestPersister instance = new HotelSearchRequestPersister();

    public static HotelSearchRequestPersister getSingleton() {

        if (instance == null) {
            instance = new HotelSearchRequestPersister();
        }

        return instance;
    }

    private HotelSearchRequestPersister() {
        super(CURRENT_VERSION);
    }

    @Override
    public JSONObject javaToJsonObject(Object javaObject) throws JSONException {

        // Any other type throws ClassCastException here.
        HotelSearchRequest hotelSearchRequest = (HotelSearchRequest) javaObject;

        return hotelSearchRequest.toJsonObject();
    }

    @Override
    public Object jsonObjectToJava(JSONObject jsonObject, int jsonObjectVersion, int jsonLength) throws JSONException {

        // A null JSON value maps back to a null field rather than an empty request.
        if (jsonObject == null) {
            return null;
        }

        return HotelSearchRequest.fromJsonObject(jsonObject);
    }
}
