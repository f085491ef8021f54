/*
 * Request for a payment on a transaction through a gateway and mode type, with an optional coupon
 * and either card or net-banking details. toJson writes the top-level fields and nests whichever
 * detail object was given.
 */
package com.jalrono.lib.bus.payment.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A data class which contains payment specific information required to make payment through card/bank
 */
public class PaymentRequest implements Serializable {

    private static final long serialVersionUID = -7985021602134580459L;

    private String ixiTransactionId;
    private String paymentGatewayId;
    private String paymentModeType;
    private String couponCode;
    private CardInfo cardInfo;
    private NetBankingInfo netBankingInfo;

    /**
     * Leaves every field null. toJson then needs a card or bank object, so this form only serves
     * code that fills the fields another way.
     */
    public PaymentRequest() {

    }

    /**
     * The two constructors differ only in their last parameter's type. A bare null there is
     * ambiguous and needs a cast to compile.
     */
    public PaymentRequest(String ixiTransactionId, String paymentGatewayId, String paymentModeType, String couponCode,
            NetBankingInfo netBankingInfo) {
        this.ixiTransactionId = ixiTransactionId;
        this.paymentGatewayId = paymentGatewayId;
        this.paymentModeType = paymentModeType;
        this.netBankingInfo = netBankingInfo;
        this.couponCode = couponCode;
    }

    public PaymentRequest(String ixiTransactionId, String paymentGatewayId, String paymentModeType, String couponCode,
            CardInfo cardInfo) {
        this.ixiTransactionId = ixiTransactionId;
        this.paymentGatewayId = paymentGatewayId;
        this.paymentModeType = paymentModeType;
        this.cardInfo = cardInfo;
        this.couponCode = couponCode;
    }

    public String getIxiTransactionId() {
        return ixiTransactionId;
    }

    public String getPaymentGatewayId() {
        return paymentGatewayId;
    }

    public String getPaymentModeType() {
        return paymentModeType;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public NetBankingInfo getNetBankingInfo() {
        return netBankingInfo;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("ixiTransactionId", getIxiTransactionId());
        jsonObject.put("paymentGatewayId", getPaymentGatewayId());
        jsonObject.put("paymentModeType", getPaymentModeType());
        // A null coupon code leaves the key out.
        jsonObject.put("couponCode", getCouponCode());

        // The card details win when present. Otherwise netBankingInfo must be set, or
        // getNetBankingInfo().toJson() throws NullPointerException. A JSONException from either
        // nested toJson passes up to the caller.
        if (cardInfo != null) {
            jsonObject.put("cardInfo", getCardInfo().toJson());
        } else {
            jsonObject.put("netBankingInfo", getNetBankingInfo().toJson());
        }

        return jsonObject;
    }

}
