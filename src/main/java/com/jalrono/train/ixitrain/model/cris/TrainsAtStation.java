/*
 * Holds one train's entry in a station listing as fourteen string fields and converts it to and
 * from org.json. The fields cover a train number, name and type, source and destination codes with
 * their names, a platform, and the values under the ETA, ETD, STA, STD, DelayArr and DelayDep
 * keys. getJSON writes every field under its capitalised key, and the static parseJSON reads the
 * same fourteen keys through JsonUtils.getString into a new instance. LiveStationPojo calls both
 * methods once for each element of its "TrainsAtStation" array.
 */
package com.jalrono.train.ixitrain.model.cris;

import com.jalrono.lib.utils.JsonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainsAtStation {

    /**
     * Each field name starts lower case while its accessors and JSON key keep the capitals, e.g.
     * eTD pairs with getETD, setETD and key "ETD". Time and delay values are kept as strings, with
     * no parsing or format check here.
     */
    private String eTD;
    private String destinationName;
    private String eTA;
    private String delayArr;
    private String delayDep;
    private String source;
    private String sTA;
    private String trainNumber;
    private String sTD;
    private String sourceName;
    private String trainType;
    private String trainName;
    private String platform;
    private String destination;
    /**
     * Extra name/value pairs kept alongside the fixed fields; getJSON does not write them and
     * parseJSON does not fill them.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return The eTD
     */
    public String getETD() {
        return eTD;
    }

    /**
     * 
     * @param eTD
     *            The ETD
     */
    public void setETD(String eTD) {
        this.eTD = eTD;
    }

    /**
     * 
     * @return The destinationName
     */
    public String getDestinationName() {
        return destinationName;
    }

    /**
     * 
     * @param destinationName
     *            The DestinationName
     */
    public void setDestinationName(String destinationName) {
        this.destinationName = destinationName;
    }

    /**
     * 
     * @return The eTA
     */
    public String getETA() {
        return eTA;
    }

    /**
     * 
     * @param eTA
     *            The ETA
     */
    public void setETA(String eTA) {
        this.eTA = eTA;
    }

    /**
     * 
     * @return The delayArr
     */
    public String getDelayArr() {
        return delayArr;
    }

    /**
     * 
     * @param delayArr
     *            The DelayArr
     */
    public void setDelayArr(String delayArr) {
        this.delayArr = delayArr;
    }

    /**
     * 
     * @return The delayDep
     */
    public String getDelayDep() {
        return delayDep;
    }

    /**
     * 
     * @param delayDep
     *            The DelayDep
     */
    public void setDelayDep(String delayDep) {
        this.delayDep = delayDep;
    }

    /**
     * 
     * @return The source
     */
    public String getSource() {
        return source;
    }

    /**
     * 
     * @param source
     *            The Source
     */
    public void setSource(String source) {
        this.source = source;
    }

    /**
     * 
     * @return The sTA
     */
    public String getSTA() {
        return sTA;
    }

    /**
     * 
     * @param sTA
     *            The STA
     */
    public void setSTA(String sTA) {
        this.sTA = sTA;
    }

    /**
     * 
     * @return The trainNumber
     */
    public String getTrainNumber() {
        return trainNumber;
    }

    /**
     * 
     * @param trainNumber
     *            The TrainNumber
     */
    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    /**
     * 
     * @return The sTD
     */
    public String getSTD() {
        return sTD;
    }

    /**
     * 
     * @param sTD
     *            The STD
     */
    public void setSTD(String sTD) {
        this.sTD = sTD;
    }

    /**
     * 
     * @return The sourceName
     */
    public String getSourceName() {
        return sourceName;
    }

    /**
     * 
     * @param sourceName
     *            The SourceName
     */
    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    /**
     * 
     * @return The trainType
     */
    public String getTrainType() {
        return trainType;
    }

    /**
     * 
     * @param trainType
     *            The TrainType
     */
    public void setTrainType(String trainType) {
        this.trainType = trainType;
    }

    /**
     * 
     * @return The trainName
     */
    public String getTrainName() {
        return trainName;
    }

    /**
     * 
     * @param trainName
     *            The TrainName
     */
    public void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    /**
     * 
     * @return The platform
     */
    public String getPlatform() {
        return platform;
    }

    /**
     * 
     * @param platform
     *            The Platform
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * 
     * @return The destination
     */
    public String getDestination() {
        return destination;
    }

    /**
     * 
     * @param destination
     *            The Destination
     */
    public void setDestination(String destination) {
        this.destination = destination;
    }

    /**
     * 
     * @return The additionalProperties
     */
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map rather than a copy, so edits by the caller change this object's
        // state directly.
        return this.additionalProperties;
    }

    /**
     * A name already present is overwritten, as HashMap.put replaces the earlier value under an
     * equal key.
     */
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Writes only the fourteen named fields and nothing from additionalProperties. Because
     * org.json drops a key when its value is null, a freshly constructed instance with no setters
     * called produces an empty object.
     */
    public JSONObject getJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("ETD", getETD());
            json.put("DestinationName", getDestinationName());
            json.put("ETA", getETA());
            json.put("DelayArr", getDelayArr());
            json.put("DelayDep", getDelayDep());
            json.put("Source", getSource());
            json.put("STA", getSTA());
            json.put("TrainNumber", getTrainNumber());
            json.put("STD", getSTD());
            json.put("SourceName", getSourceName());
            json.put("TrainType", getTrainType());
            json.put("TrainName", getTrainName());
            json.put("Platform", getPlatform());
            json.put("Destination", getDestination());
            return json;
        } catch (JSONException e) {
            // On JSONException the stack trace is printed and the method returns null, so
            // LiveStationPojo.getJSON receives null for this entry instead of an exception.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null only for a null argument. Otherwise it builds a new instance and sets every
     * field from the matching key, in the same order getJSON writes them. What a missing key
     * produces depends on JsonUtils.getString. Unlike LiveStationPojo.parseJSON, this method has
     * no try block, so nothing thrown here is caught inside it.
     */
    public static TrainsAtStation parseJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        TrainsAtStation trainsAtStation = new TrainsAtStation();
        trainsAtStation.setETD(JsonUtils.getString(json, "ETD"));
        trainsAtStation.setDestinationName(JsonUtils.getString(json, "DestinationName"));
        trainsAtStation.setETA(JsonUtils.getString(json, "ETA"));
        trainsAtStation.setDelayArr(JsonUtils.getString(json, "DelayArr"));
        trainsAtStation.setDelayDep(JsonUtils.getString(json, "DelayDep"));
        trainsAtStation.setSource(JsonUtils.getString(json, "Source"));
        trainsAtStation.setSTA(JsonUtils.getString(json, "STA"));
        trainsAtStation.setTrainNumber(JsonUtils.getString(json, "TrainNumber"));
        trainsAtStation.setSTD(JsonUtils.getString(json, "STD"));
        trainsAtStation.setSourceName(JsonUtils.getString(json, "SourceName"));
        trainsAtStation.setTrainType(JsonUtils.getString(json, "TrainType"));
        trainsAtStation.setTrainName(JsonUtils.getString(json, "TrainName"));
        trainsAtStation.setPlatform(JsonUtils.getString(json, "Platform"));
        trainsAtStation.setDestination(JsonUtils.getString(json, "Destination"));
        // A round trip through getJSON and then parseJSON uses identical key strings on both
        // sides, so each field comes back under the same name it was written with.
        return trainsAtStation;
    }
}
