/*
 * Shows one net banking option: the layout is inflated through data binding, bound to a NetBanking
 * taken from the fragment arguments, and a tap on it reports that bank to the listener.
 */
package com.jalrono.payment.recommendation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.netbanking.NetBanking
import databinding.FragmentOriginalPaymentOptionBinding

class NetbankingOriginalOptionFragment : BaseFragment() {
    private lateinit var binding: FragmentOriginalPaymentOptionBinding
    /**
     * Set by the host; while it is null, taps are ignored.
     */
    var listener: BankSelectionListener? = null

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_original_payment_option, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The arguments must hold a NetBanking under "KEY_NB"; if the value is missing or of
        // another type, the cast throws.
        val bankOptionsModel = arguments?.getSerializable("KEY_NB") as NetBanking
        binding.setNetBanking(bankOptionsModel)
        binding.root.setOnClickListener {
            listener?.onBankSelected(bankOptionsModel)
        }
    }

    interface BankSelectionListener {
        fun onBankSelected(bank: NetBanking)
    }
}
