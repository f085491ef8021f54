package com.jalrono.mypnrlib.entity;

import java.io.Serializable;

/**
 * An airport of a flight status record: its code, name, city, city code and time zone region
 * (such as Asia/Kolkata).
 */
public class AirportDetail implements Serializable {

	private String code;
	private String name;
	private String cityName;
	private String cityCode;
	private String timeZoneRegionName;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getTimeZoneRegionName() {
		return timeZoneRegionName;
	}

	public void setTimeZoneRegionName(String timeZoneRegionName) {
		this.timeZoneRegionName = timeZoneRegionName;
	}
}
