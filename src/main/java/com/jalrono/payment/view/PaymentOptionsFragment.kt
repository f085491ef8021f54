/*
 * Hosts the payment options screen: it loads the order's options through PaymentsViewModel, places
 * one child section per payment mode into its frames and turns the mode a user picks into a
 * PaymentRequest for the view model. Options arrive through statusObserver, which stores them in
 * paymentOptions; every start method reads that field, so no payment can start before the first
 * load. paymentActionListener is handed to the sections and sorts each selection by its data type
 * into one start method, with net banking possibly detoured through a recommendation dialog.
 * Loading, errors, session, analytics and final payment status go back to the host through
 * Listener.
 */
package com.jalrono.payment.view

import analytics.PaymentAnalytics
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.components.framework.ResultException
import com.jalrono.lib.components.helper.ProgressDialogHelper
import com.jalrono.lib.utils.AppUtils
import com.jalrono.lib.utils.StringUtils
import com.jalrono.payment.PaymentFailedInfoFragment
import com.jalrono.payment.app.NativePaymentAppsFragment
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.card.CardFragment
import com.jalrono.payment.card.TypeCard
import com.jalrono.payment.common.PaymentConfiguration
import com.jalrono.payment.common.ui.RecommendationForNetBankingFragment
import com.jalrono.payment.emi.EmiFragment
import com.jalrono.payment.emi.ui.EmiOptionsActivity
import com.jalrono.payment.models.Bank
import com.jalrono.payment.models.EmiData
import com.jalrono.payment.models.InstantRefundTagConfig
import com.jalrono.payment.models.NewCard
import com.jalrono.payment.models.NewCardWithEmi
import com.jalrono.payment.models.NewCardWithNoEmi
import com.jalrono.payment.models.Payment
import com.jalrono.payment.models.PaymentDataModel
import com.jalrono.payment.models.PaymentMethod
import com.jalrono.payment.models.PaymentOptions
import com.jalrono.payment.models.PaymentSession
import com.jalrono.payment.models.PaymentStatus
import com.jalrono.payment.models.SavedCard
import com.jalrono.payment.models.SavedCardWithEmi
import com.jalrono.payment.models.SavedCardWithNoEmi
import com.jalrono.payment.models.ThirdPartyPaymentApp
import com.jalrono.payment.models.Upi
import com.jalrono.payment.models.UpiCollect
import com.jalrono.payment.models.UpiIntent
import com.jalrono.payment.models.Wallet
import com.jalrono.payment.netbanking.NetBankingFragment
import com.jalrono.payment.netbanking.TypeNetBanking
import com.jalrono.payment.paylater.PayLaterContainerFragment
import com.jalrono.payment.paylater.PaymentEvents
import com.jalrono.payment.recommendation.RecommendedMode
import com.jalrono.payment.recommendation.createRecommendedPaymentMode
import com.jalrono.payment.upi.TypeUpi
import com.jalrono.payment.upi.UpiFragment
import com.jalrono.payment.utils.PaymentInfoParams
import com.jalrono.payment.v2.data.PaymentTransactionStatus
import com.jalrono.payment.v2.gateway.PaymentGatewayId
import com.jalrono.payment.v2.juspay.PaymentGatewayException
import com.jalrono.payment.v2.processor.DefaultPaymentProcessor
import com.jalrono.payment.wallet.TypeWallet
import com.jalrono.payment.wallet.WalletFragment
import config.RemoteConfig
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import databinding.FragmentPaymentOptionsBinding
import id.PaymentsViewModelFactory
import injection.InjectorProvider
import launcher.PaymentLauncher
import org.json.JSONObject
import payment.PaymentListener
import paymentmodels.PaymentRequest
import paymentmodels.PaymentResult
import retrofit2.HttpException
import tracking.EventTracker
import unnamed.Injector
import java.io.IOException
import javax.inject.Inject

