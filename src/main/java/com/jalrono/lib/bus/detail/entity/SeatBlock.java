package com.jalrono.lib.bus.detail.entity;

import com.jalrono.lib.auth.common.AuthResult;

import java.io.Serializable;

/**
 * Holds the identifiers returned when seats are blocked. It is the seat block loader's result
 * on success and serves as the reference for the payment step.
 */
public class SeatBlock implements AuthResult, Serializable {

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
