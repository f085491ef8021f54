/*
 * Loads the payment options for one transaction, builds a payment processor from them, and exposes
 * gateway operations (eligibility checks, wallet creation and linking, UPI app listing, status
 * polling, starting a payment and applying UseIxiMoney) as LiveData that callers observe.
 * loadPaymentOptions must succeed before the other operations are used, because they read the
 * lateinit paymentProcessor, the options LiveData or the amount LiveData and throw when those are
 * unset. Background work runs either as coroutines in viewModelScope that hop to IO or Default and
 * back to Main, or as AsyncTasks bridged through suspendCoroutine. Each AsyncTask is recorded in
 * pendingTasks under a lock on that list so onCleared can cancel whatever is still running.
 */
package com.jalrono.payment.async

import ad.AsyncTaskUtils
import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.payment.models.NewCard
import com.jalrono.payment.models.NewCardWithEmi
import com.jalrono.payment.models.PaymentMethod
import com.jalrono.payment.models.PaymentOptions
import com.jalrono.payment.models.PaymentStatus
import com.jalrono.payment.models.SavedCard
import com.jalrono.payment.models.SavedCardWithEmi
import com.jalrono.payment.models.Wallet
import com.jalrono.payment.paylater.PaymentData
import com.jalrono.payment.v2.data.CreateWalletStatus
import com.jalrono.payment.v2.data.LinkWalletStatus
import com.jalrono.payment.v2.data.PaymentEnvironment
import com.jalrono.payment.v2.data.PaymentTransactionStatus
import com.jalrono.payment.v2.gateway.PaymentGatewayId
import com.jalrono.payment.v2.processor.DefaultPaymentProcessor
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.UseIxiMoneyResponse
import ie.PaymentService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import network.toResult
import org.json.JSONArray
import org.json.JSONObject
import paymentmodels.EligibilityResult
import paymentmodels.PaymentAmount
import paymentmodels.PaymentCustomer
import paymentmodels.PaymentMerchant
import paymentmodels.PaymentOrder
import paymentmodels.PaymentRequest
import paymentmodels.PaymentResult
import paymentmodels.PaymentSession
import processor.PaymentProcessor
import qd.PaymentDataCallback
import qd.PaymentStatusCallback
import qd.PaymentStatusTask
import qd.UseIxiMoneyCallback
import qd.UseIxiMoneyTask
import resource.Resource
import result.ApiResponse
import result.ResultWrapper
import sb.Event
import ud.PaymentComponent
import upiapps.UpiAppItem
import kotlin.coroutines.suspendCoroutine

