/*
 * Mutable holder for one coupon as the coupon-list response describes it. CouponListLoader creates
 * it empty and calls a setter only for each key the JSON carries, so any absent key leaves its
 * field at the Java default: null, false or 0.0.
 */
package com.jalrono.lib.bus.payment.entity;

public final class Coupon {

    private String couponCode;

    private String description;

    /**
     * Stays false when the response omits "enabled"; selected behaves the same way.
     */
    private boolean enabled;

    /**
     * 0.0 when the response has no "amount" key, so zero cannot be told apart from a missing
     * amount.
     */
    private double amount;

    private String errMsg;

    private String campaignName;

    private String couponType;

    private boolean selected;

    private String tnc;

    public String getCouponCode() {
        return couponCode;
    }

    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setCouponType(String couponType) {
        this.couponType = couponType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

}
