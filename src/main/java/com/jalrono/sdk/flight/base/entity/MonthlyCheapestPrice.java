/*
 * Pairs a month with its cheapest price and ColorRange band. Values come only from the
 * three-argument constructor.
 */
package com.jalrono.sdk.flight.base.entity;

import java.io.Serializable;

public class MonthlyCheapestPrice implements Serializable {

	private static final long serialVersionUID = 1154143000757397871L;

	private double price;
	private String month;
	private ColorRange colorRange;

	/**
	 * Leaves month null and price 0.0.
	 */
	public MonthlyCheapestPrice() {
	}

	/**
	 * Argument order is month, price, range.
	 */
	public MonthlyCheapestPrice(String month, double price, ColorRange colorRange) {
		this.month = month;
		this.price = price;
		this.colorRange = colorRange;
	}

	public double getPrice() {
		return price;
	}

	public String getMonth() {
		return month;
	}

}
