/*
 * Holds a named value with its unit; only the numeric value is exposed, through getValue.
 */
package com.jalrono.lib.utils.measure;

public final class Measurement {
	
	private String name;
	private String unit;
	private double value;
	
	public Measurement(String name, String unit, double value) {
		this.name = name;
		this.value = value;
		this.unit = unit;
	}
	
	public double getValue() {
		return value;
	}

}
