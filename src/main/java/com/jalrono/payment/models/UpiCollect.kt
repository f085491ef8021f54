/*
 * UPI collect payload holding the customer VPA and a display note, extending Upi.
 */
package com.jalrono.payment.models

data class UpiCollect(
    val customerVpa: String,
    val displayNote: String
) : Upi()
