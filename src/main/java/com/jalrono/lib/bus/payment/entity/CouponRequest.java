/*
 * Bundles a coupon code with the provider, type, user email, mobile, original amount and currency,
 * and turns them into a flat JSONObject.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponRequest implements Serializable {

    private int providerId;
    private String type;
    private String userEmail;
    private String mobile;
    /**
     * An int, so toJson always writes it, as 0 when unset.
     */
    private int originalAmount;
    private String couponCode;
    private String currency;

    public int getProviderId() {
        return providerId;
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getOriginalAmount() {
        return originalAmount;
    }

    public void setOriginalAmount(int originalAmount) {
        this.originalAmount = originalAmount;
    }

    /**
     * The code has no getter here and leaves this object only through toJson.
     */
    public void setCouponCode(String couponCode) {
        this.couponCode = couponCode;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Catches JSONException inside and returns the object as built so far, so callers need no try
     * block, unlike the other toJson methods. The int fields are always written, and null strings
     * are left out.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("providerId", providerId);
            jsonObject.put("type", type);
            jsonObject.put("userEmail", userEmail);
            jsonObject.put("mobile", mobile);
            jsonObject.put("originalAmount", originalAmount);
            jsonObject.put("couponCode", couponCode);
            jsonObject.put("currency", currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }
}
