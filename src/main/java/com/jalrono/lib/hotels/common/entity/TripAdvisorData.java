/*
 * Holds a hotel's TripAdvisor review summary: the review count, ranking text, counts grouped by
 * rating, individual reviews, a numeric rating, and URLs for the rating image, all reviews and the
 * write-review page. It is a Serializable holder with no logic, and each value reads back exactly
 * as set.
 */
package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TripAdvisorData implements Serializable {

    private int reviewCount;

    private String rankingInfo;

    /**
     * Both lists start empty, so a fresh instance returns an empty list rather than null. The
     * getters return the stored lists themselves, so adding to them changes this object, and a
     * setter passed null makes its getter return null.
     */
    private List<Integer> ratingBasedCounts = new ArrayList<>();

    private List<TripAdvisorReview> tripAdvisorReviews = new ArrayList<>();

    private String ratingImageUrl;

    private String allReviewsUrl;

    private double rating;

    private String writeReviewPageUrl;

    public void setReviewCount(int reviewCount) {
        this.reviewCount = reviewCount;
    }

    public int getReviewCount() {
        return reviewCount;
    }

    public String getRankingInfo() {
        return rankingInfo;
    }

    public void setRankingInfo(String rankingInfo) {
        this.rankingInfo = rankingInfo;
    }

    public List<Integer> getRatingBasedCounts() {
        return ratingBasedCounts;
    }

    public void setRatingBasedCounts(List<Integer> ratingBasedCounts) {
        this.ratingBasedCounts = ratingBasedCounts;
    }

    public List<TripAdvisorReview> getTripAdvisorReviews() {
        return tripAdvisorReviews;
    }

    public void setTripAdvisorReviews(List<TripAdvisorReview> tripAdvisorReviews) {
        this.tripAdvisorReviews = tripAdvisorReviews;
    }

    public String getRatingImageUrl() {
        return ratingImageUrl;
    }

    public void setRatingImageUrl(String ratingImageUrl) {
        this.ratingImageUrl = ratingImageUrl;
    }

    public String getAllReviewsUrl() {
        return allReviewsUrl;
    }

    public void setAllReviewsUrl(String allReviewsUrl) {
        this.allReviewsUrl = allReviewsUrl;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public String getWriteReviewPageUrl() {
        return writeReviewPageUrl;
    }

    public void setWriteReviewPageUrl(String writeReviewPageUrl) {
        this.writeReviewPageUrl = writeReviewPageUrl;
    }
}
