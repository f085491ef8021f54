/*
 * Serializable base for payment payloads, so PaymentMethod.data can hold any subclass.
 */
package com.jalrono.payment.models

import java.io.Serializable

abstract class PaymentDataModel : Serializable
