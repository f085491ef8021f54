/*
 * Holds a rating count and four double scores for a station: food, overall, cleanliness and
 * safety. The setters do no range checks, so any value passed in is kept.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class StationRating implements Serializable {

	private static final long	serialVersionUID	= 5633717363836075468L;
	
	/**
	 * Separate from the scores; nothing here recomputes the count or the scores when the other
	 * changes.
	 */
	private int count;
	private double foodRating;
	private double overallRating;
	private double cleaninessRating;
	private double safetyRating;
	
	
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public double getFoodRating() {
		return foodRating;
	}
	public void setFoodRating(double foodRating) {
		this.foodRating = foodRating;
	}
	public double getOverallRating() {
		return overallRating;
	}
	public void setOverallRating(double overallRating) {
		this.overallRating = overallRating;
	}
	public double getCleaninessRating() {
		return cleaninessRating;
	}
	public void setCleaninessRating(double cleaninessRating) {
		this.cleaninessRating = cleaninessRating;
	}
	public double getSafetyRating() {
		return safetyRating;
	}
	public void setSafetyRating(double safetyRating) {
		this.safetyRating = safetyRating;
	}

}
