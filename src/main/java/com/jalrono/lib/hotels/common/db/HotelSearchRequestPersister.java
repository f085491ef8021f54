/*
 * Lets the ORM store a HotelSearchRequest as JSON by plugging its toJsonObject and fromJsonObject
 * into the JsonObjectPersister base, tagged with format version 1. One instance is created eagerly
 * and handed out by getSingleton.
 */
package com.jalrono.lib.hotels.common.db;

import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.mypnrlib.database.persister.JsonObjectPersister;

import org.json.JSONException;
import org.json.JSONObject;

public class HotelSearchRequestPersister extends JsonObjectPersister {

    private static final int CURRENT_VERSION = 1;

    private static HotelSearchRequestPersister instance = new HotelSearchRequestPersister();

    private HotelSearchRequestPersister() {
        super(CURRENT_VERSION);
    }

    public static HotelSearchRequestPersister getSingleton() {
        if (instance == null) {
            instance = new HotelSearchRequestPersister();
        }
        return instance;
    }

    @Override
    protected JSONObject javaToJsonObject(Object javaObject) throws JSONException {

        HotelSearchRequest hotelSearchRequest = (HotelSearchRequest) javaObject;
        return hotelSearchRequest.toJsonObject();
    }

    @Override
    protected Object jsonObjectToJava(JSONObject jsonObject, int sourceVersion, int dataVersion) throws JSONException {

        // A null JSON object reads back as null; sourceVersion and dataVersion are not consulted,
        // so every stored version is parsed the same way.
        return jsonObject == null ? null : HotelSearchRequest.fromJsonObject(jsonObject);
    }

}
