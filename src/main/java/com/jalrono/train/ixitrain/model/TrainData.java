/*
 * Holds one train's status at a station as strings: number, name, endpoints, scheduled and actual
 * times, delays, halts, start date and platform. getJSON writes these into an org.json object, and
 * parseJSON builds an instance from one. Both methods use the same key for each field, so a
 * written object reads back into the same values. Several keys differ from the field names, such
 * as trainNo, delayArr, delayDep, pfNo and trainType, so a key change has to be made in both
 * methods.
 */
package com.jalrono.train.ixitrain.model;

import com.jalrono.lib.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainData implements Serializable{
	
	
	private static final long	serialVersionUID	= -6625772473430615523L;
	private String trainNumber;
	private String trainName;
	private String platformNumber;
	private String trainSrc;
	private String trainDstn;
	private  String schDep;
	private String schArr;
	private String actArr;
	private String actDep;
	private String startDate;
	private String delayInDep;
	private String delayInArr;
	private String schHalt;
	/**
	 * Carried in JSON under the key trainType, not actHalt, in both getJSON and parseJSON.
	 */
	private String actHalt;
	
	public String getPlatformNumber() {
        return platformNumber;
    }
    public void setPlatformNumber(String platformNumber) {
        this.platformNumber = platformNumber;
    }
    public String getTrainNumber() {
		return trainNumber;
	}
	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}
	public String getTrainName() {
		return trainName;
	}
	public void setTrainName(String trainName) {
		this.trainName = trainName;
	}
	public String getTrainSrc() {
		return trainSrc;
	}
	public void setTrainSrc(String trainSrc) {
		this.trainSrc = trainSrc;
	}
	public String getTrainDstn() {
		return trainDstn;
	}
	public void setTrainDstn(String trainDstn) {
		this.trainDstn = trainDstn;
	}
	public String getSchDep() {
		return schDep;
	}
	public void setSchDep(String schDep) {
		this.schDep = schDep;
	}
	public String getSchArr() {
		return schArr;
	}
	public void setSchArr(String schArr) {
		this.schArr = schArr;
	}
	public String getActArr() {
		return actArr;
	}
	public void setActArr(String actArr) {
		this.actArr = actArr;
	}
	public String getActDep() {
		return actDep;
	}
	public void setActDep(String actDep) {
		this.actDep = actDep;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getDelayInDep() {
		return delayInDep;
	}
	public void setDelayInDep(String delayInDep) {
		this.delayInDep = delayInDep;
	}
	public String getDelayInArr() {
		return delayInArr;
	}
	public void setDelayInArr(String delayInArr) {
		this.delayInArr = delayInArr;
	}
	public String getSchHalt() {
		return schHalt;
	}
	public void setSchHalt(String schHalt) {
		this.schHalt = schHalt;
	}
	public String getActHalt() {
		return actHalt;
	}
	public void setActHalt(String actHalt) {
		this.actHalt = actHalt;
	}
	
	
	/**
	 * Returns a new JSONObject, or null if a put throws JSONException; org.json removes keys whose
	 * value is null, so unset fields are missing from the output.
	 */
	public JSONObject getJSON(){
		JSONObject jsonObject = null;
	 	try {
			jsonObject = new JSONObject();
				jsonObject.put("trainNo", getTrainNumber());
				jsonObject.put("startDate", getStartDate());
				jsonObject.put("trainName", getTrainName());
				jsonObject.put("trainSrc", getTrainSrc());
				jsonObject.put("trainDstn", getTrainDstn());
				jsonObject.put("schArr", getSchArr());
				jsonObject.put("schDep", getSchDep());
				jsonObject.put("schHalt", getSchHalt());
				jsonObject.put("actArr", getActArr());
				jsonObject.put("delayArr", getDelayInArr());
				jsonObject.put("actDep", getActDep());
				jsonObject.put("delayDep", getDelayInDep());
				jsonObject.put("trainType", getActHalt());
				jsonObject.put("pfNo", getPlatformNumber());
		} catch (JSONException e) {
			// The error is only printed, and the null return is the caller's only signal.
			e.printStackTrace();
			jsonObject = null;
		}
		return jsonObject;
	}
	
	/**
	 * Returns null for a null object. Otherwise every field is set from JsonUtils.getString, so no
	 * key is required and what a missing key yields depends on that helper.
	 */
	public static TrainData parseJSON(JSONObject jsonObject)
	{
		TrainData trainData = null;
		if(jsonObject != null)
		{
			// A new instance on each call; the setters follow the key order getJSON writes, so the
			// two mappings can be compared line by line.
			trainData = new TrainData();
			trainData.setTrainNumber(JsonUtils.getString(jsonObject, "trainNo"));
			trainData.setStartDate(JsonUtils.getString(jsonObject, "startDate"));
			trainData.setTrainName(JsonUtils.getString(jsonObject, "trainName"));
			trainData.setTrainSrc(JsonUtils.getString(jsonObject, "trainSrc"));
			trainData.setTrainDstn(JsonUtils.getString(jsonObject, "trainDstn"));
			trainData.setSchArr(JsonUtils.getString(jsonObject, "schArr"));
			trainData.setSchDep(JsonUtils.getString(jsonObject, "schDep"));
			trainData.setSchHalt(JsonUtils.getString(jsonObject, "schHalt"));
			trainData.setActArr(JsonUtils.getString(jsonObject, "actArr"));
			trainData.setDelayInArr(JsonUtils.getString(jsonObject, "delayArr"));
			trainData.setActDep(JsonUtils.getString(jsonObject, "actDep"));
			trainData.setDelayInDep(JsonUtils.getString(jsonObject, "delayDep"));
			trainData.setActHalt(JsonUtils.getString(jsonObject, "trainType"));
			trainData.setPlatformNumber(JsonUtils.getString(jsonObject, "pfNo"));
		}
		return trainData;
	}
	
}
