package com.jalrono.payment.v2.gateway

import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.jalrono.analytics.JalronoTracker
import com.jalrono.payment.card.Card
import com.jalrono.payment.juspay.parseAvailableUpiApps
import com.jalrono.payment.models.Bank
import com.jalrono.payment.models.NewCard
import com.jalrono.payment.models.NewCardWithEmi
import com.jalrono.payment.models.PaymentMethod
import com.jalrono.payment.models.SavedCard
import com.jalrono.payment.models.SavedCardWithEmi
import com.jalrono.payment.models.ThirdPartyPaymentApp
import com.jalrono.payment.models.UpiCollect
import com.jalrono.payment.models.UpiIntent
import com.jalrono.payment.models.Wallet
import com.jalrono.payment.v2.data.CreateWalletStatus
import com.jalrono.payment.v2.data.LinkWalletStatus
import com.jalrono.payment.v2.data.PaymentEnvironment
import com.jalrono.payment.v2.data.PaymentTransactionStatus
import com.jalrono.payment.v2.juspay.OtpInvalidException
import com.jalrono.payment.v2.juspay.PaymentGatewayException
import logging.PayloadLogger
import `in`.juspay.hypersdk.data.JuspayResponseHandler
import `in`.juspay.hypersdk.ui.HyperPaymentsCallbackAdapter
import `in`.juspay.services.HyperServices
import org.json.JSONArray
import org.json.JSONObject
import payloads.JuspayPayloads
import com.jalrono.analytics.module.CleverTapModule
import wallets.WalletResponse
import upiapps.UpiAppItem
import paymentmodels.CreateWalletRequest
import paymentmodels.CreateWalletResponse
import paymentmodels.Eligibility
import paymentmodels.EligibilityResult
import paymentmodels.LinkWalletRequest
import paymentmodels.LinkWalletResponse
import paymentmodels.PaymentAmount
import paymentmodels.PaymentCustomer
import paymentmodels.PaymentMerchant
import paymentmodels.PaymentOrder
import paymentmodels.PaymentRequest
import paymentmodels.PaymentResult
import paymentmodels.PaymentSession
import paymentmodels.WalletRequest
import gateway.PaymentGateway
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Bridges HyperServices to coroutines. Each request is registered in one of the channel maps under
 * its id, sent to the SDK with that id, and the single onEvent callback routes replies back by the
 * requestId they echo.
 */
