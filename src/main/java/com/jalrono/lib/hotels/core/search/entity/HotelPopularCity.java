/*
 * Fixed list of fourteen cities. Each constant carries a numeric xid, a string mId, and city,
 * state and country names, all exposed through getters. Display names can differ from constant
 * names: DELHI reports "New Delhi" from getCity. Code that matches by name() therefore behaves
 * differently from code that matches by getCity.
 */
package com.jalrono.lib.hotels.core.search.entity;

public enum  HotelPopularCity {
	/**
	 * Constructor arguments in order: xid, mId, city, state, country.
	 */
	DELHI(1065223, "503b2a70e4b032e338f0ee67", "New Delhi", "Delhi", "India"),
	MUMBAI(1075798, "503b2a90e4b032e338f13ba5", "Mumbai", "Maharashtra", "India"),
	BENGALURU(1077380, "503b2a95e4b032e338f14729", "Bengaluru", "Karnataka", "India"),
	KOLKATA(1075562, "503b2a8fe4b032e338f139ed", "Kolkata", "West Bengal", "India"),
	HYDERABAD(1071678, "503b2a84e4b032e338f11d53", "Hyderabad", "Telangana", "India"),
	JAIPUR(1071423, "503b2a83e4b032e338f11b77", "Jaipur", "Rajasthan", "India"),
	GOA(1072668, "503b2a87e4b032e338f124ab", "Goa", "Goa", "India"),
	AGRA(1078872, "503b2a99e4b032e338f15201", "Agra", "Uttar Pradesh", "India"),
	MANALI(1067147, "503b2a76e4b032e338f0fc3f", "Manali", "Himachal Pradesh", "India"),
	SHIMLA(1061136, "503b2a64e4b032e338f0d0af", "Shimla", "Himachal Pradesh", "India"),
	CHENNAI(1067561, "503b2a77e4b032e338f0ff37", "Chennai", "Tamil Nadu", "India"),
	PURI(1063455, "503b2a6be4b032e338f0e161", "Puri", "Odisha", "India"),
	PUNE(1063489, "503b2a6be4b032e338f0e1a5", "Pune", "Maharashtra", "India"),
	AHMEDABAD(1078853, "503b2a99e4b032e338f151db", "Ahmedabad", "Gujarat", "India");

	/**
	 * The fields are not final, but with no setters each constant's values stay as declared.
	 */
	private int xid;
	private String mId;
	private String city;
	private String state;
	private String country;

	HotelPopularCity(int xid, String mId, String city, String state, String country) {
		this.xid = xid;
		this.mId = mId;
		this.city = city;
		this.state = state;
		this.country = country;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getMId() {
		return mId;
	}

	public String getState() {
		return state;
	}

	public int getXid() {
		return xid;
	}
}
