/*
 * Describes one chosen payment: its kind, two reference strings, an optional payload and whether
 * to save it for later. The Type enum gives each kind a wire string twice, once as the type
 * property and once as Gson's serialized name, and the two match for every constant.
 */
package com.jalrono.payment.models

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PaymentMethod(
    val type: Type,
    val reference: String,
    val gatewayReferenceId: String,
    val data: PaymentDataModel? = null,
    val shouldSaveForFuturePayment: Boolean = false
) : Serializable {

    @Keep
    enum class Type(val type: String) {
        /**
         * Gson maps constants by these strings rather than by name, for example NEW_CARD as CARD
         * and NET_BANKING as NB, so renaming a constant leaves the JSON unchanged.
         */
        @SerializedName("CARD")
        NEW_CARD("CARD"),
        @SerializedName("SAVED_CARD")
        SAVED_CARD("SAVED_CARD"),
        @SerializedName("CARD_WITH_EMI")
        NEW_CARD_WITH_EMI("CARD_WITH_EMI"),
        @SerializedName("SAVED_CARD_WITH_EMI")
        SAVED_CARD_WITH_EMI("SAVED_CARD_WITH_EMI"),
        @SerializedName("NB")
        NET_BANKING("NB"),
        @SerializedName("WALLET")
        WALLET("WALLET"),
        @SerializedName("UPI_INTENT")
        UPI_INTENT("UPI_INTENT"),
        @SerializedName("UPI_COLLECT")
        UPI_COLLECT("UPI_COLLECT"),
        @SerializedName("CONSUMER_FINANCE")
        CONSUMER_FINANCE("CONSUMER_FINANCE"),
        @SerializedName("PAY_LATER")
        PAY_LATER("PAY_LATER"),
        @SerializedName("CRED")
        CRED("CRED"),
        @SerializedName("THIRD_PARTY_PAYMENT_APP")
        THIRD_PARTY_PAYMENT_APP("THIRD_PARTY_PAYMENT_APP"),
    }
}
