package com.jalrono.lib.bus.detail.entity;

import com.jalrono.lib.auth.common.PaymentReference;

import java.io.Serializable;

/**
 * Holds the identifiers returned when seats are blocked. Through PaymentReference, it serves as
 * the reference for the payment step.
 */
public class SeatBlock implements PaymentReference, Serializable {

    private static final long serialVersionUID = 2284342848242745996L;

    private String blockKey;

    private String ixiTransactionId;

    private String paymentRecordId;

    public String getIxiTransactionId() {
        return ixiTransactionId;
    }

    public void setIxiTransactionId(String ixiTransactionId) {
        this.ixiTransactionId = ixiTransactionId;
    }

    public void setBlockKey(String blockKey) {
        this.blockKey = blockKey;
    }

    public String getPaymentRecordId() {
        return paymentRecordId;
    }

    public void setPaymentRecordId(String paymentRecordId) {
        this.paymentRecordId = paymentRecordId;
    }

}
