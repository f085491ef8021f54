package com.jalrono.payment.v2.gateway

/**
 * Enum that acts as identifiers for the different payment gateways supported
 */
enum class PaymentGatewayId {
    /**
     * The only gateway. DefaultPaymentProcessor keys its gateway map by these values.
     */
    JUSPAY
}
