package zd

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.card.Card
import com.jalrono.payment.card.SavedCard
import com.jalrono.payment.common.DateValidator
import com.jalrono.payment.emi.data.EmiBank
import com.jalrono.payment.emi.data.EmiTerm
import com.jalrono.payment.emi.ui.CardEmiExpandableLayout
import com.jalrono.payment.emi.ui.CardEmiTermsSelectionLayout
import com.jalrono.payment.emi.ui.EmiOptionsFragment
import com.jalrono.payment.emi.ui.EmiOptionsFragment.Companion.clearOtherSelections
import com.jalrono.payment.emi.ui.EmiOptionsFragment.Companion.showEmiDisclaimer
import com.jalrono.payment.emi.ui.EmiOptionsFragment.Companion.submitCardBin
import com.jalrono.payment.models.NewCard
import com.jalrono.payment.models.NewCardWithEmi
import com.jalrono.payment.models.NewCardWithNoEmi
import com.jalrono.payment.models.SavedCardWithEmi
import com.jalrono.payment.models.SavedCardWithNoEmi
import hd.EmiSectionHelper
import resource.Resource
import validation.CvvValidator
import com.jalrono.payment.models.SavedCard as CardToPay

// The EMI plans screen's listeners: choosing a plan for a saved card or for a card typed in makes
// the EMI choice that the pay button sends.

/** A plan of a saved card: with its CVV, the card pays in that plan (or in full, without one). */
internal class EmiTermsSelectionListener(
    private val cardEmiExpandableLayout: CardEmiExpandableLayout,
    private val emiOptionsFragment: EmiOptionsFragment,
    private val termsSelectionLayout: CardEmiTermsSelectionLayout,
    private val savedCard: SavedCard
) : CardEmiTermsSelectionLayout.TermsSelectionListener {

    override fun onTermSelected(whyPayEmiOptions: EmiTerm?) {
        emiOptionsFragment.clearOtherSelections(termsSelectionLayout)
        val cvv = cardEmiExpandableLayout.cvv
        if (!CvvValidator.isValid(cvv)) {
            Toast.makeText(emiOptionsFragment.context, R.string.pmt_valid_card_cvv, Toast.LENGTH_SHORT).show()
            termsSelectionLayout.clearSelection()
            emiOptionsFragment.emiDataLiveData.value = null
            return
        }
        val card = CardToPay(savedCard.cardIsin, savedCard.cardToken, savedCard.cardBrand, cvv)
        emiOptionsFragment.emiDataLiveData.value = if (whyPayEmiOptions == null) {
            SavedCardWithNoEmi(card)
        } else {
            SavedCardWithEmi(card, whyPayEmiOptions, savedCard.emiOption!!.getBankCode())
        }
    }

    override fun onDisclaimerClicked(text: String) = emiOptionsFragment.showEmiDisclaimer(text)

    override fun onSelectionCleared() {
        emiOptionsFragment.emiDataLiveData.value = null
    }
}

