package paymentmodels

import com.jalrono.payment.models.PaymentMethod
import com.jalrono.payment.models.Wallet
import com.jalrono.payment.v2.data.CreateWalletStatus
import com.jalrono.payment.v2.data.LinkWalletStatus
import com.jalrono.payment.v2.data.PaymentEnvironment
import com.jalrono.payment.v2.data.PaymentTransactionStatus
import com.jalrono.payment.v2.gateway.PaymentGatewayId
import org.json.JSONArray
import wallets.WalletResponse
import java.util.concurrent.atomic.AtomicInteger

/** The order a payment session pays for. */
data class PaymentOrder(val orderId: String)

/** The merchant's credentials at the gateway, and the URLs that end a payment flow. */
data class PaymentMerchant(
    val clientId: String,
    val merchantId: String,
    val clientAuthToken: String,
    val endUrls: JSONArray
)

/** The customer who pays. */
data class PaymentCustomer(val customerId: String, val email: String?, val mobile: String?)

/** Everything a gateway needs to take payments for one order. */
data class PaymentSession(
    val order: PaymentOrder,
    val merchant: PaymentMerchant,
    val customer: PaymentCustomer,
    val environment: PaymentEnvironment
)

/** The amount to pay, in rupees. */
data class PaymentAmount(val value: Float)

/** One payment asked of a gateway; its id is echoed back in the gateway's answers. */
data class PaymentRequest(
    val id: Int,
    val paymentMethod: PaymentMethod,
    val amount: PaymentAmount,
    val gatewayId: PaymentGatewayId
)

/** Where a payment request stands. */
data class PaymentResult(
    val orderId: String,
    val request: PaymentRequest,
    val status: PaymentTransactionStatus
)

/** What the gateway says about a customer's eligibility for a payment app. */
class Eligibility(val isEligible: Boolean)

/** The answer to an eligibility check. */
data class EligibilityResult(
    val request: PaymentRequest,
    val isEligible: Boolean,
    val data: Eligibility?
)

/** A request to create or link a wallet; its id routes the gateway's answer back. */
sealed class WalletRequest(val requestData: Wallet) {
    val id: String = "wallet-" + NEXT_ID.incrementAndGet()

    private companion object {
        val NEXT_ID = AtomicInteger()
    }
}

class CreateWalletRequest(wallet: Wallet) : WalletRequest(wallet)

class LinkWalletRequest(wallet: Wallet, val otp: String) : WalletRequest(wallet)

data class CreateWalletResponse(override val wallet: Wallet, override val status: CreateWalletStatus) :
    WalletResponse

data class LinkWalletResponse(override val wallet: Wallet, override val status: LinkWalletStatus) :
    WalletResponse
