/*
 * Holds one bank's EMI offering, filled by Gson from JSON whose keys differ from some Kotlin
 * property names.
 */
package com.jalrono.payment.emi.data

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * Only the disclaimer is nullable; img maps to logo and emiInfo maps to terms.
 */
data class EmiBank(
    @SerializedName("bankCode") val bankCode: String,
    @SerializedName("img") val logo: String,
    @SerializedName("emiInfo") val terms: List<EmiTerm>,
    @SerializedName("offer") val offers: List<String>,
    @SerializedName("disclaimerText") val disclaimer: String?
) : Serializable