/** A plan for the card typed in: a valid card pays in that plan (or in full, without one). */
class TermsCallback(
    private val emiOptionsFragment: EmiOptionsFragment,
    private val termsSelectionLayout: CardEmiTermsSelectionLayout
) : CardEmiTermsSelectionLayout.TermsSelectionListener {

    override fun onTermSelected(whyPayEmiOptions: EmiTerm?) {
        emiOptionsFragment.clearOtherSelections(termsSelectionLayout)
        val section = emiOptionsFragment.binding.content.cardSection
        val number = section.cardNumberInput.text.toString().replace(" ", "")
        val expiry = section.expiryInput.text.toString()
        val cvv = section.cvvInput.text.toString()
        val brand = Card.CardBrand.forCardNumber(number)
        val error = when {
            !brand.isWithinSizeLimits(number) || !brand.isValidCardNumber(number) -> R.string.pmt_valid_card_number
            expiry.length != 5 || !DateValidator.isValid(expiry.substring(0, 2), expiry.substring(3, 5)) ->
                R.string.pmt_valid_card_exp_date
            !CvvValidator.isValid(cvv) -> R.string.pmt_valid_card_cvv
            else -> 0
        }
        if (error != 0) {
            Toast.makeText(emiOptionsFragment.context, error, Toast.LENGTH_SHORT).show()
            termsSelectionLayout.clearSelection()
            emiOptionsFragment.emiDataLiveData.value = null
            return
        }
        val card = NewCard(number, expiry.substring(3, 5), expiry.substring(0, 2), cvv, number.substring(0, 6))
        val option = (emiOptionsFragment.emiViewModel.emiOption.value as? Resource.Success)?.data
        emiOptionsFragment.emiDataLiveData.value = if (whyPayEmiOptions == null || option == null) {
            NewCardWithNoEmi(card)
        } else {
            NewCardWithEmi(card, whyPayEmiOptions, option.getBankCode())
        }
    }

    override fun onDisclaimerClicked(text: String) = emiOptionsFragment.showEmiDisclaimer(text)

    override fun onSelectionCleared() {
        emiOptionsFragment.emiDataLiveData.value = null
    }
}

/** A saved card's details open or fold; nothing else changes. */
internal class CardEmiListener(private val emiOptionsFragment: EmiOptionsFragment) :
    CardEmiExpandableLayout.ExpandableListenerAdapter() {
    override fun onPayClicked() {
        emiOptionsFragment.binding.submitButton.performClick()
    }
}

/** The card number is spaced by its brand; its first six digits fetch the card's plans. */
class CardNumberTextWatcher(private val emiOptionsFragment: EmiOptionsFragment) : TextWatcher {
    private var formatting = false
    private var bin: String? = null

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        if (formatting) return
        val input = emiOptionsFragment.binding.content.cardSection.cardNumberInput
        val digits = s.toString().replace(" ", "")
        val formatted = Card.CardBrand.forCardNumber(digits).formatNumber(digits)
        if (formatted != s.toString()) {
            formatting = true
            input.setText(formatted)
            input.setSelection(formatted.length)
            formatting = false
        }
        cardInputChanged(emiOptionsFragment)
        val newBin = if (digits.length >= 6) digits.substring(0, 6) else null
        if (newBin != null && newBin != bin) emiOptionsFragment.submitCardBin()
        bin = newBin
    }
}

class ExpiryTextWatcher(private val emiOptionsFragment: EmiOptionsFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = cardInputChanged(emiOptionsFragment)
}

class CvvTextWatcher(private val emiOptionsFragment: EmiOptionsFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) = cardInputChanged(emiOptionsFragment)
}

/** The card typed in changed: a plan chosen for it is chosen again. */
private fun cardInputChanged(fragment: EmiOptionsFragment) {
    val terms = fragment.binding.content.cardSection.termsSelection
    if (terms.selectedButton != null) {
        terms.clearSelection()
        fragment.emiDataLiveData.value = null
    }
}

/** The hint of the card section puts the cursor in the card number. */
class EmiSectionCallback(private val emiOptionsFragment: EmiOptionsFragment) : EmiSectionHelper.Callback {
    override fun onHintClicked() {
        emiOptionsFragment.binding.content.cardSection.cardNumberInput.requestFocus()
    }
}

/** The card's plans could not be fetched: a tap fetches them again. */
class ErrorRetryListener(private val error: Throwable, private val emiOptionsFragment: EmiOptionsFragment) :
    View.OnClickListener {
    override fun onClick(view: View) = emiOptionsFragment.submitCardBin()
}

/** "View all" lists every bank that offers EMI, with its plans. */
class ViewAllBanksListener(private val emiOptionsFragment: EmiOptionsFragment, private val banks: List<EmiBank>) :
    View.OnClickListener {
    override fun onClick(view: View) {
        emiOptionsFragment.callback?.onBanksLoaded(banks)
    }
}
