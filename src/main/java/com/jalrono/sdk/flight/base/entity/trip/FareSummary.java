/*
 * Holds a trip's fare breakdown as plain float amounts, two currency codes and a refundable flag,
 * and converts it to and from org.json objects by passing it through a Gson JSON string. No amount
 * is computed from another here, so totalFare is whatever the server or caller supplied, not a sum
 * of the parts.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import com.google.gson.GsonBuilder;
import com.jalrono.sdk.flight.base.util2.JsonConvertible;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FareSummary implements JsonConvertible,Serializable {

    private float baseFare;

    private float markup;

    private float discount;

    private float fees;

    private float taxes;

    private float totalFare;

    private float refundAmount;

    private float burnAmount;

    private String currency;

    private String preferredCurrency;

    /**
     * Boxed rather than boolean, so an absent value stays null instead of false, and isRefundable
     * can return null to its callers.
     */
    private Boolean refundable;


    public float getBaseFare() {
        return baseFare;
    }

    public void setBaseFare(float baseFare) {
        this.baseFare = baseFare;
    }

    public float getMarkup() {
        return markup;
    }

    public void setMarkup(float markup) {
        this.markup = markup;
    }

    public float getDiscount() {
        return discount;
    }

    public void setDiscount(float discount) {
        this.discount = discount;
    }

    public float getFees() {
        return fees;
    }

    public void setFees(float fees) {
        this.fees = fees;
    }

    public float getTaxes() {
        return taxes;
    }

    public void setTaxes(float taxes) {
        this.taxes = taxes;
    }

    public float getTotalFare() {
        return totalFare;
    }

    public void setTotalFare(float totalFare) {
        this.totalFare = totalFare;
    }

    public float getRefundAmount() {
        return refundAmount;
    }

    public void setRefundAmount(float refundAmount) {
        this.refundAmount = refundAmount;
    }

    public float getBurnAmount() {
        return burnAmount;
    }

    public void setBurnAmount(float burnAmount) {
        this.burnAmount = burnAmount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPreferredCurrency() {
        return preferredCurrency;
    }

    public void setPreferredCurrency(String preferredCurrency) {
        this.preferredCurrency = preferredCurrency;
    }

    /**
     * Turns the JSONObject into text and lets Gson fill the fields by their Java names; keys
     * absent from the input leave the floats at 0 and the strings and the flag at null. A fresh
     * Gson instance is built on every call.
     */
    public static FareSummary fromJsonObject(JSONObject json) {
        return new GsonBuilder().create().fromJson(json.toString(), FareSummary.class);
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        // Gson writes each field under its Java name and by default leaves out fields that are
        // null, so an unset currency, preferred currency or refundable flag does not appear in the
        // result, while unset amounts appear as 0.
        return new JSONObject(new GsonBuilder().create().toJson(this));
    }

    public Boolean isRefundable() {
        return refundable;
    }

    public void setRefundable(Boolean refundable) {
        this.refundable = refundable;
    }
}
