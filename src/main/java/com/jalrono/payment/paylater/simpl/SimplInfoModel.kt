/*
 * Holds one pay-later option's data. Gson maps its fields by name, and it is Serializable so that
 * SimplFragment can read it from its arguments bundle.
 */
package com.jalrono.payment.paylater.simpl

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.jalrono.payment.models.Offers
import java.io.Serializable

@Keep
class SimplInfoModel : Serializable {
    @SerializedName("order")
    var order = 0

    @SerializedName("offers")
    var offers : List<Offers> = mutableListOf();

    @SerializedName("data")
    var data: SimplPaymentData? = null

    @SerializedName("logo")
    var logo: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("paymentMethod")
    var paymentMethod: String? = null

    @SerializedName("paymentReference")
    var paymentReference: String? = null
}
