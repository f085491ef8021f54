package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryList implements Serializable {

    private String categoryName;
    private String categoryId;
    private String sentiment;
    private String shortText;
    private String text;
    private Number count;
    private Number popularity;
    private Number relevance;
    private Boolean placeholderItIs;
    private Integer score;
    private List<HighlightList> highlightList = new ArrayList<>();
    private List<SubCategoryList> subCategoryList = new ArrayList<>();

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getSentiment() {
        return sentiment;
    }

    public void setSentiment(String sentiment) {
        this.sentiment = sentiment;
    }

    public String getShortText() {
        return shortText;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Number getCount() {
        return count;
    }

    public void setCount(Number count) {
        this.count = count;
    }

    public Number getPopularity() {
        return popularity;
    }

    public void setPopularity(Number popularity) {
        this.popularity = popularity;
    }

    public Number getRelevance() {
        return relevance;
    }

    public void setRelevance(Number relevance) {
        this.relevance = relevance;
    }

    public Boolean getPlaceholderItIs() {
        return placeholderItIs;
    }

    public void setPlaceholderItIs(Boolean placeholderItIs) {
        this.placeholderItIs = placeholderItIs;
    }

    public Integer getScore() {
        return score;
    }

    public void setScore(Integer score) {
        this.score = score;
    }

    public List<HighlightList> getHighlightList() {
        return highlightList;
    }

    public void setHighlightList(List<HighlightList> highlightList) {
        this.highlightList = highlightList;
    }

    public List<SubCategoryList> getSubCategoryList() {
        return subCategoryList;
    }

    public void setSubCategoryList(List<SubCategoryList> subCategoryList) {
        this.subCategoryList = subCategoryList;
    }
}
