package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The review topics for one kind of trip: its share of the reviews, how the hotel ranks for that trip
 * type and what reviewers say per category.
 */
public class FilteredTopsFlopsList implements Serializable {

    private Integer reviewsPercent;
    private List<CategoryList> categoryList;
    private List<CategoryList> hotelTypeList;
    private Filter filter;

    public Integer getReviewsPercent() {
        return reviewsPercent;
    }

    public void setReviewsPercent(Integer reviewsPercent) {
        this.reviewsPercent = reviewsPercent;
    }

    public List<CategoryList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public List<CategoryList> getHotelTypeList() {
        return hotelTypeList;
    }

    public void setHotelTypeList(List<CategoryList> hotelTypeList) {
        this.hotelTypeList = hotelTypeList;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    /** Which reviews the list is drawn from. */
    public static class Filter implements Serializable {

        private String trip_type;

        public String getTrip_type() {
            return trip_type;
        }

        public void setTrip_type(String trip_type) {
            this.trip_type = trip_type;
        }
    }
}
