/*
 * Holds a rating count and five double scores for a train: food, overall, cleanliness, on-time and
 * commuter-friendly, each with a plain getter and setter and no range checks.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;

public class TrainRating implements Serializable {

	private static final long	serialVersionUID	= -504543916917828247L;

	/**
	 * Unset fields read 0 and 0.0, so an empty rating looks the same as one with zero votes and
	 * zero scores.
	 */
	private int count;

	private double foodRating;

	private double overallRating;

	private double cleaninessRating;
	
	/**
	 * onTimeRating and commuterFriendlyRating have no match in StationRating, which has a safety
	 * score instead.
	 */
	private double onTimeRating;
	
	private double  commuterFriendlyRating;
	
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

    public double getOnTimeRating() {
        return onTimeRating;
    }

    public void setOnTimeRating(double onTimeRating) {
        this.onTimeRating = onTimeRating;
    }

    public double getCommuterFriendlyRating() {
        return commuterFriendlyRating;
    }

    public void setCommuterFriendlyRating(double commuterFriendlyRating) {
        this.commuterFriendlyRating = commuterFriendlyRating;
    }
	

}
