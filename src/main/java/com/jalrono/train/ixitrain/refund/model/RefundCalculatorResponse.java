/*
 * Serializable result of a refund calculation that one screen can hand to another through an
 * intent. It carries a list of cancellation charges, a refund class, and a list of refund charges.
 */
package com.jalrono.train.ixitrain.refund.model;

import com.jalrono.mypnrlib.model.train.CancellationCharge;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RefundCalculatorResponse implements Serializable{

    /**
     * Starts as an empty mutable list, so callers can add charges through the getter without
     * calling the setter first; the detail screen does this when it builds a response from an
     * itinerary.
     */
    private List<CancellationCharge> cancellationCharges = new ArrayList<>();
    
    public List<CancellationCharge> getCancellationCharges() {
        return cancellationCharges;
    }
    
    public void setCancellationCharges(List<CancellationCharge> cancellationCharges) {
        // Replaces the list reference itself; later adds through the getter go into whatever list
        // was passed here.
        this.cancellationCharges = cancellationCharges;
    }

    private RefundClassEnum refundClassEnum;
    private List<RefundCharge> refundCharges = new ArrayList<>();

    public RefundClassEnum getRefundClassEnum() {
        return refundClassEnum;
    }

    public void setRefundClassEnum(RefundClassEnum refundClassEnum) {
        this.refundClassEnum = refundClassEnum;
    }

    public List<RefundCharge> getRefundCharges() {
        return refundCharges;
    }

    public void setRefundCharges(List<RefundCharge> refundCharges) {
        this.refundCharges = refundCharges;
    }
}
