/*
 * Holds a promotion's display text and the start and end dates that bound it, with plain
 * accessors; it is serializable so it can be passed around as one object.
 */
package com.jalrono.cabslib.search.models;

import java.io.Serializable;
import java.util.Date;

public class PromotionalInfo implements Serializable {

    private String promotionText;
    private Date startDate;
    private Date endDate;

    public String getPromotionText() {
        return promotionText;
    }

    public void setPromotionText(String promotionText) {
        this.promotionText = promotionText;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
