/*
 * A payment section for Gson that groups NativePaymentApp entries from the "options" field. It can
 * be used as an IPaymentMode. Offers may be null.
 */
package com.jalrono.payment.app

import com.google.gson.annotations.SerializedName
import com.jalrono.payment.models.IPaymentMode
import com.jalrono.payment.models.Offers

data class NativePaymentApps(
    @SerializedName("sectionName")
    val sectionName: String,
    @SerializedName("options")
    val apps: List<NativePaymentApp>,
    @SerializedName("paymentMethodType")
    val paymentType: String,
    @SerializedName("gatewayReferenceId")
    val gatewayReferenceId: String,
    @SerializedName("offers")
    val offers: List<Offers>?
) : IPaymentMode
