/*
 * A ZestMoney payment mode parsed by Gson. It is Serializable so ZestMoneyFragment can read it
 * back from its arguments bundle. zestMoneyInfo and offers have no @SerializedName, so Gson
 * matches them by their property names.
 */
package com.jalrono.payment.emi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import com.jalrono.payment.models.Offers
import java.io.Serializable

@Keep
class ZestMoney(@SerializedName("gatewayReferenceId") val gatewayReferenceId: String,
                @SerializedName("paymentMethodType") val paymentype: String,
                var zestMoneyInfo: ZestMoneyInfo,
                var offers: List<Offers> = arrayListOf()
) : Serializable,com.jalrono.payment.models.IPaymentMode{

    override fun getPaymentGatewayReferenceId(): String? {
        return gatewayReferenceId
    }

    override fun getPaymentMethodType(): String? {
        return  paymentype
    }
}
