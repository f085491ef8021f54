/*
 * Sealed base for card payloads with or without an EMI term, so a when over its subclasses can be
 * exhaustive.
 */
package com.jalrono.payment.models

sealed class EmiData : PaymentDataModel()
