/*
 * Serializable bean describing how a refund is charged: a minimum charge, a map of Long keys to
 * Long charges, and the ticket status and quota it applies to. It holds values only; no charge is
 * computed here.
 */
package com.jalrono.train.ixitrain.refund.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Represents charge calculation for a refund.
 */
public class RefundCharge implements Serializable{

    private static final long serialVersionUID = -4113153688190580993L;

    private long minCharge;

    /**
     * The setter stores and the getter returns the same map instance, so any caller holding it
     * sees and shares later changes to it.
     */
    private Map<Long, Long> chargesMap;

    private TicketStatusEnum ticketStatusEnum;

    private RefundQuotaEnum refundQuotaEnum;

    public long getMinCharge() {
        return minCharge;
    }

    public void setMinCharge(long minCharge) {
        this.minCharge = minCharge;
    }

    public Map<Long, Long> getChargesMap() {
        return chargesMap;
    }

    public void setChargesMap(Map<Long, Long> chargesMap) {
        this.chargesMap = chargesMap;
    }

    public TicketStatusEnum getTicketStatusEnum() {
        return ticketStatusEnum;
    }

    public void setTicketStatusEnum(TicketStatusEnum ticketStatusEnum) {
        this.ticketStatusEnum = ticketStatusEnum;
    }

    public RefundQuotaEnum getRefundQuotaEnum() {
        return refundQuotaEnum;
    }

    public void setRefundQuotaEnum(RefundQuotaEnum refundQuotaEnum) {
        this.refundQuotaEnum = refundQuotaEnum;
    }
}
