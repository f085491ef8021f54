package com.jalrono.sdk.flight.base.entity.trip;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * The trip that the trip service keeps an itinerary in: id, name, creation date and version.
 */
public class ItineraryWrapper {

    private String id;
    private String name;
    private Date creationDate;
    private int version;

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("creationDate", creationDate == null ? null : creationDate.getTime());
        json.put("version", version);
        return json;
    }
}