internal class JuspayPaymentGateway(val activity: FragmentActivity, paymentSession: PaymentSession) :
    PaymentGateway {

    /**
     * Ties a payment or eligibility request to the channel its results are delivered on, so the
     * callback can rebuild a PaymentResult without the caller.
     */
    data class PaymentChannel<T>(
        val paymentRequest: PaymentRequest,
        val channel: Channel<T>
    )

    /**
     * Holds the original wallet request so replies can echo its requestData and be cast to the
     * matching response type.
     */
    data class WalletChannel<T>(
        val walletRequest: WalletRequest,
        val channel: Channel<T>
    )

    private val session: PaymentSession
    private val customer: PaymentCustomer
    private val order: PaymentOrder
    private val environment: PaymentEnvironment
    private val merchant: PaymentMerchant
    private val scope: CoroutineScope
    private val hyperServices: HyperServices
    private val callback: HyperPaymentsCallbackAdapter
    /**
     * Keys are request ids as strings because process_result reports requestId as a string.
     */
    private val paymentChannels = mutableMapOf<String, PaymentChannel<PaymentResult>>()
    private val walletChannels = mutableMapOf<String, WalletChannel<out WalletResponse>>()
    private val eligibilityChannels = mutableMapOf<String, PaymentChannel<EligibilityResult>>()
    /**
     * Capacity 1 lets the callback's send complete even if initiate() has not started collecting
     * yet.
     */
    private val initiateChannel = Channel<Boolean>(1)
    /**
     * Replaced on every fetchUpiApps() call, so a channel closed with an error by an earlier
     * lookup cannot fail the next one.
     */
    private var upiAppsChannel = Channel<List<UpiAppItem>>(1)
    /**
     * Loader events carry no request id, so they are attributed to whatever processRequest sent
     * last (and dropped while that is an eligibility check). Wallet requests never set this.
     */
    private var activeRequest: PaymentRequest? = null

    init {
        // Prefetch is started before HyperServices is constructed so SDK assets can load while the
        // rest of the gateway is set up.
        HyperServices.preFetch(activity, paymentSession.merchant.clientId)

        this.session = paymentSession
        this.customer = paymentSession.customer
        this.order = paymentSession.order
        // The selector is the fixed literal "default", so the session's environment is used.
        // Changing the literal to staging or production would override the session.
        this.environment = when ("default".lowercase()) {
            "default" -> paymentSession.environment
            "staging" -> PaymentEnvironment.STAGING
            "production" -> PaymentEnvironment.PRODUCTION
            else -> error("Invalid payment env")
        }
        this.merchant = paymentSession.merchant
        this.scope = CoroutineScope(Dispatchers.Default)
        this.hyperServices = HyperServices(activity)

        // onEvent is not suspending, so every channel send is launched in scope. Payment and
        // wallet channels are rendezvous channels, so each launched send waits until a collector
        // takes the value.
        this.callback = object : HyperPaymentsCallbackAdapter() {
            override fun onEvent(data: JSONObject, juspayResponseHandler: JuspayResponseHandler) {
                data.toString()
                // getString throws JSONException when "event" is absent. Events not listed below
                // are ignored.
                when (data.getString("event")) {
                    "initiate_result" -> {
                        scope.launch {
                            // The event's contents are not inspected; any initiate_result makes
                            // initiate() return true.
                            initiateChannel.send(true)
                        }
                    }
                    "show_loader" -> {
                        activeRequest?.let {
                            // An active request with no entry in paymentChannels (an eligibility
                            // check) has no progress to report.
                            val paymentChannel = paymentChannels[it.id.toString()]
                                ?: return@let
                            scope.launch {
                                paymentChannel.channel.send(
                                    PaymentResult(
                                        session.order.orderId,
                                        it,
                                        PaymentTransactionStatus.IN_PROGRESS_WITH_SHOW_PROGRESS
                                    )
                                )
                            }
                        }

                    }
                    "hide_loader" -> {
                        activeRequest?.let {
                            val paymentChannel = paymentChannels[it.id.toString()]
                                ?: return@let
                            scope.launch {
                                paymentChannel.channel.send(
                                    PaymentResult(
                                        session.order.orderId,
                                        it,
                                        PaymentTransactionStatus.IN_PROGRESS
                                    )
                                )
                            }
                        }

                    }
                    "process_result" -> {
                        // The order of the checks below matters: eligibility ids, then the fixed
                        // UPI-apps id "601", then wallet ids, and anything else is treated as a
                        // payment. Request ids must never equal "601" or appear in two maps.
                        val requestId = data.optString("requestId")
                        val error = data.optBoolean("error")
                        val errorCode = data.optString("errorCode")
                        val errorMsg = data.optString("errorMessage")
                        val orderId =
                            data.getJSONObject("payload").optString("orderId")

                        // Every process_result is tracked, success or error. ErrorCode is only
                        // added on error, and the full payload is included as a string.
                        val propDataSet = mutableMapOf<String, String?>()
                        propDataSet["Error"] = if (error) "True" else "False"
                        if (error) propDataSet["ErrorCode"] = errorCode
                        propDataSet["OrderID"] = orderId
                        propDataSet["Payload"] = data.getJSONObject("payload").toString()

                        // getJSONObject throws when the reply has no payload, before any routing
                        // happens.
                        val action = data.getJSONObject("payload").optString("action")
                        (JalronoTracker.getInstance().cleverTapModule as CleverTapModule)
                            .trackEvent("Juspay SDK Response - $action", propDataSet)

                        if (error) {
                            if(eligibilityChannels.containsKey(requestId)) {
                                val eligibilityChannel = eligibilityChannels[requestId]
                                    ?: error("Should not reach here")

                                // close does not suspend, so it runs directly. The pending first()
                                // in checkEligibility then rethrows this PaymentGatewayException.
                                eligibilityChannel.channel.close(
                                    PaymentGatewayException(
                                        orderId = orderId,
                                        errorCode = errorCode,
                                        errorDescription = errorMsg
                                    )
                                )
                            } else if ("601" == requestId) {
                                // "601" is the request id of the available UPI apps lookup
                                scope.launch {
                                    // Closing with a cause makes first() in fetchUpiApps throw it
                                    // instead of returning a list.
                                    upiAppsChannel.close(
                                        PaymentGatewayException(
                                            orderId = orderId,
                                            errorCode = errorCode,
                                            errorDescription = errorMsg
                                        )
                                    )
                                }
                            } else if (walletChannels.containsKey(requestId)) {
                                val walletChannel = walletChannels[requestId]
                                    ?: error("Should not reach here")
                                scope.launch {
                                    // The ERROR status is sent before the channel is closed, so a
                                    // collector receives ERROR first and then the exception.
                                    when (val walletRequest = walletChannel.walletRequest) {
                                        is CreateWalletRequest -> (walletChannel.channel as Channel<CreateWalletResponse>).send(
                                            CreateWalletResponse(
                                                walletRequest.requestData,
                                                CreateWalletStatus.ERROR
                                            )
                                        )
                                        is LinkWalletRequest -> (walletChannel.channel as Channel<LinkWalletResponse>).send(
                                            LinkWalletResponse(
                                                walletRequest.requestData,
                                                LinkWalletStatus.ERROR
                                            )
                                        )
                                    }
                                    // Only a link request with code JP_012 is reported as
                                    // OtpInvalidException, which lets callers ask for the OTP
                                    // again. Create requests always get PaymentGatewayException.
                                    val isOtpInvalidCode = when (val walletRequest =
                                        walletChannel.walletRequest) {
                                        is CreateWalletRequest -> false
                                        is LinkWalletRequest -> errorCode == "JP_012"
                                    }
                                    if (isOtpInvalidCode) {
                                        walletChannel.channel.close(
                                            OtpInvalidException(
                                                orderId, errorMsg
                                            )
                                        )
                                    } else {
                                        walletChannel.channel.close(
                                            PaymentGatewayException(
                                                orderId = orderId,
                                                errorCode = errorCode,
                                                errorDescription = errorMsg
                                            )
                                        )
                                    }
                                }
                            } else {
                                val paymentChannel = paymentChannels[requestId]
                                    ?: error("Should not reach here")
                                scope.launch {
                                    // JP_002 is reported as CANCELED and every other code as
                                    // ERROR. In both cases the flow then ends with
                                    // PaymentGatewayException, so collectors must catch it even
                                    // for a cancellation.
                                    if ("JP_002" == errorCode) {
                                        paymentChannel.channel.send(
                                            PaymentResult(
                                                session.order.orderId,
                                                paymentChannel.paymentRequest,
                                                PaymentTransactionStatus.CANCELED
                                            )
                                        )
                                    } else {
                                        paymentChannel.channel.send(
                                            PaymentResult(
                                                session.order.orderId,
                                                paymentChannel.paymentRequest,
                                                PaymentTransactionStatus.ERROR
                                            )
                                        )
                                    }
                                    paymentChannel.channel.close(
                                        PaymentGatewayException(
                                            orderId = orderId,
                                            errorCode = errorCode,
                                            errorDescription = errorMsg
                                        )
                                    )
                                }
                            }
                        } else {
                            val payload = data.getJSONObject("payload")
                            if(eligibilityChannels.containsKey(requestId)) {
                                val eligibilityChannel = eligibilityChannels[requestId]
                                    ?: error("Should not reach here")
                                // This is evaluated on the callback thread, outside the launch. A
                                // non-CRED type, an empty "apps" array or a missing key throws
                                // here and no result is sent.
                                val isEligible =  when(eligibilityChannel.paymentRequest.paymentMethod.type){
                                    PaymentMethod.Type.CRED -> {
                                        // Only the first app and its first eligibility entry are
                                        // read. Any others in the reply are ignored.
                                        payload.getJSONArray("apps")
                                            .getJSONObject(0)
                                            .getJSONArray("paymentMethodsEligibility")
                                            .getJSONObject(0)
                                            .getBoolean("isEligible")
                                    }
                                    else -> error("Eligibilty unsupported for ${eligibilityChannel.paymentRequest.paymentMethod.type} type")
                                }
                                scope.launch {
                                    val eligibility = when(eligibilityChannel.paymentRequest.paymentMethod.type){
                                        PaymentMethod.Type.CRED -> {
                                            // The same JSON object is also mapped to Eligibility
                                            // with Gson, so its fields must match that class.
                                            Gson().fromJson(
                                                payload.getJSONArray("apps")
                                                    .getJSONObject(0)
                                                    .getJSONArray("paymentMethodsEligibility")
                                                    .getJSONObject(0)
                                                    .toString(),
                                                Eligibility::class.java
                                            )
                                        }
                                        else -> null
                                    }
                                    eligibilityChannel.channel.send(
                                        EligibilityResult(
                                            eligibilityChannel.paymentRequest,
                                            isEligible,
                                            eligibility
                                        )
                                    )
                                }
                            } else if ("601" == requestId) {
                                scope.launch {
                                    upiAppsChannel.send(parseAvailableUpiApps(payload))
                                }
                            } else if (walletChannels.containsKey(requestId)) {
                                val walletChannel = walletChannels[requestId]
                                    ?: error("Should not reach here")
                                scope.launch {
                                    when (val walletRequest = walletChannel.walletRequest) {
                                        is CreateWalletRequest -> (walletChannel.channel as Channel<CreateWalletResponse>).send(
                                            CreateWalletResponse(
                                                JuspayPayloads.mergePayload(walletRequest.requestData, payload),
                                                CreateWalletStatus.SUCCESS,
                                            )
                                        )
                                        is LinkWalletRequest -> (walletChannel.channel as Channel<LinkWalletResponse>).send(
                                            LinkWalletResponse(
                                                JuspayPayloads.mergePayload(walletRequest.requestData, payload),
                                                LinkWalletStatus.SUCCESS,
                                            )
                                        )
                                    }
                                }
                            } else {
                                val paymentChannel = paymentChannels[requestId]
                                    ?: error("Should not reach here")
                                scope.launch {
                                    // SUCCESS is sent without closing the channel, so the payment
                                    // flow does not complete on its own. Collectors must stop at a
                                    // terminal status.
                                    paymentChannel.channel.send(
                                        PaymentResult(
                                            session.order.orderId,
                                            paymentChannel.paymentRequest,
                                            PaymentTransactionStatus.SUCCESS
                                        )
                                    )
                                }
                            }
                        }

                    }
                }
            }
        }

    }

    /**
     * Cancelling the scope also cancels any sends still in flight, so results that have not been
     * delivered yet are dropped.
     */
    override fun terminate() {
        hyperServices.terminate()
        scope.cancel()
    }

    /**
     * Suspends until the first initiate_result event and returns true.
     */
    override suspend fun initiate(): Boolean {
        val payload = JSONObject().apply {
            put("action", "initiate")
            put("merchantId", merchant.merchantId)
            put("clientId", merchant.clientId)
            put("customerId", customer.customerId)
            put("merchantLoader", true)
            // Only PRODUCTION maps to "prod"; every other environment maps to "sandbox".
            put("environment", if (environment == PaymentEnvironment.PRODUCTION) "prod" else "sandbox")
        }
        // "600" is the request id of the SDK initiation
        hyperServices.initiate(
            activity,
            JuspayPayloads.withRequestId(payload, "600"),
            callback
        )

        // consumeAsFlow cancels initiateChannel once first() returns, so a second initiate() on
        // the same instance cannot receive a result.
        return initiateChannel.consumeAsFlow().first()
    }

    /**
     * Suspends until the process_result for request id "601" arrives. It throws the
     * PaymentGatewayException if the SDK reports an error.
     */
    override suspend fun fetchUpiApps(): List<UpiAppItem> {
        upiAppsChannel = Channel(1)
        val orderId = order.orderId
        val payload = JSONObject().apply {
            put("action", "upiTxn")
            put("orderId", orderId)
            put("getAvailableApps", true)
        }
        payload.toString()
        PayloadLogger.log(payload, "upiTxn")
        hyperServices.process(activity, JuspayPayloads.withRequestId(payload, "601"))

        // consumeAsFlow cancels the channel after one list; it is replaced on the next call anyway.
        return upiAppsChannel.consumeAsFlow().first()
    }

    override fun createWallet(
        wallet: Wallet,
        amount: PaymentAmount,
        gatewayReferenceId: String
    ): Flow<WalletResponse> {
        // The channel is registered before process() is called so the callback can find it. A
        // wallet flow emits INITIATED and then SUCCESS or ERROR; on error it ends with an
        // exception.
        val walletDataChannel = Channel<WalletResponse>()
        val request = CreateWalletRequest(wallet)
        walletChannels[request.id] = WalletChannel(request, walletDataChannel)
        val orderId = order.orderId
        val clientAuthToken = merchant.clientAuthToken
        val endUrls = merchant.endUrls
        val payload = JSONObject().apply {
            put("action", "createWallet")
            // The wallet name is upper-cased before it is sent, for example "Paytm" becomes
            // "PAYTM".
            put("walletName", wallet.name.uppercase())
            put("clientAuthToken", clientAuthToken)
            put("paymentMethod", wallet.paymentMethod)
            put("orderId", orderId)
            put("endUrls", endUrls)
            // The amount is sent as its string form, for example 1250.0 becomes "1250.0".
            put("amount", amount.value.toString())
            put("gatewayReferenceId", gatewayReferenceId)

            // For AMAZONPAY an authenticate command is added with the SDK's OTP page turned off.
            if(wallet.paymentMethod == "AMAZONPAY"){
                put("command", "authenticate")
                put("otpPage", false)
            }
        }

        JuspayPayloads.withRequestId(payload, request.id).toString()
        PayloadLogger.log(payload, "createWallet")
        // The request id added here is what the callback uses to look up walletChannels.
        hyperServices.process(activity, JuspayPayloads.withRequestId(payload, request.id))
        // This must run after the map entry exists, or dispatchWalletInitiated throws.
        dispatchWalletInitiated(request)

        return walletDataChannel.consumeAsFlow()
    }

    override fun linkWallet(
        wallet: Wallet,
        amount: PaymentAmount,
        otp: String,
        gatewayReferenceId: String
    ): Flow<WalletResponse> {
        // This follows the same steps as createWallet. The OTP goes out in the payload, and an
        // invalid-OTP reply surfaces as OtpInvalidException.
        val walletDataChannel = Channel<WalletResponse>()
        val request = LinkWalletRequest(wallet, otp)
        walletChannels[request.id] = WalletChannel(request, walletDataChannel)
        val orderId = order.orderId
        val clientAuthToken = merchant.clientAuthToken
        val endUrls = merchant.endUrls
        val payload = JSONObject().apply {
            put("action", "linkWallet")
            put("walletId", wallet.id)
            put("otp", otp)
            put("walletName", wallet.name.uppercase())
            put("paymentMethod", wallet.paymentMethod)
            put("orderId", orderId)
            put("endUrls", endUrls)
            put("amount", amount.value.toString())
            put("clientAuthToken", clientAuthToken)
            put("gatewayReferenceId", gatewayReferenceId)

            if(wallet.paymentMethod == "AMAZONPAY"){
                put("command", "authenticate")
                put("otpPage", false)
            }
        }

        JuspayPayloads.withRequestId(payload, request.id).toString()
        PayloadLogger.log(payload, "linkWallet")
        hyperServices.process(activity, JuspayPayloads.withRequestId(payload, request.id))
        dispatchWalletInitiated(request)

        return walletDataChannel.consumeAsFlow()
    }

    /**
     * Returns a flow of IN_PROGRESS / IN_PROGRESS_WITH_SHOW_PROGRESS updates followed by SUCCESS,
     * CANCELED or ERROR. The channel is registered before the payload is built, so a
     * payload-building exception leaves the entry in the map.
     */
    override fun startPayment(paymentRequest: PaymentRequest): Flow<PaymentResult> {
        val paymentChanel = Channel<PaymentResult>()
        // The key is stored as a string to match the requestId echoed by process_result.
        paymentChannels[paymentRequest.id.toString()] = PaymentChannel(paymentRequest, paymentChanel)
        val paymentMethod = paymentRequest.paymentMethod
        val orderId = order.orderId
        val clientAuthToken = merchant.clientAuthToken
        val endUrls = merchant.endUrls
        val customerMobile = customer.mobile
        val amount = paymentRequest.amount.value
        val gatewayReferenceId = paymentMethod.gatewayReferenceId

        val payload = when (paymentMethod.type) {
            PaymentMethod.Type.SAVED_CARD -> {
                val savedCard = paymentMethod.data as SavedCard
                JSONObject().apply {
                    put("action", "cardTxn")
                    put("orderId", orderId)
                    put("endUrls", endUrls)
                    put("amount", amount.toString())
                    put("paymentMethod", savedCard.brand)
                    put("clientAuthToken", clientAuthToken)
                    put("cardSecurityCode", savedCard.cvv)
                    put("cardToken", savedCard.token)
                }
            }
            PaymentMethod.Type.WALLET -> {
                val wallet = paymentMethod.data as Wallet
                JSONObject().apply {
                    put("action", "walletTxn")
                    put("orderId", orderId)
                    put("paymentMethod", wallet.paymentMethod)
                    put("directWalletToken", wallet.token)
                    put("amount", amount)
                    put("endUrls", endUrls)
                    put("clientAuthToken", clientAuthToken)
                    put("paymentMethodType", "Wallet")
                    put("gatewayReferenceId", gatewayReferenceId)

                    if(wallet.paymentMethod == "AMAZONPAY"){
                        put("sdkPresent", "ANDROID_AMAZONPAY_TOKENIZED")
                    }
                }
            }
            PaymentMethod.Type.NET_BANKING -> {
                val bank = paymentMethod.data as Bank
                JSONObject().apply {
                    put("action", "nbTxn")
                    put("orderId", orderId)
                    put("endUrls", endUrls)
                    put("amount", amount.toString())
                    put("paymentMethod", bank.code)
                    put("clientAuthToken", clientAuthToken)
                }
            }
            PaymentMethod.Type.UPI_INTENT -> {
                val upi = paymentMethod.data as UpiIntent
                JSONObject().apply {
                    put("action", "upiTxn")
                    put("orderId", orderId)
                    put("displayNote", upi.displayNote)
                    put("clientAuthToken", clientAuthToken)
                    put("endUrls", endUrls)
                    put("upiSdkPresent", true)
                    put("amount", amount.toString())
                    put("payWithApp", upi.app)
                }
            }
            PaymentMethod.Type.UPI_COLLECT -> {
                val upiCollect = paymentMethod.data as UpiCollect
                JSONObject().apply {
                    put("action", "upiTxn")
                    put("orderId", orderId)
                    put("displayNote", upiCollect.displayNote)
                    put("clientAuthToken", clientAuthToken)
                    put("endUrls", endUrls)
                    put("amount", amount.toString())
                    put("upiSdkPresent", false)
                    put("custVpa", upiCollect.customerVpa)
                }

            }
            PaymentMethod.Type.NEW_CARD -> {
                val newCard = paymentMethod.data as NewCard
                JSONObject().apply {
                    put("action", "cardTxn")
                    put("orderId", orderId)
                    put("amount", amount.toString())
                    // The card brand is derived from the card number and sent by its enum name.
                    put("paymentMethod", Card.CardBrand.forCardNumber(newCard.number).name)
                    put("cardNumber", newCard.number)
                    put("cardExpYear", newCard.expiryYear)
                    put("cardExpMonth", newCard.expiryMonth)
                    put("saveToLocker", true)
                    put("clientAuthToken", clientAuthToken)
                    put("cardSecurityCode", newCard.cvv)
                    put("endUrls", endUrls)

                }

            }
            PaymentMethod.Type.CONSUMER_FINANCE -> TODO()
            PaymentMethod.Type.PAY_LATER -> TODO()
            PaymentMethod.Type.NEW_CARD_WITH_EMI -> {
                val newCardWithEmi = paymentMethod.data as NewCardWithEmi
                JSONObject().apply {
                    put("action", "cardTxn")
                    put("orderId", orderId)
                    put("clientAuthToken", clientAuthToken)
                    put("endUrls", endUrls)
                    put("paymentMethod", Card.CardBrand.forCardNumber(newCardWithEmi.card.number).name)
                    put("cardNumber", newCardWithEmi.card.number)
                    put("cardExpMonth", newCardWithEmi.card.expiryMonth)
                    put("cardExpYear", newCardWithEmi.card.expiryYear)
                    put("cardSecurityCode", newCardWithEmi.card.cvv)

                    put("saveToLocker", true)
                    put("isEmi", true)
                    put("amount", amount.toString())
                    put("emiBank", newCardWithEmi.emiBank)
                    put("emiTenure", newCardWithEmi.emiTerm.tenure)
                    // A no-cost EMI term maps to "NO_COST_EMI"; any other term maps to
                    // "STANDARD_EMI".
                    put("emiType", if (newCardWithEmi.emiTerm.isNoCostEmi) "NO_COST_EMI" else "STANDARD_EMI")

                }
            }

            PaymentMethod.Type.SAVED_CARD_WITH_EMI -> {
                val savedCardWithEmi = paymentMethod.data as SavedCardWithEmi
                JSONObject().apply {
                    put("action", "cardTxn")
                    put("orderId", orderId)
                    put("clientAuthToken", clientAuthToken)
                    put("endUrls", endUrls)
                    put("paymentMethod", savedCardWithEmi.card.brand)
                    put("cardToken", savedCardWithEmi.card.token)
                    put("cardSecurityCode", savedCardWithEmi.card.cvv)

                    put("isEmi", true)
                    put("amount", amount.toString())
                    put("emiBank", savedCardWithEmi.emiBank)
                    put("emiTenure", savedCardWithEmi.emiTerm.tenure)
                    put("emiType", if (savedCardWithEmi.emiTerm.isNoCostEmi) "NO_COST_EMI" else "STANDARD_EMI")

                }
            }

            PaymentMethod.Type.CRED -> {
                // The same CRED payload is also built for a third-party app whose appId is "CRED".
                JuspayPayloads.credPayload(orderId, amount, clientAuthToken, customerMobile, gatewayReferenceId)
            }

            PaymentMethod.Type.THIRD_PARTY_PAYMENT_APP -> {
                val upiApp = paymentMethod.data as ThirdPartyPaymentApp
                // appId is matched as an Android package name, except for the literal "CRED". Any
                // other id throws IllegalStateException.
                when (upiApp.appId) {
                    "com.google.android.apps.nbu.paisa.user" -> {
                        JSONObject().apply {
                            put("action", "walletTxn")
                            put("orderId", orderId)
                            put("paymentMethod", "GOOGLEPAY")
                            put("sdkPresent", "ANDROID_GOOGLEPAY")
                            // The UPI and CARD methods are both allowed inside the app.
                            val allowedMethods = JSONArray()
                            allowedMethods.put("UPI")
                            allowedMethods.put("CARD")
                            put("allowedMethods", allowedMethods)
                            put("endUrls", endUrls)
                            put("clientAuthToken", clientAuthToken)
                            put("walletMobileNumber", customerMobile)
                            put("useFallback", true)
                            put("gatewayReferenceId", gatewayReferenceId)
                        }
                    }
                    "com.phonepe.app" -> {
                        JSONObject().apply {
                            put("action", "walletTxn")
                            put("orderId", orderId)
                            put("endUrls", endUrls)
                            put("paymentMethod", "PHONEPE")
                            put("sdkPresent", "ANDROID_PHONEPE")
                            put("clientAuthToken", clientAuthToken)
                            put("useFallback", true)
                            put("gatewayReferenceId", gatewayReferenceId)
                        }

                    }
                    "CRED" -> {
                        JuspayPayloads.credPayload(orderId, amount, clientAuthToken, customerMobile, gatewayReferenceId)
                    }
                    else -> error("Unsupported upi app $upiApp")
                }

            }
        }
        // This adds the request id, sets activeRequest and sends the payload to the SDK.
        processRequest(payload, paymentRequest)

        return paymentChanel.consumeAsFlow()
    }

    /**
     * Suspends until process_result for this request id arrives. Only CRED is supported; other
     * types throw after the channel has been registered.
     */
    override suspend fun checkEligibility(paymentRequest: PaymentRequest): EligibilityResult {
        val eligibilityResultChannel = Channel<EligibilityResult>()
        eligibilityChannels[paymentRequest.id.toString()] = PaymentChannel(paymentRequest, eligibilityResultChannel)
        val paymentMethod = paymentRequest.paymentMethod
        when(paymentMethod.type){
            PaymentMethod.Type.CRED -> {
                val orderId = order.orderId
                val customerMobile = customer.mobile
                val gatewayReferenceId = paymentRequest.paymentMethod.gatewayReferenceId
                val amount = paymentRequest.amount.value

                val payload = JSONObject().apply {
                    put("action", "eligibility")
                    put("data", JSONObject().apply {
                        put("apps",JSONArray().apply {
                            put(JSONObject().apply {
                                put("mobile", customerMobile)
                                put("checkType", JSONArray().apply {
                                    put("cred")
                                })
                                put("gatewayReferenceId", JSONObject().apply {
                                    put("cred", gatewayReferenceId)
                                })
                            })
                        })
                    })
                    // The service name is sent with the payload as a plain field, alongside
                    // orderId and amount.
                    put("service", "in.juspay.hyperapi")
                    put("orderId", orderId)
                    put("amount", amount.toString())
                }

                processRequest(payload, paymentRequest)

                // first() cancels the channel after one result, so each call needs a new request.
                return eligibilityResultChannel.consumeAsFlow().first()
            }
            else -> {
                error("Eligibility not supported for payment method $paymentMethod")
            }
        }
    }

    /**
     * Sends the INITIATED status from a coroutine, because the rendezvous send would otherwise
     * block the caller until collection starts.
     */
    private fun dispatchWalletInitiated(walletRequest: WalletRequest) {
        // Throws IllegalStateException if the request has not been registered in walletChannels
        // first.
        val walletChannel = walletChannels[walletRequest.id] ?: error("Should not reach here")
        scope.launch {
            when (walletRequest) {
                is CreateWalletRequest -> (walletChannel.channel as Channel<CreateWalletResponse>).send(
                    CreateWalletResponse(
                        walletRequest.requestData,
                        CreateWalletStatus.INITIATED
                    )
                )
                is LinkWalletRequest -> (walletChannel.channel as Channel<LinkWalletResponse>).send(
                    LinkWalletResponse(
                        walletRequest.requestData,
                        LinkWalletStatus.INITIATED
                    )
                )
            }
        }
    }

    private fun processRequest(
        payload: JSONObject,
        paymentRequest: PaymentRequest
    ) {
        // The id added here must equal the key used in paymentChannels or eligibilityChannels, or
        // the callback cannot route the reply.
        val payloadWithRequestId = JuspayPayloads.withRequestId(payload, paymentRequest.id.toString())
        payloadWithRequestId.toString()
        // card payloads are not logged
        if (paymentRequest.paymentMethod.type !in listOf(
                PaymentMethod.Type.NEW_CARD,
                PaymentMethod.Type.NEW_CARD_WITH_EMI,
                PaymentMethod.Type.SAVED_CARD,
                PaymentMethod.Type.SAVED_CARD_WITH_EMI
            )
        ) {
            PayloadLogger.log(payloadWithRequestId, paymentRequest.paymentMethod.type.name)
        }
        // This is set before process() so loader events raised by this call are attributed to this
        // request.
        activeRequest = paymentRequest
        hyperServices.process(activity, payloadWithRequestId)
    }

    override fun onBackPressed(): Boolean {
        return hyperServices.onBackPressed()
    }

    /**
     * paymentResult is not used; this delegates to the SDK exactly as onBackPressed does.
     */
    override fun handleBackPressed(paymentResult: PaymentResult): Boolean {
        return hyperServices.onBackPressed()
    }
}
