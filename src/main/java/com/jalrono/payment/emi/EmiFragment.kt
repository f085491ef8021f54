/*
 * Shows the EMI payment option for an order. It loads the banks that support EMI for the amount
 * and order id through EmiViewModel and switches between loading, bank list and error views as the
 * state changes. It summarizes up to three bank codes and shows a no-cost EMI note when any term
 * has zero interest. Tapping the error view retries the load, and the credit card button hands
 * control to paymentListener as a credit card payment. onCreate must inject and read arguments
 * before onViewCreated subscribes and fetches, because the fetch uses paymentAmount and orderId.
 */
package com.jalrono.payment.emi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.emi.data.EmiBank
import com.jalrono.payment.emi.lifecycle.EmiViewModel
import com.jalrono.payment.models.Payment
import com.jalrono.payment.models.PaymentDataModel
import databinding.FragmentEmiBinding
import payment.PaymentListener
import unnamed.Injector
import views.ViewUtils
import id.PaymentsViewModelFactory
import javax.inject.Inject

class EmiFragment : BaseFragment() {
    var paymentListener: PaymentListener? = null
    private lateinit var binding: FragmentEmiBinding
    private lateinit var emiViewModel: EmiViewModel

    @Inject
    lateinit var viewmodelFactory: PaymentsViewModelFactory
    var paymentAmount = 0f
    lateinit var orderId: String
    var emiType: TypeEmi? = null
    /**
     * Only a result with request code 700, RESULT_OK and non-null data is forwarded. Anything else
     * is ignored, and nothing happens if paymentListener is null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hand the returned EMI data over to the payment listener
        if (requestCode == 700 && resultCode == Activity.RESULT_OK && data != null) {
            // The cast throws if the result lacks KEY_EMI_DATA; false is passed as the second
            // argument.
            paymentListener?.onPaymentDataSelected(
                data.getSerializableExtra("KEY_EMI_DATA") as PaymentDataModel,
                false
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        emiViewModel = ViewModelProviders.of(this, viewmodelFactory).get(
            EmiViewModel::class.java
        )
        // Arguments are a precondition: orderId is only assigned here and is needed by
        // fetchSupportedBanks, and paymentAmount otherwise stays 0f.
        if (arguments != null) {
            emiType =
                requireArguments().getSerializable("KEY_EMI_INFO") as TypeEmi
            orderId = requireArguments().getString("KEY_ORDER_ID") as String
            paymentAmount = requireArguments().getFloat("KEY_PAYMENT_AMOUNT")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_emi, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observation is tied to viewLifecycleOwner, so updates stop when the view is destroyed
        // and resume for a new view.
        subscribeSupportedBanks()
        fetchSupportedBanks()
        // The EMI type is read again from the arguments; the cast throws if it is missing.
        val emiType = arguments?.getSerializable("KEY_EMI_INFO") as TypeEmi
        binding.setEmi(emiType)
        binding.creditCardButton.setOnClickListener {
            // The !! throws if no paymentListener is set when the button is tapped.
            paymentListener!!.onPaymentModeSelected(
                Payment.Mode.CREDIT_CARD,
                paymentAmount,
                orderId
            )
        }
        // Tapping the error view re-requests the banks, and the observer then drives the views
        // from the new states.
        binding.errorView.setOnClickListener { fetchSupportedBanks() }
    }

    private fun subscribeSupportedBanks() {
        // Each state shows exactly one of the loading view, the bank container or the error view
        // and hides the other two. Only success binds the bank data.
        emiViewModel.banks.observe(viewLifecycleOwner, Observer { state ->
            state.on(
                loading = {
                    ViewUtils.showView(arrayOf<View>(binding.loadingView), View.VISIBLE)
                    ViewUtils.hideView(arrayOf<View>(binding.banksContainer, binding.errorView))
                },
                success = { banks ->
                    ViewUtils.showView(arrayOf<View>(binding.banksContainer), View.VISIBLE)
                    ViewUtils.hideView(arrayOf<View>(binding.loadingView, binding.errorView))
                    bindSupportedBanks(banks)
                },
                failure = { _, _ ->
                    ViewUtils.showView(arrayOf<View>(binding.errorView), View.VISIBLE)
                    ViewUtils.hideView(arrayOf<View>(binding.banksContainer, binding.loadingView))
                }
            )
        })
    }

    /**
     * At most three bank codes are listed, and the string chosen says whether more exist. For
     * example, codes A, B, C and D give the "other banks" text with "A, B, C", while A and B give
     * the plain text with "A, B".
     */
    private fun bindSupportedBanks(banks: List<EmiBank>) {
        val combinedBanks = if (banks.size > 3) {
            getString(
                R.string.other_bank_debit_and_credit_cards,
                banks.take(3).joinToString(", ") { it.bankCode })
        } else {
            getString(
                R.string.bank_debit_and_credit_cards,
                banks.take(3).joinToString(", ") { it.bankCode })
        }
        binding.supportedBanksText.text = combinedBanks
        // No cost EMI means at least one term without interest
        val noCostEmiAvailable = banks.any { bank -> bank.terms.any { it.interestRate.toDouble() == 0.0 } }
        if (noCostEmiAvailable) {
            ViewUtils.showView(arrayOf<View>(binding.noCostEmiText), View.VISIBLE)
            binding.noCostEmiText.text = getString(R.string.no_cost_emi)
        } else {
            ViewUtils.hideView(arrayOf<View>(binding.noCostEmiText))
        }
    }

    private fun fetchSupportedBanks() {
        // Uses the amount and order id taken from the arguments in onCreate.
        emiViewModel.requestSupportedBanks(paymentAmount, orderId)
    }

    companion object {
        @JvmField
        val TAG = EmiFragment::class.java.canonicalName
    }
}
