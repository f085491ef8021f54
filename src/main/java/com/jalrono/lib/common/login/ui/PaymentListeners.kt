package com.jalrono.lib.common.login.ui

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.card.Card
import com.jalrono.payment.card.CardFragment
import com.jalrono.payment.common.DateValidator
import com.jalrono.payment.emi.ui.EmiOptionsFragment
import com.jalrono.payment.models.Bank
import com.jalrono.payment.models.EmiData
import com.jalrono.payment.models.NewCard
import com.jalrono.payment.models.UpiCollect
import com.jalrono.payment.netbanking.NetBanking
import com.jalrono.payment.netbanking.NetBankingFragment
import com.jalrono.payment.netbanking.SearchNetBankingFragment
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import com.jalrono.payment.recommendation.ui.UpiWebCollectFragment
import com.jalrono.payment.upi.UpiFragment
import databinding.RowSavedCardPaymentBinding
import upiapps.UpiAppItem
import validation.CvvValidator

// The payment screens' click handlers and observers. Each takes the screen it works on and the
// index its call gives it.

/** A saved card's header: shows that card's CVV and pay button, folding the others. */
class BindingClickListener(
    private val fragment: CardFragment,
    private val rowBinding: RowSavedCardPaymentBinding,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.resetCardHeader()
        fragment.collapseSavedCards()
        rowBinding.expandedView.visibility = View.VISIBLE
        rowBinding.collapsedView.visibility = View.GONE
    }
}

/** The new card's header: opens or folds the card form. */
class FragmentClickListener(private val fragment: CardFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = fragment.binding
        val open = binding.newCardForm.visibility != View.VISIBLE
        fragment.collapseSavedCards()
        binding.newCardForm.visibility = if (open) View.VISIBLE else View.GONE
        binding.newCardArrow.rotation = if (open) 180f else 0f
    }
}

/** Pay with a new card: its number, expiry (MM/YY) and CVV must be valid. */
class FragmentActionListener(private val fragment: CardFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val binding = fragment.binding
        val number = binding.cardNumberInput.text.toString().replace(" ", "")
        val brand = Card.CardBrand.forCardNumber(number)
        val expiry = binding.expiryDateInput.text.toString()
        val cvv = binding.cvvInput.text.toString()
        when {
            !brand.isWithinSizeLimits(number) || !brand.isValidCardNumber(number) ->
                binding.cardNumberInput.error = fragment.getString(R.string.pmt_valid_card_number)
            expiry.length != 5 || !DateValidator.isValid(expiry.substring(0, 2), expiry.substring(3, 5)) ->
                binding.expiryDateLayout.error = fragment.getString(R.string.pmt_valid_card_exp_date)
            !CvvValidator.isValid(cvv) ->
                Toast.makeText(fragment.activity, R.string.pmt_valid_card_cvv, Toast.LENGTH_SHORT).show()
            else -> fragment.listener?.onPaymentModeSelected(
                NewCard(number, expiry.substring(3, 5), expiry.substring(0, 2), cvv, number.substring(0, 6)), false
            )
        }
    }
}

/** A bank of the net banking row: pays by net banking with it. */
class ItemClickListener(private val adapter: NetBankingFragment.OptionsAdapter, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = FragmentManager.findFragment<NetBankingFragment>(view)
        payWith(fragment, view.tag as NetBanking)
    }
}

/** "All banks": opens the bank search over the options. */
class ViewClickListener(private val fragment: NetBankingFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val search = SearchNetBankingFragment()
        search.arguments = fragment.requireArguments()
        val transaction = fragment.childFragmentManager.beginTransaction().addToBackStack(SearchNetBankingFragment.TAG)
        search.show(transaction, SearchNetBankingFragment.TAG)
    }
}

/** A bank of the search's other banks. */
class RowClickListener(private val fragment: SearchNetBankingFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) = searchPick(fragment, view)
}

/** A bank the search found. */
class ResultClickListener(private val fragment: SearchNetBankingFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) = searchPick(fragment, view)
}

/** A bank picked in the search: the search closes and the net banking section pays with it. */
internal fun searchPick(fragment: SearchNetBankingFragment, view: View) {
    fragment.closeSearch()
    payWith(fragment.requireParentFragment() as NetBankingFragment, view.tag as NetBanking)
}

private fun payWith(fragment: NetBankingFragment, bank: NetBanking) {
    fragment.paymentHelper?.onPaymentModeSelected(Bank(bank.name, bank.paymentMethod), false)
}

/** The UPI apps on the phone that the options allow, listed for paying by intent. */
class UpiAppsObserver(private val fragment: UpiFragment, private val index: Int) : Observer<List<UpiAppItem>> {
    override fun onChanged(apps: List<UpiAppItem>) {
        fragment.binding.headerView.visibility = if (apps.isEmpty()) View.GONE else View.VISIBLE
        fragment.binding.optionsRecyclerView.adapter = UpiFragment.UpiOptionsAdapter(apps, fragment.intentListener)
    }
}

/** Pays with the UPI id checked in the UPI sheet, by a collect request. */
class ClickListener(private val fragment: UpiOptionsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val vpa = fragment.binding.layout.upiInput.text.toString().trim()
        fragment.listener?.onUpiSelected(UpiCollect(vpa, fragment.buildTitle()), false)
        fragment.dismiss()
    }
}

class CloseClickListener(private val fragment: UpiOptionsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) = fragment.dismiss()
}

/** Closes a sheet: a dialog, or a dialog fragment. */
class DismissClickListener(private val owner: Any, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (owner) {
            is Dialog -> owner.dismiss()
            is DialogFragment -> owner.dismiss()
        }
    }
}

/** Checks the UPI id typed in the collect sheet. */
class VerifyClickListener(private val fragment: UpiWebCollectFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) =
        fragment.upiViewModel.loadUpiInfo(fragment.binding.options.upiIdInput.text.toString().trim())
}

/** The keyboard's done key checks the UPI id, when it looks like one. */
class ImeActionListener(private val fragment: UpiWebCollectFragment, private val index: Int) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        val verify = fragment.binding.options.verifyButton
        if (verify.isEnabled) verify.performClick()
        return verify.isEnabled
    }
}

/** Clears the UPI id, to type another. */
class ResendClickListener(private val fragment: UpiWebCollectFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) = fragment.binding.options.upiIdInput.setText("")
}

/** Pays with the EMI choice made. */
class SubmitClickListener(private val fragment: EmiOptionsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.emiDataLiveData.value?.let { fragment.callback?.onEmiDataLoaded(it) }
    }
}

/** The EMI choice: the pay button works once there is one. */
class EmiDataObserver(private val fragment: EmiOptionsFragment) : Observer<EmiData?> {
    override fun onChanged(emiData: EmiData?) {
        fragment.binding.submitButton.isEnabled = emiData != null
    }
}
