/*
 * Holds one price option of a package: a validity range, the price, origin and destination cities,
 * mode type, transports and departure dates. PackageEnquiry.createFromHolidayPackage reads the
 * from-city name, from-city Mongo id and price to fill an enquiry's residence and budget.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;
import java.util.List;

public class PackagePrice implements Serializable{

	private static final long serialVersionUID = -8195001466573361713L;
	/**
	 * Primitive longs, so an unset validity bound reads as 0.
	 */
	private long ratesValidFrom;
	private long ratesValidTo;
	/**
	 * Read by PackageEnquiry and turned into its budget string; 0 when never set.
	 */
	private long price;
	private long fromCityJalronoOid;
	private String fromCityName;
	private String fromCityId;
	private String toCityId;
	private String toCityName;
	private String modeType;
	/**
	 * Both list setters store the reference passed in, so later changes the caller makes to that
	 * list are seen here.
	 */
	private List<Transport> transports;
	private List<Long> departureDates;
	/**
	 * Must be non-empty together with fromCityName for PackageEnquiry to copy residence and budget
	 * from this price.
	 */
	private String fromCityMongoId;
	public void setRatesValidFrom(long ratesValidFrom) {
		this.ratesValidFrom = ratesValidFrom;
	}
	public void setRatesValidTo(long ratesValidTo) {
		this.ratesValidTo = ratesValidTo;
	}
	public void setFromCityId(String fromCityId) {
		this.fromCityId = fromCityId;
	}
	public void setFromCityJalronoOid(long fromCityJalronoOid) {
		this.fromCityJalronoOid = fromCityJalronoOid;
	}
	public String getFromCityName() {
		return fromCityName;
	}
	public void setFromCityName(String fromCityName) {
		this.fromCityName = fromCityName;
	}
	public void setToCityId(String toCityId) {
		this.toCityId = toCityId;
	}
	public void setToCityName(String toCityName) {
		this.toCityName = toCityName;
	}
	public void setDepartureDates(List<Long> departureDates) {
		this.departureDates = departureDates;
	}
	public void setModeType(String modeType) {
		this.modeType = modeType;
	}
	public long getPrice() {
		return price;
	}
	public void setPrice(long price) {
		this.price = price;
	}
	public void setTransports(List<Transport> transports) {
		this.transports = transports;
	}
	
	public String getFromCityMongoId() {
		return fromCityMongoId;
	}
	public void setFromCityMongoId(String fromCityMongoId) {
		this.fromCityMongoId = fromCityMongoId;
	}

	
}
