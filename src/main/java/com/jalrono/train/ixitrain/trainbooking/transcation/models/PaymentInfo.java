package com.jalrono.train.ixitrain.trainbooking.transcation.models;

import java.io.Serializable;
import java.util.List;

/** What became of a payment's money: its refunds. */
public class PaymentInfo implements Serializable {

    private List<Refund> refunds;

    public List<Refund> getRefunds() {
        return refunds;
    }
}
