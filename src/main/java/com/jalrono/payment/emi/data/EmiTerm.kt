package com.jalrono.payment.emi.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Must stay Serializable, because EmiBank holds a list of these and is itself Serializable.
 */
data class EmiTerm(
    @SerializedName("emiTenure") val tenure: Int,
    @SerializedName("interestRate") val interestRate: Float,
    @SerializedName("monthlyInstalments") val monthlyInstalment: Float,
    @SerializedName("totalAmount") val totalAmount: Float
) : Serializable {
    /** A term without interest: the instalments add up to the price. */
    val isNoCostEmi: Boolean
        get() = interestRate == 0f
}