class PaymentOptionsFragment :
    BaseFragment(),
    InjectorProvider {

    @Inject
    lateinit var viewModelFactory: PaymentsViewModelFactory

    @Inject
    lateinit var fragmentInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var remoteConfig: RemoteConfig

    /**
     * Set in onCreateView and read by every observer, by HideLoaderTask and by showSnackbar, so
     * those must run only while the view exists.
     */
    private lateinit var binding: FragmentPaymentOptionsBinding
    lateinit var viewModel: PaymentsViewModel
    /**
     * Comes from the arguments in onViewCreated and falls back to a default PaymentConfiguration
     * when none was passed; the card, UPI and net banking sections receive it.
     */
    private lateinit var paymentConfiguration: PaymentConfiguration

    /**
     * Assigned only by statusObserver; until then hasPaymentOptions is false and orderId or any
     * start method throws UninitializedPropertyAccessException.
     */
    private lateinit var paymentOptions: PaymentOptions
    /**
     * Parsed from remote config in onCreate; only the NET_BANKING entry is read, to decide whether
     * a bank choice first shows the UPI recommendation dialog.
     */
    private lateinit var recommendedPaymentModes: Map<PaymentMethod.Type, RecommendedMode>

    private lateinit var instantRefundTagConfig: InstantRefundTagConfig

    /**
     * Host callbacks; every call checks for null, so with no listener the events are dropped.
     */
    @JvmField
    var listener: Listener? = null
    val eventTracker: EventTracker = EventTracker()
    /**
     * Bound to the main looper so that HideLoaderTask, which touches views, runs on the UI thread.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    private val hideLoaderTask: HideLoaderTask = HideLoaderTask()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection must come first, because remoteConfig and viewModelFactory are read right
        // below.
        Injector.inject(this)

        val confJson: JSONObject? = remoteConfig.optJSONObject(
            "recommendedPaymentModes",
            null
        )

        // Complex map key serialization lets Gson read the config object's keys as
        // PaymentMethod.Type values instead of plain strings.
        val gson = GsonBuilder()
            .enableComplexMapKeySerialization()
            .create()

        // With no "recommendedPaymentModes" entry the map is empty, so every bank choice goes
        // straight to net banking.
        recommendedPaymentModes = if (confJson != null) {
            gson.fromJson<Map<PaymentMethod.Type, RecommendedMode>>(
                confJson.toString(),
                object : TypeToken<Map<PaymentMethod.Type, RecommendedMode>>() {}.type
            )
        } else {
            mapOf()
        }
        super.onCreate(savedInstanceState)

        viewModel = ViewModelProviders.of(this, viewModelFactory).get(PaymentsViewModel::class.java)
        // On restore, child sections come back without the listeners assigned in
        // showPaymentSections, so all of them are removed at once and rebuilt when the options
        // load again.
        if (savedInstanceState != null) {
            for (fragment in childFragmentManager.fragments) {
                childFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss()
            }
        }
        // Runs on every create; the result reaches statusObserver and a failure reaches the
        // errorLiveData observer.
        viewModel.loadPaymentOptions()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        binding = FragmentPaymentOptionsBinding.inflate(
            inflater,
            container,
            false,
        )

        return binding.root
    }

    override fun onDestroyView() {
        // The pending loader task reads binding, so it is cancelled before the view goes away.
        mainHandler.removeCallbacks(hideLoaderTask)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sendAnalyticsEvent(PaymentEvents.PAYMENT_START.name, "")

        val gson = Gson()
        // A missing entry falls back to a config holding only the built-in "instant refund
        // available" text.
        val instantRefundTagConfigJson = remoteConfig.getJSONObject("instantRefundTagConfig")
        val instantRefundTagConfig =
            if (instantRefundTagConfigJson != null) gson.fromJson(
                instantRefundTagConfigJson.toString(),
                InstantRefundTagConfig::class.java
            ) else null

        this.instantRefundTagConfig = instantRefundTagConfig ?: InstantRefundTagConfig(
            text = getString(R.string.pmt_instant_refund_available)
        )

        val fragmentArgs = arguments
        paymentConfiguration = (if (fragmentArgs != null) {
            fragmentArgs.getSerializable("KEY_PAYMENT_CONFIGURATION") as PaymentConfiguration?
        } else null) ?: PaymentConfiguration(PaymentConfiguration.Builder())

        // The sub text row under the payable amount shows only when the configuration has
        // non-empty text, and is removed from layout otherwise.
        if (StringUtils.isNotEmpty(paymentConfiguration.payableAmountSubText)) {
            binding.tvPayableAmountSubText.text = paymentConfiguration.payableAmountSubText
            binding.tvPayableAmountSubText.visibility = View.VISIBLE
        } else {
            binding.tvPayableAmountSubText.visibility = View.GONE
        }

        // isLoadingStatus and isProcessing drive the same progress dialog, so whichever changes
        // last decides whether it shows.
        viewModel.isLoadingStatus.observe(viewLifecycleOwner) { isLoading: Boolean ->
            if (isLoading) {
                ProgressDialogHelper.show(requireActivity())
            } else {
                ProgressDialogHelper.hide(requireActivity())
            }
        }

        viewModel.isProcessing.observe(viewLifecycleOwner) { isProcessing: Boolean ->
            if (isProcessing) {
                ProgressDialogHelper.show(requireActivity())
            } else {
                ProgressDialogHelper.hide(requireActivity())
            }
        }
        // Only the options load is forwarded to the host; the dialog observers above are not.
        viewModel.isLoadingOptions.observe(viewLifecycleOwner) { isLoadingOptions: Boolean ->
            if (listener != null) {
                listener!!.onLoadingChanged(isLoadingOptions)
            }
        }

        // Each successful load runs statusObserver, which stores the options and rebuilds the
        // sections.
        viewModel.paymentOptionsLiveData.observe(viewLifecycleOwner, statusObserver)

        // The error layout stays visible until options load, and Retry reloads the options. An IOException shows the
        // connectivity message, an HttpException the generic message, and anything else its own
        // message, which may be null.
        viewModel.errorLiveData.observe(viewLifecycleOwner) { throwable: Throwable ->
            ProgressDialogHelper.hide(requireActivity())
            binding.errorLayout.visibility = View.VISIBLE
            binding.btnRetry.setOnClickListener { _: View? -> viewModel.loadPaymentOptions() }
            if (throwable is IOException) {
                binding.tvErrorMessage.text = getString(R.string.no_internet_connectivity)
            } else if (throwable is HttpException) {
                binding.tvErrorMessage.text = getString(R.string.generic_error_message)
            } else {
                binding.tvErrorMessage.text = throwable.message
            }
            if (listener != null) {
                listener!!.onPageError(throwable)
            }
        }

        // Every transaction update goes to paymentEventObserver, which acts only once a payment
        // has ended.
        viewModel.transactionLiveData.observe(viewLifecycleOwner, paymentEventObserver)

        // On a retry the host passes the last failure's title and description, shown over the
        // options.
        val paymentInfoParams = fragmentArgs?.getSerializable("KEY_PAYMENT_INFO_PARAMS")
        // The failure info dialog shows only on a fresh view, so a restored view does not show it
        // a second time.
        if (paymentInfoParams != null && savedInstanceState == null) {
            PaymentFailedInfoFragment().apply { arguments = bundleOf("KEY_PAYMENT_INFO_PARAMS" to paymentInfoParams) }
                .show(childFragmentManager, PaymentFailedInfoFragment::class.java.name)
        }

        // Unlike errorLiveData, these errors leave the options in place: network and HTTP errors
        // get a snackbar with a fixed message, a ResultException its own message, a
        // PaymentGatewayException is only recorded in Crashlytics, and any other type is ignored.
        viewModel.exceptionEvent.observe(viewLifecycleOwner) { event ->
            // Each error is shown only once
            val throwable: Throwable? = if (event.hasBeenHandled) null else {
                event.hasBeenHandled = true
                event.content as Throwable?
            }
            if (throwable != null) {
                if (throwable is IOException) {
                    showSnackbar(getString(R.string.no_internet_connectivity))
                } else if (throwable is HttpException) {
                    showSnackbar(getString(R.string.generic_error_message))
                } else if (throwable is PaymentGatewayException) {
                    FirebaseCrashlytics.getInstance().recordException(throwable) // Log to Crashlytics
                } else if (throwable is ResultException) {
                    showSnackbar(throwable.message)
                }
            }
        }
    }

    /**
     * Adds the sections of the options into their frames: payment apps, UPI, cards, EMI, net
     * banking, wallets and pay later. Each section starts its payment through this pane.
     */
    private fun showPaymentSections(options: PaymentOptions) {
        // Every section is added with replace and a tag, so a second load swaps the sections in
        // their frames instead of stacking them, and the tags let emiListener find the EMI section
        // later.
        val transaction = childFragmentManager.beginTransaction()
        transaction.replace(R.id.fl_native_apps, NativePaymentAppsFragment().apply {
            arguments = bundleOf("KEY_NATIVE_PAYMENT_APPS" to options.nativePaymentApps)
            listener = paymentActionListener
        }, NativePaymentAppsFragment.className)
        transaction.replace(R.id.fl_upi, UpiFragment().apply {
            arguments = bundleOf(
                "KEY_UPI_DATA" to options.upi, "KEY_ORDER_ID" to options.orderId,
                "KEY_SESSION_DATE" to options.session.currentTime, "KEY_CONFIGURATION" to paymentConfiguration
            )
        }, UpiFragment.TAG)
        transaction.replace(R.id.fl_card, CardFragment().apply {
            arguments = bundleOf(
                "KEY_CARD_DATA" to options.card, "KEY_CONFIGURATION" to paymentConfiguration,
                "KEY_ORDER_ID" to options.orderId, "KEY_EMI" to options.emi, "KEY_AMOUNT" to options.amount.toInt()
            )
            listener = paymentActionListener
        }, CardFragment.TAG)
        transaction.replace(R.id.fl_emi, EmiFragment().apply {
            arguments = bundleOf(
                "KEY_EMI_INFO" to options.emi, "KEY_ORDER_ID" to options.orderId, "KEY_PAYMENT_AMOUNT" to options.amount
            )
            paymentListener = emiListener
        }, EmiFragment.TAG)
        transaction.replace(R.id.fl_net_banking, NetBankingFragment().apply {
            arguments = bundleOf("KEY_NET_BANKING_DATA" to options.netBanking, "KEY_CONFIGURATION" to paymentConfiguration)
            paymentHelper = paymentActionListener
        }, NetBankingFragment.TAG)
        transaction.replace(R.id.fl_wallet, WalletFragment().apply {
            arguments = bundleOf("KEY_WALLET_DATA" to options.wallet)
            listener = paymentActionListener
        }, WalletFragment.TAG)
        // The pay later frame gets a section only when the options carry pay later data; otherwise
        // it stays empty.
        options.payLater?.let { payLater ->
            transaction.replace(R.id.fl_pay_later, PayLaterContainerFragment().apply {
                arguments = bundleOf("KEY_PAY_LATER_INFO" to payLater, "KEY_PAYMENT_OPTION" to options)
            })
        }
        // commitAllowingStateLoss does not throw if the host's state has already been saved.
        transaction.commitAllowingStateLoss()
    }

    /** The EMI section opens the EMI plans for a credit card; the plan chosen is paid here. */
    val emiListener = object : PaymentListener {
        // The EMI plans screen starts from the EMI section, so the activity result goes to that
        // section rather than here; if no section has the EMI tag, nothing opens.
        override fun onPaymentModeSelected(mode: Payment.Mode, amount: Float, orderId: String) {
            childFragmentManager.findFragmentByTag(EmiFragment.TAG)?.startActivityForResult(
                EmiOptionsActivity.createIntent(requireContext(), paymentOptions.emi, null, amount, orderId), 700
            )
        }

        // A chosen plan arrives as payment data and follows the same dispatch as the other
        // sections, keeping the flag it came with.
        override fun onPaymentDataSelected(paymentData: PaymentDataModel, isV4ActionsEnabled: Boolean) =
            paymentActionListener.onPaymentModeSelected(paymentData, isV4ActionsEnabled)
    }

    fun hasPaymentOptions(): Boolean {
        return ::paymentOptions.isInitialized
    }

    val orderId: String
        get() = paymentOptions.orderId

    fun sendAnalyticsEvent(key: String?, value: String?) {
        if (listener != null) {
            listener!!.onAnalyticsEvent(key, value)
        }
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return fragmentInjector
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Hides the loader overlay; statusObserver schedules it after each load, and onDestroyView
     * cancels it.
     */
    inner class HideLoaderTask : Runnable {
        override fun run() {
            binding.loaderLayout.loader.visibility = View.GONE
        }
    }

    /**
     * When the gateway ends a payment (paid, cancelled or failed), the host gets the transaction's
     * status from the server, at the order's return URL.
     */
    val paymentEventObserver = Observer<PaymentResult> { transaction ->
        if (transaction.status in PAYMENT_ENDED) {
            viewModel.getPaymentStatus(paymentOptions.returnUrl).observe(viewLifecycleOwner) { status ->
                listener?.onPaymentStatus(status, transaction.request.paymentMethod.type.name)
            }
        }
    }

    /**
     * The options are stored before anything else, since the sections built next start payments
     * through methods that read paymentOptions.
     */
    val statusObserver = Observer<PaymentOptions> { options ->
        paymentOptions = options

        // Send the session upstream as soon as it is available
        listener?.onSessionReceived(options.orderId, options.session)
        binding.errorLayout.visibility = View.GONE
        showPaymentSections(options)

        // Any earlier pending hide is cancelled first, so at most one runs; the post lets it run
        // on a later main-thread pass, after work already queued, such as the section transaction.
        mainHandler.removeCallbacks(hideLoaderTask)
        mainHandler.postDelayed(hideLoaderTask, 1)
    }

    /**
     * Shared by the sections and emiListener; it picks a start method by the data's runtime type,
     * and data of any other type starts nothing.
     */
    val paymentActionListener: PaymentLauncher =
        object : PaymentLauncher {
            override fun onPaymentModeSelected(paymentMethodBundle: PaymentDataModel, isV4ActionsEnabled: Boolean) {
                if (paymentMethodBundle is NewCard) {
                    startNewCardPayment(paymentMethodBundle as NewCard)
                } else if (paymentMethodBundle is SavedCard) {
                    startSavedCardPayment(paymentMethodBundle as SavedCard)
                } else if (paymentMethodBundle is EmiData) {
                    val emiData = paymentMethodBundle as EmiData
                    // EMI data without a plan is paid as a plain card: the wrapped new or saved
                    // card goes to the ordinary card flow and is logged as NEW_CARD or SAVED_CARD.
                    if (emiData is NewCardWithEmi) {
                        startNewCardWithEmiPayment(emiData as NewCardWithEmi)
                    } else if (emiData is NewCardWithNoEmi) {
                        startNewCardPayment((emiData as NewCardWithNoEmi).newCard)
                    } else if (emiData is SavedCardWithEmi) {
                        startSavedCardWithEmiPayment(emiData as SavedCardWithEmi)
                    } else if (emiData is SavedCardWithNoEmi) {
                        startSavedCardPayment((emiData as SavedCardWithNoEmi).savedCard)
                    }
                } else if (paymentMethodBundle is Upi) {
                    startUpiPayment(paymentMethodBundle as Upi, isV4ActionsEnabled)
                } else if (paymentMethodBundle is Wallet) {
                    startWalletPayment(paymentMethodBundle as Wallet)
                } else if (paymentMethodBundle is ThirdPartyPaymentApp) {
                    startThirdPartyPaymentApp(paymentMethodBundle as ThirdPartyPaymentApp)
                } else if (paymentMethodBundle is Bank) {
                    // If the netbanking recommendation config is not present, just proceed with NB payment
                    if (recommendedPaymentModes[PaymentMethod.Type.NET_BANKING] == null) {
                        // With no recommendation config the bank payment starts at once, and the
                        // dialog below is never built.
                        startNetBankingPayment(paymentMethodBundle as Bank)
                        return
                    }

                    // The recommended mode is built from the order's UPI options and the tags of
                    // the NET_BANKING config entry, where missing tags count as an empty list.
                    val recommendedPaymentMode =
                        createRecommendedPaymentMode(
                            paymentOptions.upi,
                            recommendedPaymentModes[PaymentMethod.Type.NET_BANKING]!!.tags.orEmpty(),
                        )

                    // Ask user to consider a recommended UPI payment mode instead of netbanking
                    val netBankingOption =
                        TypeNetBanking.getNetBankingOption(
                            paymentOptions.netBanking,
                            (paymentMethodBundle as Bank).name,
                        )
                    val recommendationFragment = RecommendationForNetBankingFragment()
                    val args = Bundle()
                    args.putSerializable("KEY_ORIGINAL_PAYMENT_METHOD", netBankingOption)
                    args.putSerializable("KEY_RECOMMENDED_PAYMENT_MODE", recommendedPaymentMode)
                    args.putFloat("KEY_PAYMENT_AMOUNT", paymentOptions.amount)
                    args.putString("KEY_ORDER_ID", paymentOptions.orderId)
                    args.putSerializable("KEY_ORDER_DATE", paymentOptions.session.currentTime)
                    recommendationFragment.arguments = args
                    // The dialog hands back the recommended UPI payment, or the bank kept.
                    val bank = paymentMethodBundle as Bank
                    recommendationFragment.listener = object : RecommendationForNetBankingFragment.RecommendationListener {
                        override fun onRecommendationAccepted(upi: Upi, asGuestVPA: Boolean) {
                            // The dialog's guest VPA flag goes into startUpiPayment's second
                            // parameter, which only a UPI collect payment uses.
                            startUpiPayment(upi, asGuestVPA)
                        }

                        override fun onRecommendationRejected() {
                            startNetBankingPayment(bank)
                        }
                    }
                    // The dialog reuses this fragment's own class name as its tag.
                    recommendationFragment.show(childFragmentManager, FRAGMENT_TAG)
                }
            }
        }

    /**
     * Each start method follows the same order: log the mode with the order id, take the payment
     * reference for that mode from the loaded options, read the amount details and the gateway
     * reference id from the view model, then start a JUSPAY request whose first argument is an
     * integer that differs from one method to the next.
     */
    fun startNewCardPayment(newCard: NewCard) {
        handlePaymentEvent(PaymentMethod.Type.NEW_CARD)
        // A new card uses the card section's single payment reference, while saved cards look up
        // theirs by token.
        val reference = paymentOptions.card.paymentReference
        val amountDetails = viewModel.amountDetails
        val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.NEW_CARD)
        val paymentMethod: PaymentMethod = PaymentMethod(
            PaymentMethod.Type.NEW_CARD,
            reference,
            id,
            newCard,
        )
        viewModel.startPayment(PaymentRequest(150, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    fun startSavedCardPayment(savedCard: SavedCard) {
        handlePaymentEvent(PaymentMethod.Type.SAVED_CARD)
        // The reference is matched on the saved card's token within the card section.
        val reference = TypeCard.getSavedCardPaymentReference(paymentOptions.card, savedCard.token)
        val amountDetails = viewModel.amountDetails
        val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.SAVED_CARD)
        val paymentMethod = PaymentMethod(
            PaymentMethod.Type.SAVED_CARD,
            reference,
            id,
            savedCard,
        )
        viewModel.startPayment(PaymentRequest(151, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    private fun startNewCardWithEmiPayment(newCardWithEmi: NewCardWithEmi) {
        handlePaymentEvent(PaymentMethod.Type.NEW_CARD_WITH_EMI)
        // Shares the new card reference; only the method type, the EMI data and the request
        // integer differ from the plain new card payment.
        val reference = paymentOptions.card.paymentReference
        val amountDetails = viewModel.amountDetails
        val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.NEW_CARD_WITH_EMI)
        val paymentMethod = PaymentMethod(
            PaymentMethod.Type.NEW_CARD_WITH_EMI,
            reference,
            id,
            newCardWithEmi,
        )
        viewModel.startPayment(PaymentRequest(157, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    private fun startSavedCardWithEmiPayment(savedCardWithEmi: SavedCardWithEmi) {
        handlePaymentEvent(PaymentMethod.Type.SAVED_CARD_WITH_EMI)
        // The token comes from the card held inside the EMI data.
        val reference =
            TypeCard.getSavedCardPaymentReference(paymentOptions.card, savedCardWithEmi.card.token)
        val amountDetails = viewModel.amountDetails
        val id =
            viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.SAVED_CARD_WITH_EMI)
        val paymentMethod = PaymentMethod(
            PaymentMethod.Type.SAVED_CARD_WITH_EMI,
            reference,
            id,
            savedCardWithEmi,
        )
        viewModel.startPayment(PaymentRequest(158, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    /**
     * Intent and collect payments share one UPI reference; any other Upi subtype starts nothing
     * and is not logged.
     */
    private fun startUpiPayment(upiData: Upi, isV4ActionsEnabled: Boolean) {
        if (upiData is UpiIntent) {
            handlePaymentEvent(PaymentMethod.Type.UPI_INTENT)
            // Throws IllegalArgumentException when the UPI options have no "UPI" entry, before any
            // payment starts.
            val reference = getUpiReference(paymentOptions.upi)
            val amountDetails = viewModel.amountDetails
            val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.UPI_INTENT)
            val paymentMethod = PaymentMethod(
                PaymentMethod.Type.UPI_INTENT,
                reference,
                id,
                upiData,
            )
            viewModel.startPayment(PaymentRequest(155, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
        } else if (upiData is UpiCollect) {
            handlePaymentEvent(PaymentMethod.Type.UPI_COLLECT)
            val reference = getUpiReference(paymentOptions.upi)
            val amountDetails = viewModel.amountDetails
            val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.UPI_COLLECT)
            val paymentMethod =
                PaymentMethod(PaymentMethod.Type.UPI_COLLECT, reference, id, upiData, isV4ActionsEnabled)
            viewModel.startPayment(PaymentRequest(156, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
        }
    }

    private fun startWalletPayment(wallet: Wallet) {
        handlePaymentEvent(PaymentMethod.Type.WALLET)
        // The reference is looked up by the wallet's name in the wallet section.
        val reference = TypeWallet.getPaymentReference(paymentOptions.wallet, wallet.name)
        val amountDetails = viewModel.amountDetails
        val id = viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.WALLET)
        val paymentMethod = PaymentMethod(PaymentMethod.Type.WALLET, reference, id, wallet)
        viewModel.startPayment(PaymentRequest(159, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    /**
     * This mode is logged together with the app id instead of through handlePaymentEvent.
     */
    private fun startThirdPartyPaymentApp(thirdPartyPaymentApp: ThirdPartyPaymentApp) {
        val orderId = paymentOptions.orderId
        val type = PaymentMethod.Type.THIRD_PARTY_PAYMENT_APP
        val params = mapOf("appId" to thirdPartyPaymentApp.appId)
        PaymentAnalytics.logPaymentModeSelectedWithParams(orderId, type, params)
        val nativePaymentApps = paymentOptions.nativePaymentApps
        val appName = thirdPartyPaymentApp.appName
        // The reference comes from the first native app whose name equals the selected app's name
        // exactly.
        val paymentReference = nativePaymentApps.apps.find { it.name == appName }!!.paymentReference

        val amountDetails = viewModel.amountDetails
        val id =
            viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.THIRD_PARTY_PAYMENT_APP)
        val paymentMethod = PaymentMethod(
            PaymentMethod.Type.THIRD_PARTY_PAYMENT_APP,
            paymentReference,
            id,
            thirdPartyPaymentApp,
        )
        viewModel.startPayment(PaymentRequest(160, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    /**
     * Returns the reference of the first option whose package name is "UPI" in any case, e.g.
     * "upi" or "Upi"; later matches are never read.
     */
    private fun getUpiReference(typeUpi: TypeUpi): String {
        for (option in typeUpi.options) {
            if ("UPI".equals(option.packageName, ignoreCase = true)) {
                return option.paymentReference
            }
        }
        throw IllegalArgumentException("Incorrect upi configuration")
    }

    private fun startNetBankingPayment(bank: Bank) {
        handlePaymentEvent(PaymentMethod.Type.NET_BANKING)
        // The reference is looked up by bank name in the net banking options.
        val paymentReference =
            TypeNetBanking.getPaymentReference(paymentOptions.netBanking, bank.name)
        val amountDetails = viewModel.amountDetails
        val id =
            viewModel.getPaymentGatewayReferenceId(PaymentMethod.Type.NET_BANKING)
        val paymentMethod =
            PaymentMethod(PaymentMethod.Type.NET_BANKING, paymentReference, id, bank)
        viewModel.startPayment(PaymentRequest(154, paymentMethod, amountDetails, PaymentGatewayId.JUSPAY))
    }

    /**
     * Callbacks to the host; onPaymentStatus gets the fetched status and the method type name,
     * onSessionReceived the order id and session on each load.
     */
    interface Listener {
        fun onPaymentStatus(status: PaymentStatus?, paymentMethodText: String?)

        fun onPageError(throwable: Throwable?)

        fun onSessionReceived(
            paymentId: String?,
            session: PaymentSession?,
        )

        fun onLoadingChanged(isLoading: Boolean)

        fun onAnalyticsEvent(key: String?, value: String?)
    }

    companion object FACTORY {
        @JvmField
        val FRAGMENT_TAG: String = PaymentOptionsFragment::class.java.canonicalName as String

        /**
         * The transaction states that end a payment; only these make paymentEventObserver ask for
         * the final status.
         */
        private val PAYMENT_ENDED = setOf(
            PaymentTransactionStatus.SUCCESS, PaymentTransactionStatus.FAILURE,
            PaymentTransactionStatus.CANCELED, PaymentTransactionStatus.ERROR
        )

        /**
         * The transaction id reaches the view model through the injected factory; a null
         * configuration falls back to the default, and payment info shows over the options.
         */
        fun newInstance(
            paymentId: String,
            paymentConfiguration: PaymentConfiguration?,
            paymentInfo: PaymentInfoParams?,
            showAmountInfo: Boolean,
        ): PaymentOptionsFragment {
            // A null configuration or info is stored as null; onViewCreated then uses the default
            // configuration and skips the failure dialog.
            val fragment = PaymentOptionsFragment()
            val args = Bundle()
            args.putString("KEY_TXNID", paymentId)
            args.putBoolean("KEY_SHOW_AMOUNT_INFO", showAmountInfo)
            args.putSerializable("KEY_PAYMENT_CONFIGURATION", paymentConfiguration)
            args.putSerializable("KEY_PAYMENT_INFO_PARAMS", paymentInfo)
            fragment.arguments = args
            return fragment
        }
    }

    val loadingObserver = Observer<Boolean> { isLoading ->
        if (isLoading) ProgressDialogHelper.show(requireActivity())
        else ProgressDialogHelper.hide(requireActivity())
    }

    val transactionErrorObserver = Observer<String> { message ->
        showSnackbar(message)
    }

    val pageErrorObserver = Observer<String> { message ->
        showSnackbar(message)
    }

    /**
     * The message must not be null; the snackbar is drawn red with white 18sp text and padding of
     * 16dp at the sides and 8dp above and below, converted to pixels for the current screen.
     */
    private fun showSnackbar(message: String?) {
        Snackbar.make(binding.coordinatorLayout, message!!, Snackbar.LENGTH_LONG).also { snackbar ->
            val contentLayout = snackbar.view
            val sidePadding = AppUtils.dpToPx(16f, requireContext()).toInt()
            val verticalPadding = AppUtils.dpToPx(8f, requireContext()).toInt()
            contentLayout.setPadding(sidePadding, verticalPadding, sidePadding, verticalPadding)
            val textView =
                contentLayout.findViewById<TextView>(R.id.snackbar_text)
            textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
            textView.textSize = 18f
            contentLayout.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.red_error))
            snackbar.view.requestLayout()
        }.show()
    }

    /**
     * Reads paymentOptions, so every start method that calls it needs the options loaded.
     */
    private fun handlePaymentEvent(type: PaymentMethod.Type) {
        PaymentAnalytics.logPaymentModeSelected(paymentOptions.orderId, type)
    }

    /**
     * With a transaction in progress, that transaction's gateway decides how the back press is
     * handled; with none, the JUSPAY gateway is asked, and false comes back if the view model's
     * processor is not yet set.
     */
    val isPaymentProcessorReady: Boolean get() {
        val transaction = viewModel.transactionLiveData.value
        return if (transaction != null) {
            (viewModel.paymentProcessor as DefaultPaymentProcessor)
                .getGateway(transaction.request.gatewayId)
                .handleBackPressed(transaction)
        } else {
            // The processor may not have been set up yet
            val paymentProcessor = try {
                viewModel.paymentProcessor
            } catch (e: UninitializedPropertyAccessException) {
                null
            }
            if (paymentProcessor != null) {
                (paymentProcessor as DefaultPaymentProcessor).getGateway(PaymentGatewayId.JUSPAY).onBackPressed()
            } else {
                false
            }
        }
    }
}
