package com.jalrono.payment.models

import com.jalrono.payment.app.NativePaymentApps
import com.jalrono.payment.card.TypeCard
import com.jalrono.payment.emi.TypeEmi
import com.jalrono.payment.netbanking.TypeNetBanking
import com.jalrono.payment.paylater.TypePayLater
import com.jalrono.payment.upi.TypeUpi
import com.jalrono.payment.wallet.TypeWallet
import java.io.Serializable

/**
 * What the server offers for paying one transaction: the order and its amount, the gateway
 * credentials, the customer, each payment mode (absent when not offered) and the session window.
 */
class PaymentOptions(
    val orderId: String,
    val amount: Float,
    val clientId: String,
    val merchantId: String,
    val clientAuthToken: String,
    val returnUrl: String,
    val customerId: String,
    val customerEmail: String?,
    val customerMob: String?,
    val card: TypeCard,
    val emi: TypeEmi,
    val netBanking: TypeNetBanking,
    val wallet: TypeWallet,
    val upi: TypeUpi,
    val nativePaymentApps: NativePaymentApps,
    val payLater: TypePayLater?,
    val session: PaymentSession
) : Serializable
