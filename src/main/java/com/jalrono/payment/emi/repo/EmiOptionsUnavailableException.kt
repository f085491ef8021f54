/*
 * Thrown when an EMI lookup yields no options, carrying a default message.
 */
package com.jalrono.payment.emi.repo

data class EmiOptionsUnavailableException(val error: String = "No Options Available") :
    RuntimeException(error)
