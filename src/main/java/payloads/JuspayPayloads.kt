package payloads

import com.jalrono.payment.models.Wallet
import org.json.JSONObject

/** Builds the request envelopes and payloads the payment gateway SDK takes. */
object JuspayPayloads {

    /** Wraps a payload in a request with its id; the gateway echoes the id in its answer. */
    @JvmStatic
    fun withRequestId(payload: JSONObject, requestId: String): JSONObject =
        JSONObject()
            .put("requestId", requestId)
            .put("service", payload.optString("service", "in.juspay.ec"))
            .put("payload", payload)

    /** The wallet as the gateway's answer left it: linked, with its token and balance when given. */
    @JvmStatic
    fun mergePayload(wallet: Wallet, payload: JSONObject): Wallet =
        Wallet(
            payload.optString("walletId", wallet.id ?: "").ifEmpty { wallet.id },
            wallet.name,
            wallet.paymentMethod,
            payload.optBoolean("linked", wallet.linked),
            wallet.linkable,
            payload.optString("token", wallet.token ?: "").ifEmpty { wallet.token },
            if (payload.has("currentBalance")) payload.optDouble("currentBalance") else wallet.balance,
            wallet.icon
        )

    /** A payment through the CRED app. */
    @JvmStatic
    fun credPayload(
        orderId: String,
        amount: Float,
        clientAuthToken: String,
        mobile: String?,
        gatewayReferenceId: String
    ): JSONObject =
        JSONObject()
            .put("action", "walletTxn")
            .put("orderId", orderId)
            .put("paymentMethod", "CRED")
            .put("amount", amount.toString())
            .put("clientAuthToken", clientAuthToken)
            .put("walletMobileNumber", mobile)
            .put("gatewayReferenceId", gatewayReferenceId)
}
