package com.jalrono.train.ixitrain.seatavailability.models;

/**
 * Plain fare holder. Both amounts default to 0 until set.
 */
public final class Fare2 {
	int normalFare;
	int tatkalCharges;
	public int getNormalFare() {
		return normalFare;
	}
	public void setNormalFare(int normalFare) {
		this.normalFare = normalFare;
	}
	public int getTatkalCharges() {
		return tatkalCharges;
	}
	public void setTatkalCharges(int tatkalCharges) {
		this.tatkalCharges = tatkalCharges;
	}
}
