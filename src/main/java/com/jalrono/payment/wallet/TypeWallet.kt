package com.jalrono.payment.wallet

import com.google.gson.annotations.SerializedName
import com.jalrono.payment.models.IPaymentMode
import com.jalrono.payment.models.Offers

/** The wallets a transaction can be paid with. */
class TypeWallet(
    @SerializedName("gatewayReferenceId") private val gatewayReferenceId: String,
    private val paymentMethodType: String?,
    val offers: List<Offers>?,
    val options: List<WalletOption>
) : IPaymentMode {

    class WalletOption(val name: String, val paymentMethod: String, val paymentReference: String) :
        java.io.Serializable

    override fun getPaymentGatewayReferenceId(): String = gatewayReferenceId

    override fun getPaymentMethodType(): String? = paymentMethodType

    companion object {
        /** The reference of the wallet with this name, ignoring case. */
        @JvmStatic
        fun getPaymentReference(typeWallet: TypeWallet, name: String): String =
            typeWallet.options.firstOrNull { it.name.equals(name, ignoreCase = true) }?.paymentReference
                ?: throw IllegalArgumentException("Illegal wallet name $name")
    }
}
