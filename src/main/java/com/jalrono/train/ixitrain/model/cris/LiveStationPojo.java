/*
 * Converts a station's live listing between org.json objects and Java fields. The fields are a
 * station code and name, an onward station and its name, an hour value, an alert message and a
 * list of TrainsAtStation entries. getJSON writes them under fixed capitalised keys and hands each
 * train entry to TrainsAtStation.getJSON. The static parseJSON reads the same keys back through
 * JsonUtils and hands each array element to TrainsAtStation.parseJSON. Both methods catch
 * JSONException, print it and return null instead of throwing, so callers must check the result
 * for null.
 */
package com.jalrono.train.ixitrain.model.cris;

import com.jalrono.lib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveStationPojo {

    private String station;
    /**
     * Starts as an empty list, so an object parsed from JSON without a "TrainsAtStation" array
     * still holds an empty list rather than null.
     */
    private List<TrainsAtStation> trainsAtStation = new ArrayList<>();
    private String toStation;
    private String nextHr;
    private String toStationName;
    private String alertMsg;
    private String stationName;
    /**
     * Filled only through setAdditionalProperty; neither getJSON nor parseJSON reads or writes
     * this map.
     */
    private Map<String, Object> additionalProperties = new HashMap<>();

    /**
     * @return The station
     */
    public String getStation() {
        return station;
    }

    /**
     * @param station The Station
     */
    public void setStation(String station) {
        this.station = station;
    }

    /**
     * @return The trainsAtStation
     */
    public List<TrainsAtStation> getTrainsAtStation() {
        // Returns the held list itself, not a copy, so changes the caller makes to it appear in
        // later getJSON output.
        return trainsAtStation;
    }

    /**
     * @param trainsAtStation The TrainsAtStation
     */
    public void setTrainsAtStation(List<TrainsAtStation> trainsAtStation) {
        // Accepts null, in which case getJSON leaves the "TrainsAtStation" key out entirely.
        this.trainsAtStation = trainsAtStation;
    }

    /**
     * @return The toStation
     */
    public String getToStation() {
        return toStation;
    }

    /**
     * @param toStation The ToStation
     */
    public void setToStation(String toStation) {
        this.toStation = toStation;
    }

    /**
     * @return The nextHr
     */
    public String getNextHr() {
        return nextHr;
    }

    /**
     * @param nextHr The NextHr
     */
    public void setNextHr(String nextHr) {
        this.nextHr = nextHr;
    }

    /**
     * @return The toStationName
     */
    public String getToStationName() {
        return toStationName;
    }

    /**
     * @param toStationName The ToStationName
     */
    public void setToStationName(String toStationName) {
        this.toStationName = toStationName;
    }

    /**
     * @return The alertMsg
     */
    public String getAlertMsg() {
        return alertMsg;
    }

    /**
     * @param alertMsg The AlertMsg
     */
    public void setAlertMsg(String alertMsg) {
        this.alertMsg = alertMsg;
    }

    /**
     * @return The stationName
     */
    public String getStationName() {
        return stationName;
    }

    /**
     * @param stationName The StationName
     */
    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    /**
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * @param name The name
     * @param value The value
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    public JSONObject getJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("Station", getStation());
            // A null list omits the key, while an empty list writes an empty array. For example,
            // parsing JSON that lacks the array keeps the default empty list, so getJSON then
            // emits "TrainsAtStation": [].
            if (getTrainsAtStation() != null) {
                JSONArray jsonArray = new JSONArray();
                for (TrainsAtStation station: getTrainsAtStation()) {
                    jsonArray.put(station.getJSON());
                }
                json.put("TrainsAtStation", jsonArray);
            }
            // With org.json, putting a null value removes the key instead of storing JSON null, so
            // any unset string field is simply absent from the output.
            json.put("ToStation", getToStation());
            json.put("NextHr", getNextHr());
            json.put("ToStationName", getToStationName());
            json.put("AlertMsg", getAlertMsg());
            json.put("StationName", getStationName());
            return json;
        } catch (JSONException e) {
            // Any JSONException from a put discards the partly built object, and execution falls
            // through to return null.
            e.printStackTrace();
        }
        return null;
    }

    public static LiveStationPojo parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        try {
            LiveStationPojo liveStationPojo = new LiveStationPojo();
            liveStationPojo.setStation(JsonUtils.getString(json, "Station"));
            JSONArray trainsAtStationJson = JsonUtils.getJSONArray(json, "TrainsAtStation");
            // When no array comes back for the key, the setter is skipped and the field keeps its
            // initial empty list.
            if (trainsAtStationJson != null) {
                List<TrainsAtStation> list = new ArrayList<>();
                for (int i = 0; i < trainsAtStationJson.length(); i++) {
                    // getJSONObject throws JSONException when element i is not a JSON object,
                    // which aborts the whole parse so the method returns null rather than a
                    // partial result.
                    list.add(TrainsAtStation.parseJSON(trainsAtStationJson.getJSONObject(i)));
                }
                liveStationPojo.setTrainsAtStation(list);
            }
            liveStationPojo.setToStation(JsonUtils.getString(json, "ToStation"));
            liveStationPojo.setNextHr(JsonUtils.getString(json, "NextHr"));
            liveStationPojo.setToStationName(JsonUtils.getString(json, "ToStationName"));
            liveStationPojo.setAlertMsg(JsonUtils.getString(json, "AlertMsg"));
            liveStationPojo.setStationName(JsonUtils.getString(json, "StationName"));
            return liveStationPojo;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
