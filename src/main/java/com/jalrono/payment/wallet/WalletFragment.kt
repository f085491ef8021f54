package com.jalrono.payment.wallet

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.payment.models.Wallet
import databinding.FragmentOptionWalletBinding
import databinding.RowWalletBinding
import launcher.PaymentLauncher

/** The pane's wallet section: the transaction's wallets by name; a tap pays with that wallet. */
class WalletFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String = WalletFragment::class.java.canonicalName as String
    }

    var listener: PaymentLauncher? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding: FragmentOptionWalletBinding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_option_wallet, container, false)
        val typeWallet = requireArguments().getSerializable("KEY_WALLET_DATA") as TypeWallet
        for (option in typeWallet.options) {
            val row: RowWalletBinding = DataBindingUtil.inflate(inflater, R.layout.row_wallet, binding.root as ViewGroup, true)
            row.nameText.text = option.name
            row.logoView.visibility = View.GONE
            row.actionView.visibility = View.GONE
            row.root.setOnClickListener {
                listener?.onPaymentModeSelected(
                    Wallet(null, option.name, option.paymentMethod, false, false, null, null, null), false
                )
            }
        }
        return binding.root
    }
}
