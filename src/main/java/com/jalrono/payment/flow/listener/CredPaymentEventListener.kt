package com.jalrono.payment.flow.listener

import com.jalrono.payment.models.Cred

/** Hears the pay button of the payment app's section: the payment to start, for the customer's mobile. */
interface CredPaymentEventListener {
    fun onCredPaymentSelected(cred: Cred)
}
