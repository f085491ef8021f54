package gateway

import com.jalrono.payment.models.Wallet
import kotlinx.coroutines.flow.Flow
import paymentmodels.EligibilityResult
import paymentmodels.PaymentAmount
import paymentmodels.PaymentRequest
import paymentmodels.PaymentResult
import upiapps.UpiAppItem
import wallets.WalletResponse

/** A payment gateway that takes the payments of one payment session. */
interface PaymentGateway {

    /** Sets the gateway up; true once it is ready. */
    suspend fun initiate(): Boolean

    /** Releases the gateway; answers not yet delivered are dropped. */
    fun terminate()

    /** The UPI apps on this phone that the gateway can pay with. */
    suspend fun fetchUpiApps(): List<UpiAppItem>

    fun createWallet(wallet: Wallet, amount: PaymentAmount, gatewayReferenceId: String): Flow<WalletResponse>

    fun linkWallet(wallet: Wallet, amount: PaymentAmount, otp: String, gatewayReferenceId: String): Flow<WalletResponse>

    /** Starts a payment; the flow reports its progress and ends with its outcome. */
    fun startPayment(paymentRequest: PaymentRequest): Flow<PaymentResult>

    suspend fun checkEligibility(paymentRequest: PaymentRequest): EligibilityResult

    /** Whether the gateway's own screen took the back press. */
    fun onBackPressed(): Boolean

    /** Whether the gateway's own screen took the back press during this payment. */
    fun handleBackPressed(paymentResult: PaymentResult): Boolean
}
