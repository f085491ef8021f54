/*
 * Shows a bottom sheet that lets the user keep their chosen payment method or switch to a
 * recommended one, and records which choice was made. newInstance packs both methods and the
 * amount into the arguments. onViewCreated reads them back, puts one selection child fragment in
 * each of two containers, and gives both the same listener. A selection either runs the host's
 * keep-original action or opens the chosen method through PaymentOptionsActivity, logs an
 * analytics event and dismisses the sheet. The show listener logs a third event, and it reads
 * fields that are set in onViewCreated.
 */
package com.jalrono.payment.common.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.common.analytics.clevertap.CleverTapModule
import app.common.payment.PaymentOptionCallbacks
import app.common.payment.factory.PaymentMethodFragmentFactory
import app.common.payment.factory.RecommendedPaymentFragmentFactory
import app.common.payment.selection.PaymentOptionSelectionView
import app.common.payment.selection.listener.PaymentModeCallback
import app.common.payment.selection.listener.PaymentOptionSelectionListener
import app.common.paymentlib.databinding.PaymentInfoView
import app.common.paymentlib.databinding.PaymentOptionRecommendationBinding
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.analytics.JalronoTracker
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.PaymentOptionsActivity
import com.jalrono.payment.models.PaymentMethod
import com.jalrono.payment.recommendation.RecommendedPaymentMode
import com.jalrono.train.ixitrain.trainstatus.utils.TrainStatusSharedPrefsHelper
import javax.inject.Inject

class PaymentModeRecommendationFragment : BottomSheetDialogFragment() {

    /**
     * Set by the host before a selection is made. It must also implement PaymentOptionCallbacks,
     * because the listener casts it. If it is null, a selection only logs the event and dismisses
     * the sheet.
     */
    var callback: PaymentModeCallback? = null
    @Inject
    lateinit var originalPaymentMethodFragmentFactory: PaymentMethodFragmentFactory
    @Inject
    lateinit var recommendedPaymentMethodFragmentFactory: RecommendedPaymentFragmentFactory

    private lateinit var originalPaymentMethod: PaymentMethod
    private lateinit var recommendedPaymentMode: RecommendedPaymentMode
    private lateinit var binding: PaymentOptionRecommendationBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injects the fragment factories
        TrainStatusSharedPrefsHelper.inject(this)
        super.onCreate(savedInstanceState)
        // The style has to be set here in onCreate, because the dialog that uses it is built
        // later, in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        super.onCreateDialog(savedInstanceState).apply {
            // trackPromptShown reads the lateinit fields set in onViewCreated, so the dialog must
            // not be shown before the view is created.
            setOnShowListener { trackPromptShown() }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment returns the root and the framework attaches
        // it.
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_payment_option_recommendation, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both casts throw if the argument is missing, so the sheet must be built through
        // newInstance.
        originalPaymentMethod = arguments?.getSerializable(KEY_ORIGINAL_PAYMENT_METHOD) as PaymentMethod
        recommendedPaymentMode = arguments?.getSerializable(KEY_RECOMMENDED_PAYMENT_MODE) as RecommendedPaymentMode
        // If the key is absent, Bundle.getFloat returns 0f and the sheet shows an amount of zero.
        val amount: Float = arguments?.getFloat(KEY_PAYMENT_AMOUNT) as Float

        // Child fragments are added only on first creation. After recreation the child fragment
        // manager restores the children itself, they are found by tag, and the selection
        // listeners are attached to them again.
        run {
            val originalPaymentMethodFragment: Fragment =
                originalPaymentMethodFragmentFactory.createFragment(originalPaymentMethod)

            val recommendedPaymentModeFragment: Fragment =
                recommendedPaymentMethodFragmentFactory.createRecommendedFragment(recommendedPaymentMode, amount)
            val fragmentManager: FragmentManager = childFragmentManager

            val originalFlContainerId: Int = binding.flOriginal.id

            // The tag lookup reuses a child that is already attached, and adds the new one only
            // when none is found. Either way the result is cast to PaymentOptionSelectionView, so
            // the factory's fragment must implement that interface.
            val originalPaymentMethodView: PaymentOptionSelectionView =
                (fragmentManager.findFragmentByTag(ORIGINAL_PAYMENT_METHOD_TAG)
                    ?: run {
                        fragmentManager.beginTransaction()
                            .add(
                                originalFlContainerId,
                                originalPaymentMethodFragment,
                                ORIGINAL_PAYMENT_METHOD_TAG
                            )
                            .commitAllowingStateLoss()
                        originalPaymentMethodFragment
                    }) as PaymentOptionSelectionView

            val recommendedFlContainerId: Int = binding.flRecommended.id

            val recommendedPaymentModeView: PaymentOptionSelectionView =
                (fragmentManager.findFragmentByTag(RECOMMENDED_PAYMENT_METHOD_TAG)
                    ?: run {
                        fragmentManager.beginTransaction()
                            .add(
                                recommendedFlContainerId,
                                recommendedPaymentModeFragment,
                                RECOMMENDED_PAYMENT_METHOD_TAG
                            )
                            .commitAllowingStateLoss()
                        recommendedPaymentModeFragment
                    }) as PaymentOptionSelectionView

            // Both views share this one listener, so the branch depends only on the selected
            // method's type and not on which view sent it.
            val paymentOptionSelectionListener = object : PaymentOptionSelectionListener {
                override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
                    // The check compares types, not the objects themselves. For example, if the
                    // recommended view emits a method whose type equals the original's, the
                    // keep-original path runs and a rejection is logged.
                    if (paymentMethod.type == originalPaymentMethod.type) {
                        callback?.run {
                            (this as PaymentOptionCallbacks).let {
                                it.onKeepOriginal.run()
                            }
                        }
                        trackPromptRejected()
                    } else {
                        callback?.run {
                            (this as PaymentOptionCallbacks).let {
                                val activity = it.activity
                                // The callback's activity is passed on, so the switch to the
                                // selected method happens in the host's screen.
                                PaymentOptionsActivity.selectPaymentMethod(
                                    activity,
                                    paymentMethod
                                )
                            }
                        }
                        trackPromptAccepted()
                    }
                    // The sheet dismisses after both branches. Allowing state loss lets this run
                    // even after the host has saved its state.
                    dismissAllowingStateLoss()
                }
            }

