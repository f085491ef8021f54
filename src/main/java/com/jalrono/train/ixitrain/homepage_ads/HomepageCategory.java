/*
 * Groups ad units into one homepage section with a title, a type string, a size number, a more
 * link and a background image URL. CategorySizeType gives each layout style a fixed integer from 1
 * to 4. The size field is a plain int, and nothing here converts between the two.
 */
package com.jalrono.train.ixitrain.homepage_ads;

import java.io.Serializable;
import java.util.List;

/**
 * As with the ad unit, no serialVersionUID is declared, so changing the fields breaks reading
 * copies serialized before the change.
 */
public class HomepageCategory implements Serializable {

    public static final String TAG = HomepageCategory.class.getSimpleName();
    
    private int id;

    private String mTitle;

    private String mType;

    private int mSize;

    /**
     * Stores the reference given to setAdUnits. The list itself must be Serializable, such as an
     * ArrayList, or serializing the category fails.
     */
    private List<HomepageAdUnit> mAdUnits;

    private boolean isMoreNeeded;

    private String mTextMoreCTA;

    private String mMoreUrl;

    private String backImageURL;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setBackImageUrl(final String backImageUrl) {
        this.backImageURL = backImageUrl;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public int getSize() {
        return mSize;
    }

    public void setSize(int size) {
        this.mSize = size;
    }

    public List<HomepageAdUnit> getAdUnits() {
        return mAdUnits;
    }

    public void setAdUnits(List<HomepageAdUnit> adUnits) {
        this.mAdUnits = adUnits;
    }

    public boolean isMoreNeeded() {
        return isMoreNeeded;
    }

    public void setMoreNeeded(boolean moreNeeded) {
        isMoreNeeded = moreNeeded;
    }

    public void setMoreUrl(String moreUrl) {
        mMoreUrl = moreUrl;
    }

    public String getTextMoreCTA() {
        return mTextMoreCTA;
    }

    public void setTextMoreCTA(String textMoreCTA) {
        mTextMoreCTA = textMoreCTA;
    }

    public enum CategorySizeType {
        /**
         * The numbers are explicit codes, not ordinals, so reordering the constants keeps each
         * value; ONE_COLUMN_SMALL stays 3 wherever it sits.
         */
        TWO_PLUS_COLUMN(1), TWO_COLUMN(2), ONE_COLUMN_SMALL(3), ONE_COLUMN_LARGE(
                4);

        private int value;

        CategorySizeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

    }
}
