/*
 * Looks up gateways by id, throwing for unknown ids, and initializes every gateway.
 */
package com.jalrono.payment.v2.processor

import com.jalrono.payment.v2.gateway.PaymentGatewayId
import gateway.PaymentGateway
import processor.PaymentProcessor

class DefaultPaymentProcessor(val paymentGateways: Map<PaymentGatewayId, PaymentGateway>) : PaymentProcessor {
    override fun getGateway(id: PaymentGatewayId): PaymentGateway {
        return paymentGateways[id] ?: throw IllegalArgumentException("Unsupported gateway Id $id")

    }

    override suspend fun initialize(): Boolean {
        // map calls initiate on each gateway before all checks, so a false never skips the rest;
        // empty map gives true.
        return paymentGateways.values.map { it.initiate() }
            .all { it }
    }
}
