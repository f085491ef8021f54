/*
 * Holds one hotel's review-summary data as a plain mutable bean: identifiers, a score with its
 * title and color kept as strings, a review count, and several lists of category and top/flop
 * entries. Each getter returns the stored reference and each setter replaces it without validation
 * or copying, so changes a caller makes to a returned list show up in this object. List and string
 * fields stay null until set.
 */
package com.jalrono.lib.hotels.common.entity;

import java.util.List;

public class HotelTrustYouData {

    /**
     * categoryList, hotelTypeList and summaryCategoryList all use the CategoryList element type,
     * so only the field that holds an entry tells them apart.
     */
    private List<CategoryList> categoryList;

    private List<FilteredTopsFlopsList> filteredTopsFlops;

    private String hotelId;

    private List<CategoryList> hotelTypeList;

    private String id;

    private String ratingSummary;

    /**
     * A primitive int, so an object whose count was never set reports zero rather than null,
     * unlike every other field here.
     */
    private int reviewsCount;

    private List<CategoryList> summaryCategoryList;

    private String trustyouColor;

    /**
     * Kept as text rather than a number, so any numeric comparison needs the caller to parse it
     * first.
     */
    private String trustyouScore;

    private String trustyouScoreTitle;

    private String tyId;

    public HotelTrustYouData() {}

    public List<CategoryList> getCategoryList() {
        return this.categoryList;
    }

    public void setCategoryList(List<CategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public List<FilteredTopsFlopsList> getFilteredTopsFlops() {
        return this.filteredTopsFlops;
    }

    /**
     * This setter's name carries a List suffix that getFilteredTopsFlops lacks, but both read and
     * write the same filteredTopsFlops field.
     */
    public void setFilteredTopsFlopsList(List<FilteredTopsFlopsList> filteredTopsFlops) {
        this.filteredTopsFlops = filteredTopsFlops;
    }

    public String getHotelId() {
        return this.hotelId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getReviewsCount() {
        return this.reviewsCount;
    }

    public void setReviewsCount(int reviewsCount) {
        this.reviewsCount = reviewsCount;
    }

    public String getTyId() {
        return this.tyId;
    }

    public void setTyId(String tyId) {
        this.tyId = tyId;
    }

    public String getRatingSummary() {
        return this.ratingSummary;
    }

    public void setRatingSummary(String ratingSummary) {
        this.ratingSummary = ratingSummary;
    }

    public List<CategoryList> getHotelTypeList() {
        return this.hotelTypeList;
    }

    public void setHotelTypeList(List<CategoryList> hotelTypeList) {
        this.hotelTypeList = hotelTypeList;
    }

    public List<CategoryList> getSummaryCategoryList() {
        return this.summaryCategoryList;
    }

    public void setSummaryCategoryList(List<CategoryList> summaryCategoryList) {
        this.summaryCategoryList = summaryCategoryList;
    }

    public String getTrustyouScoreTitle() {
        return this.trustyouScoreTitle;
    }

    public void setTrustyouScoreTitle(String trustyouScoreTitle) {
        this.trustyouScoreTitle = trustyouScoreTitle;
    }

    public String getTrustyouScore() {
        return this.trustyouScore;
    }

    public void setTrustyouScore(String trustyouScore) {
        this.trustyouScore = trustyouScore;
    }

    public String getTrustyouColor() {
        return this.trustyouColor;
    }

    public void setTrustyouColor(String trustyouColor) {
        this.trustyouColor = trustyouColor;
    }

}
