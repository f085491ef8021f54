/*
 * Bottom sheet that offers a UPI payment mode in place of a net-banking choice the user already
 * made. It reads the original NetBanking, the recommendation, the amount and the order id and date
 * from its arguments. It hosts two child fragments: the recommended UPI option and the original
 * bank option. Picking the bank records a rejection, dismisses the sheet and calls
 * onRecommendationRejected. Picking UPI records an acceptance, dismisses the sheet and forwards
 * the chosen Upi and guest-VPA flag through onRecommendationAccepted.
 */
package com.jalrono.payment.common.ui

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.analytics.JalronoTracker
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.models.Upi
import com.jalrono.payment.netbanking.NetBanking
import com.jalrono.payment.recommendation.NetbankingOriginalOptionFragment
import com.jalrono.payment.recommendation.RecommendedPaymentMode
import com.jalrono.payment.recommendation.ui.UpiRecommendationFragment
import com.jalrono.payment.upi.TypeUpi
import databinding.FragmentPaymentOptionRecommendationBinding
import com.jalrono.analytics.module.CleverTapModule
import java.util.Date

class RecommendationForNetBankingFragment : BottomSheetDialogFragment() {
    private lateinit var originalPaymentMethod: NetBanking
    private lateinit var recommendedPaymentMode: RecommendedPaymentMode
    private lateinit var binding: FragmentPaymentOptionRecommendationBinding

    /**
     * Set by the host before the sheet is shown. It is a plain field and is not saved in any
     * Bundle, so the host must set it again after recreation.
     */
    var listener: RecommendationListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before the dialog is built, so the bottom-sheet theme applies to the dialog
        // created in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_Dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The sheet container only exists once the dialog is shown. By then onCreateView has run
        // and binding is initialized. skipCollapsed makes a downward drag dismiss the sheet
        // instead of leaving it half-collapsed.
        dialog.setOnShowListener {
            BottomSheetBehavior.from(binding.root.parent as ViewGroup).skipCollapsed = true
        }

        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_payment_option_recommendation,
            container,
            false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each argument uses a non-null cast, so a missing key or missing arguments throws here.
        // getFloat alone falls back to 0f when its key is absent.
        originalPaymentMethod = arguments?.getSerializable(KEY_ORIGINAL_PAYMENT_METHOD) as NetBanking
        recommendedPaymentMode =
            arguments?.getSerializable(KEY_RECOMMENDED_PAYMENT_MODE) as RecommendedPaymentMode
        val paymentAmount = arguments?.getFloat(KEY_PAYMENT_AMOUNT) as Float
        val orderId = arguments?.getString(KEY_ORDER_ID) as String
        val orderDate = arguments?.getSerializable(KEY_ORDER_DATE) as Date

        // Both listeners are rebuilt on every view creation so they capture this instance. The
        // child fragments only keep them as plain fields.
        val bankSelectionListener = object :
            NetbankingOriginalOptionFragment.BankSelectionListener {
            override fun onBankSelected(bank: NetBanking) {
                // The event is tracked and the sheet dismissed before the host is notified.
                // dismissAllowingStateLoss avoids an exception if state was already saved.
                trackRecommendationRejected()
                dismissAllowingStateLoss()
                listener?.onRecommendationRejected()
            }
        }
        val upiRecommendationListener =
            object : UpiRecommendationFragment.UpiRecommendationListener {
                override fun onUpiSelected(upi: Upi, asGuestVPA: Boolean) {
                    trackRecommendationAccepted()
                    dismissAllowingStateLoss()
                    listener?.onRecommendationAccepted(upi, asGuestVPA)
                }
            }

        // On first creation both children are created and added. After recreation the child
        // FragmentManager restores them by itself, so only their listeners are reattached, found
        // by the "Original" and "Recommended" tags.
        if (savedInstanceState == null) {

            val originalPaymentMethodFragment = NetbankingOriginalOptionFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("KEY_NB", originalPaymentMethod)
                }
            }
            // The cast assumes the recommended mode is UPI and throws for any other payment mode
            // type.
            val recommendedFragment = UpiRecommendationFragment.newInstance(
                recommendedPaymentMode.paymentMode as TypeUpi,
                paymentAmount,
                recommendedPaymentMode.tags,
                orderId,
                orderDate
            )
            originalPaymentMethodFragment.listener = bankSelectionListener
            recommendedFragment.listener = upiRecommendationListener

            // commitAllowingStateLoss does not throw after onSaveInstanceState, but such a
            // transaction can be lost on restore.
            childFragmentManager.beginTransaction()
                .replace(binding.recommendedOptionContainer.id, recommendedFragment, "Recommended")
                .commitAllowingStateLoss()
            childFragmentManager.beginTransaction()
                .replace(binding.originalOptionContainer.id, originalPaymentMethodFragment, "Original")
                .commitAllowingStateLoss()
        } else {
            (childFragmentManager.findFragmentByTag("Original") as? NetbankingOriginalOptionFragment)
                ?.listener = bankSelectionListener
            (childFragmentManager.findFragmentByTag("Recommended") as? UpiRecommendationFragment)
                ?.listener = upiRecommendationListener
        }

        // Shown on every view creation, including after recreation.
        binding.payableAmount.setAmount(paymentAmount)
    }

    /**
     * The accepted and rejected events carry the same original/recommended properties and differ
     * only in the event name. The cast throws if the tracker's CleverTap module is of another
     * type.
     */
    private fun trackRecommendationAccepted() {
        val properties = HashMap<String, String>()
        properties["original"] = "NB"
        properties["recommended"] = "UPI"
        val jalronoTracker = JalronoTracker.getInstance().cleverTapModule as CleverTapModule
        jalronoTracker.trackEvent("RecommendedPaymentOption Prompt Accepted", properties)
    }

    private fun trackRecommendationRejected() {
        val properties = HashMap<String, String>()
        properties["original"] = "NB"
        properties["recommended"] = "UPI"
        val jalronoTracker = JalronoTracker.getInstance().cleverTapModule as CleverTapModule
        jalronoTracker.trackEvent("RecommendedPaymentOption Prompt Rejected", properties)
    }

    /**
     * Implemented by the host to learn the outcome. Exactly one of these is called per user
     * choice, after the sheet is dismissed.
     */
    interface RecommendationListener {
        fun onRecommendationAccepted(upi: Upi, asGuestVPA: Boolean)
        fun onRecommendationRejected()
    }

    /**
     * Argument keys read in onViewCreated; whoever creates the fragment must fill all five.
     */
    companion object {
        private const val KEY_ORIGINAL_PAYMENT_METHOD = "KEY_ORIGINAL_PAYMENT_METHOD"
        private const val KEY_RECOMMENDED_PAYMENT_MODE = "KEY_RECOMMENDED_PAYMENT_MODE"
        private const val KEY_PAYMENT_AMOUNT = "KEY_PAYMENT_AMOUNT"
        private const val KEY_ORDER_ID = "KEY_ORDER_ID"
        private const val KEY_ORDER_DATE = "KEY_ORDER_DATE"
    }
}
