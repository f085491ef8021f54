/*
 * Shows one saved card as an expandable row with an embedded picker for that card's EMI terms.
 * Construction fills the inflated binding with the card, the full-payment amount and the EMI
 * option, colours the background by the selected flag, and gives header and content to
 * ExpandableHelper. Selection, expand/collapse and CVV events go through SelectionCallback,
 * ExpandableCallback and CvvWatcher, each given this layout. The embedded picker is exposed, and
 * cvv reads the trimmed text of the CVV field.
 */
package com.jalrono.payment.emi.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.card.SavedCard
import databinding.LayoutEmiSavedCardBinding
import expandable.ExpandableHelper
import listeners.CvvWatcher
import listeners.ExpandableCallback
import listeners.SelectionCallback

internal class CardEmiExpandableLayout @JvmOverloads constructor(
    context: Context,
    card: SavedCard,
    fullPayment: Float,
    cardEmiOption: EmiOption,
    selected: Boolean
) : FrameLayout(context, null, 0) {

    private val savedCardBinding: LayoutEmiSavedCardBinding =
        DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.layout_emi_saved_card,
            this,
            false
        )

    /**
     * Passed as-is to setBackgroundColor as an ARGB int for unselected rows.
     */
    private val noColor = -1
    private val accentColor = ContextCompat.getColor(context, R.color.transparent_accent_color)

    val emiTermsSelectionLayout: CardEmiTermsSelectionLayout
        get() = savedCardBinding.emiTermsSelectionLayout

    val cvv
        get() = savedCardBinding.cvvInput.text.toString().trim()

    var listener: ExpandableListener? = null
    var emiTermsSelectionListener: CardEmiTermsSelectionLayout.TermsSelectionListener? = null

    init {
        savedCardBinding.card = card
        savedCardBinding.emiTermsSelectionLayout.setFullPaymentAmount(fullPayment)
        savedCardBinding.emiTermsSelectionLayout.setCardEmiOption(cardEmiOption)
        savedCardBinding.emiTermsSelectionLayout.callback = SelectionCallback(this)
        if (selected) {
            setBackgroundColor(accentColor)
        } else {
            setBackgroundColor(noColor)
        }

        // Passes !selected, so ExpandableHelper starts a selected card and an unselected one in
        // opposite states.
        ExpandableHelper.setup(
            savedCardBinding.root as ViewGroup,
            savedCardBinding.expandHeader,
            savedCardBinding.expandContent,
            !selected,
            ExpandableCallback(this@CardEmiExpandableLayout)
        )

        savedCardBinding.cvvInput.addTextChangedListener(CvvWatcher(this))
        // The binding was inflated with attachToParent false, so its root must be added here or
        // the row shows nothing.
        addView(savedCardBinding.root)
    }

    /**
     * Lets implementers skip the expand and collapse hooks, but subclasses must still implement
     * onPayClicked.
     */
    abstract class ExpandableListenerAdapter : ExpandableListener {
        override fun onExpanded() {
        }

        override fun onCollapsed() {
        }
    }

    interface ExpandableListener {
        fun onExpanded()
        fun onCollapsed()
        fun onPayClicked()
    }
}
