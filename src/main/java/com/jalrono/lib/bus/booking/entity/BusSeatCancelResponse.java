/*
 * Result of cancelling seats, carrying the cancellation charge and the refund amount. It is typed
 * as an AuthResult as well as Serializable.
 */
package com.jalrono.lib.bus.booking.entity;

import com.jalrono.lib.auth.common.AuthResult;

import java.io.Serializable;

public class BusSeatCancelResponse implements AuthResult, Serializable
{
    
    private static final long serialVersionUID = -6298884806502495075L;
    
    private double cancellationCharge;
    
    private double refundAmount;
    
    
    public double getCancellationCharge()
    {
        return cancellationCharge;
    }
    
    public void setCancellationCharge(double cancellationCharge)
    {
        this.cancellationCharge = cancellationCharge;
    }
    
    
    public double getRefundAmount()
    {
        return refundAmount;
    }
    
    public void setRefundAmount(double refundAmount)
    {
        this.refundAmount = refundAmount;
    }

}
