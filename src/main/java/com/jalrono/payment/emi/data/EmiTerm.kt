package com.jalrono.payment.emi.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Must stay Serializable, because EmiBank holds a list of these and is itself Serializable.
 */
internal data class EmiTerm(
    @SerializedName("emiTenure") val tenure: Int,
    @SerializedName("interestRate") val interestRate: Float,
    @SerializedName("monthlyInstalments") val monthlyInstalment: Float,
    @SerializedName("totalAmount") val totalAmount: Float
) : Serializable
