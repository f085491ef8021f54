package com.jalrono.cabslib.search.models;

import java.util.Map;
import java.util.Set;

/**
 * Holds fare estimates grouped under Long keys. keys is set separately from fareEstimates, and
 * nothing here keeps the two in step.
 */
public final class FareEstimateStore {
	Map<Long, Map<String, FareEstimate>> fareEstimates;
	Set<Long> keys;

	/**
	 * @return the fareEstimates
	 */
	public Map<Long, Map<String, FareEstimate>> getFareEstimates() {
		return fareEstimates;
	}

	/**
	 * @param fareEstimates the fareEstimates to set
	 */
	public void setFareEstimates(Map<Long, Map<String, FareEstimate>> fareEstimates) {
		this.fareEstimates = fareEstimates;
	}

	/**
	 * @return the keys
	 */
	public Set<Long> getKeys() {
		return keys;
	}

	/**
	 * @param keys the keys to set
	 */
	public void setKeys(Set<Long> keys) {
		this.keys = keys;
	}

}