            originalPaymentMethodView.setSelectionListener(paymentOptionSelectionListener)
            recommendedPaymentModeView.setSelectionListener(paymentOptionSelectionListener)
        }

        binding.paymentInfo.setAmount(amount)
    }

    /**
     * Logs the accepted event with the original method's type name and the recommended type. It is
     * sent through the tracker's CleverTapModule, and the cast throws if the tracker holds any
     * other module type.
     */
    private fun trackPromptAccepted() {
        val props: MutableMap<String, String> = HashMap()
        props["original"] = originalPaymentMethod.type.name
        props["recommended"] = recommendedPaymentMode.paymentMethodType
        val jalronoTracker: JalronoTracker = JalronoTracker.getInstance()
        (jalronoTracker.cleverTapModule as CleverTapModule).trackEvent("RecommendedPaymentOption Prompt Accepted", props)
    }

    /**
     * Sends the same two properties as the accepted event but under the rejected name. It is
     * called when the user keeps the original method.
     */
    private fun trackPromptRejected() {
        val props: MutableMap<String, String> = HashMap()
        props["original"] = originalPaymentMethod.type.name
        props["recommended"] = recommendedPaymentMode.paymentMethodType
        val jalronoTracker: JalronoTracker = JalronoTracker.getInstance()
        (jalronoTracker.cleverTapModule as CleverTapModule).trackEvent("RecommendedPaymentOption Prompt Rejected", props)
    }

    /**
     * Fired from the dialog's show listener. The property map it builds matches the other two
     * events, so all three can be compared by the same keys.
     */
    private fun trackPromptShown() {
        val props: MutableMap<String, String> = HashMap()
        props["original"] = originalPaymentMethod.type.name
        props["recommended"] = recommendedPaymentMode.paymentMethodType
        val jalronoTracker: JalronoTracker = JalronoTracker.getInstance()
        (jalronoTracker.cleverTapModule as CleverTapModule).trackEvent("RecommendedPaymentOption Prompt Shown", props)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object PaymentModeRecommendationCompanion {
        /**
         * These argument keys are shared by newInstance and onViewCreated, so a change must be
         * made in both places.
         */
        private const val KEY_ORIGINAL_PAYMENT_METHOD = "KEY_ORIGINAL_PAYMENT_METHOD"
        private const val KEY_RECOMMENDED_PAYMENT_MODE = "KEY_RECOMMENDED_PAYMENT_MODE"
        private const val KEY_PAYMENT_AMOUNT = "KEY_PAYMENT_AMOUNT"
        /**
         * The tags let onViewCreated find children that the child fragment manager has already
         * restored.
         */
        private const val ORIGINAL_PAYMENT_METHOD_TAG = "ORIGINAL_PAYMENT_METHOD_TAG"
        private const val RECOMMENDED_PAYMENT_METHOD_TAG = "RECOMMENDED_PAYMENT_METHOD_TAG"

        /**
         * This is the class's simple name, usable as a tag when the host shows the sheet.
         */
        val TAG =
            PaymentModeRecommendationFragment::class.java.simpleName

        fun newInstance(
            originalPaymentMethod: PaymentMethod,
            recommendedPaymentMode: RecommendedPaymentMode,
            amount: Float
        ) =
            PaymentModeRecommendationFragment().apply {
                // Values are kept in the arguments bundle rather than in fields, so they are still
                // available when the system recreates the fragment.
                arguments = Bundle().apply {
                    putSerializable(
                        KEY_ORIGINAL_PAYMENT_METHOD,
                        originalPaymentMethod
                    )
                    putSerializable(
                        KEY_RECOMMENDED_PAYMENT_MODE,
                        recommendedPaymentMode
                    )
                    putFloat(
                        KEY_PAYMENT_AMOUNT,
                        amount
                    )
                }
            }
    }
}
