/*
 * Groups a user's own TrainRating and Review, a second TrainRating under tRating, and a list of
 * Review objects.
 */
package com.jalrono.train.ixitrain.model;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainRatingAndreviews implements Serializable {

	private static final long	serialVersionUID	= -3250310677158896498L;

	private TrainRating userRating;

	private Review userReview; 

	private TrainRating tRating;

	/**
	 * Null until set; the getter returns the stored ArrayList itself, so edits made by callers
	 * change this object's list.
	 */
	private ArrayList<Review> reviewList;

	public TrainRating getUserRating() {
		return userRating;
	}

	public void setUserRating(TrainRating userRating) {
		this.userRating = userRating;
	}

	public Review getUserReview() {
		return userReview;
	}

	public void setUserReview(Review userReview) {
		this.userReview = userReview;
	}

	public TrainRating gettRating() {
		return tRating;
	}

	public void settRating(TrainRating tRating) {
		this.tRating = tRating;
	}

	public ArrayList<Review> getReviewList() {
		return reviewList;
	}

	public void setReviewList(ArrayList<Review> reviewList) {
		this.reviewList = reviewList;
	}
}