class PaymentsViewModel(
    private val transactionId: String,
    private val paymentService: PaymentService,
    private val paymentSessionBuilder: PaymentComponent.Builder
) : ViewModel() {
    /**
     * Assigned only by initPaymentProcessor; any read before loadPaymentOptions succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var paymentProcessor: PaymentProcessor
    /**
     * Every read and write synchronizes on this list itself, because tasks are added from IO and
     * Default threads as well as Main.
     */
    private val pendingTasks: ArrayList<AsyncTask<*, *, *>> = ArrayList()
    /**
     * Receives every status from every startPayment call, while each call's own returned LiveData
     * sees only its own statuses.
     */
    val transactionLiveData: MutableLiveData<PaymentResult> = MutableLiveData()
    val paymentOptionsLiveData: MutableLiveData<PaymentOptions> =
        MutableLiveData()
    /**
     * Holds the payable amount; loadPaymentOptions sets it, toggleIxiMoney replaces it, and
     * getPaymentOptionsOrThrow reads it.
     */
    private val amountLiveData: MutableLiveData<PaymentAmount> =
        MutableLiveData()
    /**
     * Set only by loadPaymentOptions, for a failed response or a failure while setting up the
     * processor.
     */
    val errorLiveData: MutableLiveData<Throwable> = MutableLiveData()
    /**
     * Wrapped in Event so one failure from getPaymentStatus or startPayment can be handled once by
     * an observer.
     */
    val exceptionEvent: MutableLiveData<Event<Throwable>> =
        MutableLiveData()
    val loadErrorEvent: MutableLiveData<Event<Throwable>> =
        MutableLiveData()
    val isLoadingOptions: MutableLiveData<Boolean> = MutableLiveData()
    val isLoadingStatus: MutableLiveData<Boolean> = MutableLiveData()
    var isProcessing: MutableLiveData<Boolean> = MutableLiveData()


    /**
     * Backing data for loadNativeUpiApps and getUpiAppPackages; it is empty until the first fetch
     * completes.
     */
    private val nativeUpiApps = MutableLiveData<List<UpiAppItem>>()

    /**
     * Suspends until the continuation handed to PaymentDataCallback is resumed, which turns the
     * callback-based UpdatedPaymentDataTask into a plain suspend call.
     */
    private suspend fun executePayment(
        paymentsViewModel: PaymentsViewModel,
        paymentMethod: PaymentMethod
    ): ResultWrapper<PaymentData, ResultException> {
        return suspendCoroutine { continuation ->
            val async: AsyncTask<Unit, Void, ResultWrapper<PaymentData, ResultException>> = UpdatedPaymentDataTask(
                paymentsViewModel.transactionId,
                paymentMethod.reference,
                when (paymentMethod.type) {
                    // The card bin is sent only for the four card types; every other type passes
                    // null. A data object that does not match its type throws ClassCastException.
                    PaymentMethod.Type.NEW_CARD -> (paymentMethod.data as NewCard).bin
                    PaymentMethod.Type.NEW_CARD_WITH_EMI -> (paymentMethod.data as NewCardWithEmi).card.bin
                    PaymentMethod.Type.SAVED_CARD -> (paymentMethod.data as SavedCard).bin
                    PaymentMethod.Type.SAVED_CARD_WITH_EMI -> (paymentMethod.data as SavedCardWithEmi).card.bin
                    else -> null
                },
                PaymentDataCallback(continuation, paymentsViewModel),
                when (paymentMethod.type) {
                    // Only EMI types send EMI JSON. For example, bank "B1", tenure 6 and rate 12.5
                    // give {"bankCode":"B1","emiDetails":{"emiTenure":6,"interestPercent":12.5}}.
                    PaymentMethod.Type.NEW_CARD_WITH_EMI -> {
                        val emi = paymentMethod.data as NewCardWithEmi
                        JSONObject().apply {
                            put("bankCode", emi.emiBank)
                            put("emiDetails", JSONObject().apply {
                                put("emiTenure", emi.emiTerm.tenure)
                                put("interestPercent", emi.emiTerm.interestRate.toFloat())
                            })
                        }
                    }
                    PaymentMethod.Type.SAVED_CARD_WITH_EMI -> {
                        val emi = paymentMethod.data as SavedCardWithEmi
                        JSONObject().apply {
                            put("bankCode", emi.emiBank)
                            put("emiDetails", JSONObject().apply {
                                put("emiTenure", emi.emiTerm.tenure)
                                put("interestPercent", emi.emiTerm.interestRate.toFloat())
                            })
                        }
                    }
                    else -> null
                },
                paymentMethod.shouldSaveForFuturePayment
            )
            async.execute()

            // Recorded after execute so that onCleared can cancel the task if the ViewModel is
            // cleared before the callback fires.
            synchronized(paymentsViewModel.pendingTasks) { paymentsViewModel.pendingTasks.add(async) }
        }
    }

    /**
     * Builds the session from order, merchant, customer and environment, then creates the
     * processor and initializes it. The cast throws if the builder yields another PaymentProcessor
     * implementation.
     */
    private suspend fun initPaymentProcessor(paymentOptions: PaymentOptions) {
        val paymentOptionsData = PaymentOrder(
            paymentOptions.orderId
        )
        // The return URL is registered as a pattern, so a return URL "R" becomes "R.*".
        val paymentOptionPaymentSdkData = PaymentMerchant(
            paymentOptions.clientId,
            paymentOptions.merchantId,
            paymentOptions.clientAuthToken,
            JSONArray().apply {
                // Accept any URL that starts with the return URL
                put("${paymentOptions.returnUrl}.*")
            }
        )
        val paymentOptionsCustomer = PaymentCustomer(
            paymentOptions.customerId,
            paymentOptions.customerEmail,
            paymentOptions.customerMob
        )
        val paymentOptionsSession = PaymentSession(
            paymentOptionsData,
            paymentOptionPaymentSdkData,
            paymentOptionsCustomer,
            when (NetworkUtils.environment) {
                // PRE_PROD shares the production environment with PROD; any other environment uses
                // STAGING.
                NetworkUtils.Environment.PROD -> PaymentEnvironment.PRODUCTION
                NetworkUtils.Environment.PRE_PROD -> PaymentEnvironment.PRODUCTION
                else -> PaymentEnvironment.STAGING
            }
        )
        // paymentProcessor is assigned before initialize runs, but options are published only
        // after this whole method returns.
        paymentProcessor =
            paymentSessionBuilder
                .paymentSession(paymentOptionsSession)
                .build()
                .paymentProcessor()
        (paymentProcessor as DefaultPaymentProcessor)
            .initialize()
    }

    /**
     * Requires the amount to be loaded before the call, since getPaymentOptionsOrThrow runs
     * synchronously and throws to the caller. The CRED reference comes from the UPI options.
     */
    fun checkPaymentEligibility(reference: String): LiveData<EligibilityResult> {
        val paymentOptionsOrThrow = getPaymentOptionsOrThrow()
        val paymentRequest = PaymentRequest(
            152,
            PaymentMethod(
                PaymentMethod.Type.CRED,
                reference,
                getPaymentGatewayReferenceId(
                    PaymentMethod.Type.CRED
                )
            ),
            paymentOptionsOrThrow,
            PaymentGatewayId.JUSPAY
        )
        // Emits only on success. If the check throws, the exception goes to Crashlytics and this
        // LiveData never gets a value.
        val result = MutableLiveData<EligibilityResult>()
        viewModelScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.Default) {
                    (paymentProcessor as DefaultPaymentProcessor)
                        .getGateway(PaymentGatewayId.JUSPAY)
                        .checkEligibility(paymentRequest)
                }.let { paymentEligibilityResult ->
                    result.value = paymentEligibilityResult
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
        return result
    }

    /**
     * Collects the gateway's status flow on IO. SUCCESS posts Success, INITIATED or IN_PROGRESS
     * post Loading, and any other status posts nothing.
     */
    fun createWallet(
        wallet: Wallet
    ): LiveData<Resource<Wallet>> {
        val result = MutableLiveData<Resource<Wallet>>()
        viewModelScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    (paymentProcessor as DefaultPaymentProcessor)
                        .getGateway(PaymentGatewayId.JUSPAY)
                        .createWallet(
                            wallet,
                            getPaymentOptionsOrThrow(),
                            getPaymentGatewayReferenceId(PaymentMethod.Type.WALLET)
                        )
                        .collect { createWalletResult ->
                            if (createWalletResult.status == CreateWalletStatus.SUCCESS) {
                                result.postValue(Resource.Success(createWalletResult.wallet))
                            } else if (createWalletResult.status == CreateWalletStatus.INITIATED || createWalletResult.status == CreateWalletStatus.IN_PROGRESS) {
                                result.postValue(Resource.Loading(createWalletResult.wallet))
                            }
                        }
                }
            } catch (e: Exception) {
                // Failures from a missing amount or options, or from the gateway, end up here and
                // carry the wallet that was passed in, not one from the gateway.
                result.postValue(Resource.Error(wallet, e))
            }
        }
        return result
    }

    /**
     * Starts a fresh fetch of installed UPI apps and keeps only those whose package appears in the
     * UPI options. For example, installed A, B and C against options B and D gives B. Throws if
     * options are not loaded.
     */
    fun getUpiAppPackages(): LiveData<List<UpiAppItem>> {
        loadNativeUpiApps()
        val paymentOptions = paymentOptionsLiveData.value as PaymentOptions
        val apps = paymentOptions.upi.options.map { it.packageName }
        return Transformations.map(
            nativeUpiApps
        ) { list -> list.filter { app -> app.packageName in apps } }
    }

    /**
     * Card and saved card share the card reference, both EMI types share the EMI reference, and
     * UPI intent, UPI collect and CRED share the UPI reference.
     */
    fun getPaymentGatewayReferenceId(type: PaymentMethod.Type): String {
        val paymentOptions = paymentOptionsLiveData.value as PaymentOptions
        return when (type) {
            PaymentMethod.Type.NEW_CARD -> paymentOptions.card.paymentGatewayReferenceId
            PaymentMethod.Type.NEW_CARD_WITH_EMI -> paymentOptions.emi.paymentGatewayReferenceId
            PaymentMethod.Type.SAVED_CARD -> paymentOptions.card.paymentGatewayReferenceId
            PaymentMethod.Type.SAVED_CARD_WITH_EMI -> paymentOptions.emi.paymentGatewayReferenceId
            PaymentMethod.Type.NET_BANKING -> paymentOptions.netBanking.paymentGatewayReferenceId
            PaymentMethod.Type.WALLET -> paymentOptions.wallet.paymentGatewayReferenceId
            PaymentMethod.Type.UPI_INTENT -> paymentOptions.upi.paymentGatewayReferenceId
            PaymentMethod.Type.UPI_COLLECT -> paymentOptions.upi.paymentGatewayReferenceId
            PaymentMethod.Type.CRED -> paymentOptions.upi.paymentGatewayReferenceId
            PaymentMethod.Type.CONSUMER_FINANCE -> TODO()
            PaymentMethod.Type.PAY_LATER -> TODO()
            PaymentMethod.Type.THIRD_PARTY_PAYMENT_APP -> paymentOptions.nativePaymentApps.gatewayReferenceId
        }
    }

    /**
     * Always returns the same shared LiveData, which gets the new list once the gateway fetch on
     * Default finishes.
     */
    fun loadNativeUpiApps(): LiveData<List<UpiAppItem>> {
        viewModelScope.launch(Dispatchers.Main) {
            val items = withContext(Dispatchers.Default) {
                (paymentProcessor as DefaultPaymentProcessor)
                    .getGateway(PaymentGatewayId.JUSPAY)
                    .fetchUpiApps()
            }
            nativeUpiApps.value = items
        }
        return nativeUpiApps
    }

    /**
     * Shows the status spinner while a PaymentStatusTask runs on the given URL. A failure is
     * posted as an exception event and leaves the returned LiveData without a value.
     */
    fun getPaymentStatus(url: String): LiveData<PaymentStatus> {
        val resultLiveData = MutableLiveData<PaymentStatus>()
        viewModelScope.launch(Dispatchers.Main) {
            var throwable: Exception? = null
            isLoadingStatus.value = true
            try {
                withContext(Dispatchers.IO) {
                    suspendCoroutine<PaymentStatus> { continuation ->
                        PaymentStatusTask(PaymentStatusCallback(continuation))
                            .apply { execute(url) }
                            .also { synchronized(pendingTasks) { pendingTasks.add(it) } }
                    }
                }.also {
                    // Runs on Main after withContext returns, so setValue is allowed here.
                    resultLiveData.value = it
                }
            } catch (e: Exception) {
                throwable = e
            }
            // The exception is kept until after the try block so the loading flag is cleared on
            // both the success and the failure path.
            throwable?.let {
                exceptionEvent.postValue(Event(it))
            }
            isLoadingStatus.value = false
        }
        return resultLiveData
    }



    /**
     * Same flow as createWallet, with the OTP also passed to the gateway; statuses other than
     * SUCCESS, INITIATED and IN_PROGRESS post nothing.
     */
    fun linkWallet(
        wallet: Wallet,
        otp: String
    ): LiveData<Resource<Wallet>> {
        val result = MutableLiveData<Resource<Wallet>>()
        viewModelScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    (paymentProcessor as DefaultPaymentProcessor)
                        .getGateway(PaymentGatewayId.JUSPAY)
                        .linkWallet(
                            wallet,
                            getPaymentOptionsOrThrow(),
                            otp,
                            getPaymentGatewayReferenceId(PaymentMethod.Type.WALLET)
                        )
                        .collect { linkWalletResult ->
                            if (linkWalletResult.status == LinkWalletStatus.SUCCESS) {
                                result.postValue(Resource.Success(linkWalletResult.wallet))
                            } else if (linkWalletResult.status == LinkWalletStatus.INITIATED || linkWalletResult.status == LinkWalletStatus.IN_PROGRESS) {
                                result.postValue(Resource.Loading(linkWalletResult.wallet))
                            }
                        }
                }
            } catch (e: Exception) {
                result.postValue(Resource.Error(wallet, e))
            }
        }
        return result
    }

    fun loadPaymentOptions() {
        viewModelScope.launch(Dispatchers.Main) {
            try {
                isLoadingOptions.value = true
                val response: ApiResponse<PaymentOptions> = withContext(Dispatchers.IO) {
                    try {
                        // Errors thrown during the fetch become ApiResponse.Error, so they reach
                        // errorLiveData through the same branch as an unsuccessful response.
                        paymentService.getPaymentOptions(transactionId).toResult()
                    } catch (e: Exception) {
                        ApiResponse.Error(e)
                    }
                }
                // An unsuccessful response skips processor setup, so paymentOptionsLiveData stays
                // null and onCleared skips gateway teardown.
                if (!response.isSuccess) {
                    errorLiveData.value = response.asError().exception
                } else {
                    (response.asSuccess().data as PaymentOptions).also {
                        // The processor is initialized before amount and options are published, so
                        // observers that react to the options already find paymentProcessor
                        // assigned. A non-null options value therefore also means the processor
                        // exists.
                        initPaymentProcessor(it)
                        amountLiveData.value = PaymentAmount(it.amount)
                        paymentOptionsLiveData.value = it
                    }
                }
                isLoadingOptions.value = false
            } catch (e: Exception) {
                // Catches failures from initPaymentProcessor or the casts above and makes sure the
                // loading flag is still cleared.
                errorLiveData.value = e
                isLoadingOptions.value = false
            }
        }
    }

    /**
     * Runs executePayment first and then collects the gateway's payment flow on Default. postValue
     * is used because collection happens off the main thread.
     */
    fun startPayment(paymentRequest: PaymentRequest): LiveData<PaymentResult> {
        val result = MutableLiveData<PaymentResult>()
        viewModelScope.launch(Dispatchers.Main) {
            isProcessing.postValue(true)
            withContext(Dispatchers.Default) {
                try {
                    executePayment(this@PaymentsViewModel, paymentRequest.paymentMethod)
                    (paymentProcessor as DefaultPaymentProcessor)
                        .getGateway(PaymentGatewayId.JUSPAY)
                        .startPayment(paymentRequest)
                        .collect { paymentStatus ->
                            result.postValue(paymentStatus)
                            // IN_PROGRESS hides the processing indicator,
                            // IN_PROGRESS_WITH_SHOW_PROGRESS shows it again, and other statuses
                            // leave it unchanged.
                            if (paymentStatus.status == PaymentTransactionStatus.IN_PROGRESS) {
                                isProcessing.postValue(false)
                            }
                            if (paymentStatus.status == PaymentTransactionStatus.IN_PROGRESS_WITH_SHOW_PROGRESS) {
                                isProcessing.postValue(true)
                            }
                            transactionLiveData.postValue(paymentStatus)
                        }
                } catch (e: Exception) {
                    exceptionEvent.postValue(Event(e))
                }
            }
            // Runs after the flow completes or an exception is caught, so processing always ends
            // false.
            isProcessing.postValue(false)
        }
        return result
    }

    /**
     * Runs UseIxiMoneyTask with the flag. On success the payable amount becomes the response's
     * amountPayableAtPG, and the full response is delivered either way.
     */
    fun toggleIxiMoney(
        apply: Boolean
    ): LiveData<ResultWrapper<UseIxiMoneyResponse, ResultException>> {
        val result = MutableLiveData<ResultWrapper<UseIxiMoneyResponse, ResultException>>()
        viewModelScope.launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                suspendCoroutine<ResultWrapper<UseIxiMoneyResponse, ResultException>> { continuation ->
                    UseIxiMoneyTask(
                        transactionId,
                        UseIxiMoneyCallback(continuation)
                    ).apply {
                        // Here the task is recorded before execute, unlike the other tasks, so it
                        // is already cancellable when it starts.
                        synchronized(pendingTasks) { pendingTasks.add(this) }
                    }.also {
                        // Inside this lambda, apply refers to the Boolean parameter, not the scope
                        // function.
                        it.execute(apply)
                    }
                }.also { response ->
                    if (response.isSuccessful()) {
                        amountLiveData.postValue(PaymentAmount(response.data.amountPayableAtPG))
                    }
                }
            }.also { result.value = it }
        }

        return result
    }

    /**
     * Cancels every pending AsyncTask under the list lock. Gateways are terminated only when
     * options were published, which guarantees the lateinit processor was assigned.
     */
    override fun onCleared() {
        super.onCleared()
        synchronized(pendingTasks) { AsyncTaskUtils.cancelAll(pendingTasks) }
        if (paymentOptionsLiveData.value != null) {
            (paymentProcessor as DefaultPaymentProcessor)
                .paymentGateways
                .forEach {
                    it.value.terminate()
                }
        }
    }

    /**
     * Returns the loaded PaymentAmount and throws NullPointerException while the amount LiveData
     * is still empty.
     */
    private fun getPaymentOptionsOrThrow() = amountLiveData.value!!

    /** The payable amount, for the payment requests. */
    val amountDetails: PaymentAmount
        get() = getPaymentOptionsOrThrow()
}
