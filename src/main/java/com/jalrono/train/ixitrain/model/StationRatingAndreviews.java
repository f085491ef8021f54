/*
 * Groups a user's own StationRating and Review, a second StationRating and a list of Review
 * objects behind plain accessors.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StationRatingAndreviews implements Serializable {

	private static final long	serialVersionUID	= -3250310677158896498L;

	private StationRating userRating;
	private Review userReview; 
	private StationRating sRating;
	/**
	 * Null until set; the getter returns the stored list itself, so edits made by callers change
	 * this object's list.
	 */
	private ArrayList<Review> reviewList;

	public StationRating getUserRating() {
		return userRating;
	}

	public void setUserRating(StationRating userRating) {
		this.userRating = userRating;
	}

	public Review getUserReview() {
		return userReview;
	}

	public void setUserReview(Review userReview) {
		this.userReview = userReview;
	}

	/**
	 * Reads sRating despite the tRating in its name; settRating writes the same field.
	 */
	public StationRating gettRating() {
		return sRating;
	}

	public void settRating(StationRating sRating) {
		this.sRating = sRating;
	}

	public ArrayList<Review> getReviewList() {
		return reviewList;
	}

	public void setReviewList(ArrayList<Review> reviewList) {
		this.reviewList = reviewList;
	}
	

}
