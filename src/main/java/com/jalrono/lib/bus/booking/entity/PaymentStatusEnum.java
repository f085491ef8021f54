/*
 * Payment states, each tagged with a numeric code from 0 to 5 in declaration order.
 */
package com.jalrono.lib.bus.booking.entity;

public enum PaymentStatusEnum
{
    PENDING(0),

    SUCCESSFUL(1),

    FAILED(2),

    PAYMENT_RECEIVED(3),

    REFUNDED(4),

    PARTIALLY_REFUNDED(5);

    int status;

    PaymentStatusEnum(int status)
    {
        this.status = status;
    }
}
