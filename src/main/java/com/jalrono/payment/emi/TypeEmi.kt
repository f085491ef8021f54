/*
 * An EMI payment mode parsed by Gson that holds card EMI options under "cardOptions" and a
 * ZestMoney option under "zestmoney". Its method type is always "EMI".
 */
package com.jalrono.payment.emi

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class TypeEmi(@SerializedName("gatewayReferenceId") val gatewayReferenceId: String) : Serializable ,com.jalrono.payment.models.IPaymentMode{

    @SerializedName("cardOptions")
    var typeEmi: TypeCardEmis? = null

    @SerializedName("zestmoney")
    var zestMoney: ZestMoney? = null

    override fun getPaymentGatewayReferenceId(): String {
        return gatewayReferenceId
    }

    override fun getPaymentMethodType(): String? {
        return "EMI"
    }
}
