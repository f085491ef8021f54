/*
 * Describes one payment app option for Gson and Serializable. The JSON field "paymentMethod" is
 * read into packageName.
 */
package com.jalrono.payment.app

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class NativePaymentApp(
    @SerializedName("name")
    val name: String,
    @SerializedName("logo")
    val logo: String,
    @SerializedName("priority")
    val priority: Int,
    @SerializedName("paymentMethod")
    val packageName: String,
    @SerializedName("paymentReference")
    val paymentReference: String
) : Serializable
