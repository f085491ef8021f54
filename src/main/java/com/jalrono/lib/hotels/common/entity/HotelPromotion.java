package com.jalrono.lib.hotels.common.entity;

import java.io.Serializable;

public class HotelPromotion implements Serializable {

    private String text;
    private Long startDate;
    private Long endDate;
    private Boolean qcPending;
    private Boolean approved;
    private Boolean enabled;
    private Integer discount;
    private String type;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Long getStartDate() {
        return startDate;
    }

    public void setStartDate(Long startDate) {
        this.startDate = startDate;
    }

    public Long getEndDate() {
        return endDate;
    }

    public void setEndDate(Long endDate) {
        this.endDate = endDate;
    }

    public Boolean getQcPending() {
        return qcPending;
    }

    public void setQcPending(Boolean qcPending) {
        this.qcPending = qcPending;
    }

    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getDiscount() {
        return discount;
    }

    public void setDiscount(Integer discount) {
        this.discount = discount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
