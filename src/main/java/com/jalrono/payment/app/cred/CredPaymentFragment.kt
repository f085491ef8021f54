/*
 * Shows the pay-with-cred screen. onCreate reads the cred object and mobile number from the
 * arguments and fetches a PaymentsViewModel scoped to the parent fragment, so fragments under the
 * same parent share that instance. onViewCreated asks the view model whether the first cred
 * option's payment reference is eligible and observes the answer. The button passes a Cred built
 * from the mobile number to the listener.
 */
package com.jalrono.payment.app.cred

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import databinding.FragmentCredPaymentBinding
import com.jalrono.lib.components.fragment.BaseFragment
import id.PaymentsViewModelFactory as ViewModelFactory
import com.jalrono.payment.async.PaymentsViewModel
import com.jalrono.payment.common.observer.CredPaymentFragmentCanProceedObserver
import com.jalrono.payment.flow.listener.CredPaymentEventListener
import com.jalrono.payment.models.Cred
import unnamed.Injector

class CredPaymentFragment : BaseFragment() {

    /**
     * This is lateinit, so reading it before it is assigned throws; the view model lookup in
     * onCreate reads it right after Injector.inject(this).
     */
    lateinit var viewModelFactory: ViewModelFactory

    lateinit var viewmodel: PaymentsViewModel

    lateinit var binding: FragmentCredPaymentBinding

    lateinit var cred: TypeCred

    lateinit var mobile: String

    var listener: CredPaymentEventListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        Injector.inject(this)
        super.onCreate(savedInstanceState)
        // Both arguments are required: if the arguments bundle or either key is missing, the cast
        // to a non-null type throws.
        cred = arguments?.getSerializable(KEY_CRED) as TypeCred
        mobile = arguments?.getString(KEY_MOBILE) as String
        // requireParentFragment throws unless this fragment is nested in another fragment.
        viewmodel =
            ViewModelProviders.of(requireParentFragment(), viewModelFactory)
                .get(PaymentsViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentCredPaymentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the first option is checked, so an empty option list fails here.
        val paymentOption = cred.credOptions[0]

        val paymentMethodDetails = paymentOption.paymentReference

        // The eligibility result is delivered through canProceedResult
        val canProceedResult = viewmodel.checkPaymentEligibility(paymentMethodDetails)
        // The view is the lifecycle owner, so results stop arriving once the view is
        // destroyed.
        canProceedResult.observe(viewLifecycleOwner, CredPaymentFragmentCanProceedObserver(this))

        // With no listener set, a click does nothing.
        binding.btnPayWithCred.setOnClickListener {
            listener?.onCredPaymentSelected(Cred(mobile))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = CredPaymentFragment::class.java.name

        @JvmField
        val canonicalName: String = CredPaymentFragment::class.java.canonicalName as String

        private const val KEY_CRED = "KEY_CRED"
        private const val KEY_MOBILE = "KEY_MOBILE"
    }
}
