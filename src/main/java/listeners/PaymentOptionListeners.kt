package listeners

import android.app.Dialog
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalrono.payment.emi.data.EmiTerm
import com.jalrono.payment.emi.ui.CardEmiExpandableLayout
import com.jalrono.payment.emi.ui.CardEmiTermsSelectionLayout
import com.jalrono.payment.models.Upi
import com.jalrono.payment.paylater.LazyPayFragment
import com.jalrono.payment.paylater.PayLaterContainerFragment
import com.jalrono.payment.paylater.PaymentEvents
import com.jalrono.payment.paylater.simpl.SimplFragment
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import com.jalrono.payment.recommendation.ui.UpiRecommendationFragment
import com.jalrono.payment.recommendation.ui.UpiWebCollectFragment
import com.jalrono.payment.netbanking.SearchNetBankingFragment
import com.jalrono.payment.upi.TypeUpi
import com.jalrono.payment.view.PaymentOptionsFragment
import expandable.ExpandableHelper
import java.util.Date

// Listeners of the payment options' sections and sheets.

/** A sheet opens at its full height. */
class BottomSheetShowListener(private val dialog: Dialog) : DialogInterface.OnShowListener {
    override fun onShow(d: DialogInterface) {
        dialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)?.let {
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}

/** The verified mark of the collect sheet: clears the id, to type another. */
class ClearClickListener(private val fragment: UpiWebCollectFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) = fragment.binding.options.upiIdInput.setText("")
}

/** A popular bank of the bank search. */
class PopularBankClickListener(private val fragment: SearchNetBankingFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) = com.jalrono.lib.common.login.ui.searchPick(fragment, view)
}

/** The recommended UPI: the UPI sheet opens, and the app or id chosen there is handed back. */
class UpiClickListener(
    private val fragment: UpiRecommendationFragment,
    private val upi: TypeUpi,
    private val amount: Float,
    private val orderId: String,
    private val orderDate: Date
) : View.OnClickListener {
    override fun onClick(view: View) {
        val sheet = UpiOptionsFragment()
        sheet.arguments = bundleOf("KEY_UPI" to upi, "KEY_AMOUNT" to amount, "KEY_ORDER_ID" to orderId, "KEY_ORDER_DATE" to orderDate)
        sheet.listener = object : UpiOptionsFragment.UpiSelectionListener {
            override fun onUpiSelected(upi: Upi, isIntent: Boolean) {
                fragment.listener?.onUpiSelected(upi, !isIntent)
            }
        }
        sheet.show(fragment.childFragmentManager, UpiOptionsFragment.TAG)
    }
}

/** A plan of a card's EMI plans was checked: the others are unchecked and the plan reported. */
open class TermCheckedListener(
    private val button: CompoundButton,
    private val layout: CardEmiTermsSelectionLayout,
    private val term: EmiTerm?
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(view: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            layout.selectedButton = button
            layout.uncheckOtherTerms()
            layout.callback?.onTermSelected(term)
        } else if (layout.selectedButton === button) {
            layout.selectedButton = null
            layout.callback?.onSelectionCleared()
        }
    }
}

class NoCostTermListener(button: CompoundButton, layout: CardEmiTermsSelectionLayout, term: EmiTerm) :
    TermCheckedListener(button, layout, term)

class InterestTermListener(button: CompoundButton, layout: CardEmiTermsSelectionLayout, term: EmiTerm) :
    TermCheckedListener(button, layout, term)

/** The full payment choice: no plan. */
class FullPaymentListener(button: CompoundButton, layout: CardEmiTermsSelectionLayout) :
    TermCheckedListener(button, layout, null)

/** A saved card's plans report to the listener the EMI screen gave the card. */
internal class SelectionCallback(private val layout: CardEmiExpandableLayout) :
    CardEmiTermsSelectionLayout.TermsSelectionListener {
    override fun onTermSelected(whyPayEmiOptions: EmiTerm?) {
        layout.emiTermsSelectionListener?.onTermSelected(whyPayEmiOptions)
    }

    override fun onDisclaimerClicked(text: String) {
        layout.emiTermsSelectionListener?.onDisclaimerClicked(text)
    }

    override fun onSelectionCleared() {
        layout.emiTermsSelectionListener?.onSelectionCleared()
    }
}

/** A saved card's details open or fold. */
internal class ExpandableCallback(private val layout: CardEmiExpandableLayout) : ExpandableHelper.Callback {
    override fun onExpanded() {
        layout.listener?.onExpanded()
    }

    override fun onCollapsed() {
        layout.listener?.onCollapsed()
    }
}

/** A new CVV for a saved card: its plan is chosen again, with that CVV. */
internal class CvvWatcher(private val layout: CardEmiExpandableLayout) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        if (layout.emiTermsSelectionLayout.selectedButton != null) {
            layout.emiTermsSelectionLayout.clearSelection()
            layout.emiTermsSelectionListener?.onSelectionCleared()
        }
    }
}

/** The LazyPay section's steps, for the payment options' events. */
class LazyPayListener(private val container: PayLaterContainerFragment) : LazyPayFragment.LazyPayCallback {
    override fun onPaymentStarted() = report(PaymentEvents.PAYMENT_BACKEND_START, "LazyPay")

    override fun onPaymentCancelled() = report(PaymentEvents.PAYMENT_CANCELLED, "LazyPay")

    override fun onPaymentFailed() = report(PaymentEvents.PAYMENT_JUSPAY_RESULT, "LazyPay failed")

    private fun report(event: PaymentEvents, label: String) {
        (container.parentFragment as? PaymentOptionsFragment)?.sendAnalyticsEvent(event.name, label)
    }
}

/** The Simpl section's results, for the payment options' events. */
class SimplListener(private val container: PayLaterContainerFragment) : SimplFragment.PaymentResultListener {
    override fun onSuccess() = report("Simpl paid")

    override fun onFailure() = report("Simpl failed")

    override fun onResult() = report("Simpl result")

    private fun report(label: String) {
        (container.parentFragment as? PaymentOptionsFragment)
            ?.sendAnalyticsEvent(PaymentEvents.PAYMENT_JUSPAY_RESULT.name, label)
    }
}
