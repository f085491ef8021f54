/*
 * Holds schedule data for one station as a plain bean: origin and destination arrival and
 * departure strings, platform, station code and name, coordinates, day counters, delay, distance,
 * route number, a halt flag and a loco index. No logic beyond the accessors. toString returns only
 * the station name, so any code that prints the object shows that name.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class Schedule implements Serializable{
	
	

	private static final long	serialVersionUID	= 7727673539665992930L;
	private String orgArrive;
	private String orgDepart;
	private String dstArrive;
	private String dstDepart;
	/**
	 * An int, so 0 is both the unset value and what a reader sees when no platform was given.
	 */
	private int platform;
	private String dstCode;
	private double longitude;
	private double latitude; 
	private int dayArrive;
	private int dayDepart;
	/**
	 * The only long field; like the int counts it reads 0 when unset.
	 */
	private long 	 delay;
	private int distance;
	private String dstName;
	private int routeNo;
	/**
	 * A primitive boolean, so an unset flag reads false through isHalts.
	 */
	private boolean 	halts;
	private int locoIndex;
	
	public boolean isHalts() {
		return halts;
	}
	public void setHalts(boolean halts) {
		this.halts = halts;
	}
	public int getPlatform() {
        return platform;
    }
    public void setPlatform(int platform) {
        this.platform = platform;
    }
    public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public int getDayArrive() {
		return dayArrive;
	}
	public void setDayArrive(int dayArrive) {
		this.dayArrive = dayArrive;
	}
	public int getDayDepart() {
		return dayDepart;
	}
	public void setDayDepart(int dayDepart) {
		this.dayDepart = dayDepart;
	}
	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public String getDstArrive() {
		return dstArrive;
	}
	public void setDstArrive(String dstArrive) {
		this.dstArrive = dstArrive;
	}
	public String getDstCode() {
		return dstCode;
	}
	public void setDstCode(String dstCode) {
		this.dstCode = dstCode;
	}
	public String getDstDepart() {
		return dstDepart;
	}
	public void setDstDepart(String dstDepart) {
		this.dstDepart = dstDepart;
	}
	public String getDstName() {
		return dstName;
	}
	public void setDstName(String dstName) {
		this.dstName = dstName;
	}
	public String getOrgArrive() {
		return orgArrive;
	}
	public void setOrgArrive(String orgArrive) {
		this.orgArrive = orgArrive;
	}
	public String getOrgDepart() {
		return orgDepart;
	}
	public void setOrgDepart(String orgDepart) {
		this.orgDepart = orgDepart;
	}
	public int getRouteNo() {
		return routeNo;
	}
	
	public long getDelay() {
        return delay;
    }
    public void setDelay(long delay) {
        this.delay = delay;
    }
    public void setRouteNo(int routeNo) {
		this.routeNo = routeNo;
	}
	
	public int getLocoIndex() {
		return locoIndex;
	}
	public void setLocoIndex(int locoIndex) {
		this.locoIndex = locoIndex;
	}
	/**
	 * Returns dstName unchanged, which is null until setDstName runs.
	 */
	@Override
	public String toString() {
		return dstName;
	}

}
