/*
 * Serializable holder of a fixed title and description, exposed through two getters.
 */
package com.jalrono.payment.utils

import java.io.Serializable

class PaymentInfoParams(private val title: String, private val description: String) : Serializable {
    fun getTitle(): String {
        return title
    }

    fun getDescription(): String {
        return description
    }
}
