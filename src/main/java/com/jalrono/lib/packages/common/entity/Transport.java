/*
 * One transport leg with a name, type, origin city and destination city, each set by a setter;
 * PackagePrice keeps a list of these.
 */
package com.jalrono.lib.packages.common.entity;

import java.io.Serializable;

public class Transport implements Serializable{

	private static final long serialVersionUID = 6850140671303489301L;
	private String name;
	private String type;
	private String fromCity;
	private String toCity;
	
	public void setName(String name) {
		this.name = name;
	}
	public void setType(String type) {
		this.type = type;
	}
	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}
	public void setToCity(String toCity) {
		this.toCity = toCity;
	}
	
	
}
