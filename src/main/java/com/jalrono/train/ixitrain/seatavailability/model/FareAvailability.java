package com.jalrono.train.ixitrain.seatavailability.model;

/**
 * Plain fare holder. Both amounts default to 0 until set.
 */
public final class FareAvailability {
	int baseFare;
	int extraFare;
	public int getBaseFare() {
		return baseFare;
	}
	public void setBaseFare(int baseFare) {
		this.baseFare = baseFare;
	}
	public int getExtraFare() {
		return extraFare;
	}
	public void setExtraFare(int extraFare) {
		this.extraFare = extraFare;
	}
}
