/*
 * Holds the card details as strings and turns them into a JSONObject. PaymentRequest.toJson nests
 * that object under "cardInfo" when a card is used.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data class which contains card specific information required to make card payment
 */
public class CardInfo implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across builds that don't change the
     * fields.
     */
    private static final long serialVersionUID = -3511870613676881596L;

    private String cardName;
    /**
     * Kept as a string, like the other fields, so values such as a month of "05" keep their
     * leading zero.
     */
    private String cardNum;
    private String expiryMonth;
    private String expiryYear;
    private String cvv;

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardNum() {
        return cardNum;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    /**
     * Keys match the field names. JSONObject.put with a null value removes the key, so unset
     * fields are left out of the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cardName", getCardName());
        jsonObject.put("cardNum", getCardNum());
        jsonObject.put("cardName", getCardName());
        jsonObject.put("expiryMonth", getExpiryMonth());
        jsonObject.put("expiryYear", getExpiryYear());
        jsonObject.put("cvv", getCvv());

        return jsonObject;
    }
}
