package cardactions

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalrono.payment.card.CardFragment
import com.jalrono.payment.card.SavedCard
import com.jalrono.payment.emi.EmiOptionPromptDialog
import com.jalrono.payment.emi.ui.EmiOptionsActivity
import databinding.RowSavedCardPaymentBinding
import validation.CvvValidator

// What a saved card's row of the card section does.

/** The keyboard's done key in the CVV pays with the card. */
class SavedCardCvvEditorListener(
    private val fragment: CardFragment,
    private val card: SavedCard,
    private val rowBinding: RowSavedCardPaymentBinding
) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        fragment.selectSavedCard(card, rowBinding.cvvInput.text.toString())
        return true
    }
}

/** The pay button works once the CVV is complete. */
class SavedCardCvvWatcher(private val rowBinding: RowSavedCardPaymentBinding) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable) {
        rowBinding.payButton.isEnabled = CvvValidator.isValid(s.toString())
    }
}

class SavedCardPayClickListener(
    private val fragment: CardFragment,
    private val card: SavedCard,
    private val rowBinding: RowSavedCardPaymentBinding,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) = fragment.selectSavedCard(card, rowBinding.cvvInput.text.toString())
}

/**
 * The EMI prompt of a saved card: its EMI plans open (their choice comes back to the card section
 * under request 500), or the card pays the full amount.
 */
class SavedCardEmiOptionCallback(
    private val fragment: CardFragment,
    private val card: SavedCard,
    private val cvv: String
) : EmiOptionPromptDialog.PromptListener {
    override fun onEmiOptionsClicked() {
        dismissPrompt()
        val intent = EmiOptionsActivity.createIntent(
            fragment.requireContext(), fragment.emiType, card, fragment.amount.toFloat(), fragment.orderId
        )
        fragment.startActivityForResult(intent, 500)
    }

    override fun onCardEmiClicked() {
        dismissPrompt()
        fragment.notifyCardSelected(card, cvv)
    }

    private fun dismissPrompt() {
        (fragment.childFragmentManager.findFragmentByTag(EmiOptionPromptDialog.TAG) as? DialogFragment)?.dismiss()
    }
}
