/*
 * Builds a vertical picker of EMI plans split into no-cost, interest-bearing and full-payment
 * sections. Each section is a separate binding whose rgEmiTerms holds one inflated row per term.
 * Each term button sits inside its own row container, so a single choice across all sections is
 * kept by hand: selectedButton marks the chosen button and uncheckOtherTerms unchecks the rest.
 * setCardEmiOption rebuilds the two EMI sections and the disclaimer, while setFullPaymentAmount
 * appends a full-payment row. Disclaimer taps are reported through callback.
 */
package com.jalrono.payment.emi.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.lib.common.view.TruncatedTextView
import com.jalrono.lib.utils.AppUtils
import com.jalrono.payment.card.EmiOption
import com.jalrono.payment.emi.data.EmiTerm
import databinding.LayoutCardEmiTermSectionBinding
import databinding.LayoutEmiDisclaimerBinding
import databinding.ItemCardEmiTermBinding
import com.jalrono.lib.utils.CurrencyUtils
import listeners.FullPaymentListener
import listeners.InterestTermListener
import listeners.NoCostTermListener
import views.ViewUtils

class CardEmiTermsSelectionLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {
    /**
     * Only onDisclaimerClicked is invoked from inside this class.
     */
    var callback: TermsSelectionListener? = null
    private var fullPaymentAmount: Float = 0.toFloat()
    private val inflater = LayoutInflater.from(context)
    private val noCostEmiSection: LayoutCardEmiTermSectionBinding
    private val interestEmiSection: LayoutCardEmiTermSectionBinding
    private val fullPaymentSection: LayoutCardEmiTermSectionBinding
    private val disclaimerBinding: LayoutEmiDisclaimerBinding
    private val divider: View
    /**
     * The button treated as chosen: uncheckOtherTerms leaves only it checked, and clearSelection
     * and setCardEmiOption reset it to null.
     */
    var selectedButton: CompoundButton? = null

    init {
        orientation = LinearLayout.VERTICAL
        // All three sections inflate the same layout with attachToParent false, so each is an
        // independent binding that is added explicitly further down.
        noCostEmiSection = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_card_emi_term_section,
            this,
            false
        )
        interestEmiSection = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_card_emi_term_section,
            this,
            false
        )
        fullPaymentSection = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_card_emi_term_section,
            this,
            false
        )
        disclaimerBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.layout_emi_disclaimer,
            this,
            false
        )

        // Tapping the truncated disclaimer forwards its text; if callback is null the tap is
        // dropped.
        disclaimerBinding.disclaimerText.setCallback(object : TruncatedTextView.Callback {
            override fun onTextClicked(text: String) {
                callback?.onDisclaimerClicked(text)
            }
        })

        // A divider built in code, 1dp high and hidden at first; its visibility is later tied to
        // whether a disclaimer is shown.
        divider = View(context)
        divider.setBackgroundResource(R.drawable.cmp_horizontal_divider)
        val dividerLayoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            AppUtils.dpToPx(1f, context).toInt()
        )
        // setMargins takes raw pixels, so this bottom margin is 12px, unlike the height, which is
        // converted from 1dp.
        dividerLayoutParams.setMargins(0, 0, 0, 12)
        divider.layoutParams = dividerLayoutParams
        divider.visibility = View.GONE

        noCostEmiSection.title = context.getString(R.string.no_cost_emi)
        interestEmiSection.title = context.getString(R.string.emi_with_interest)
        fullPaymentSection.title = context.getString(R.string.full_payment)

        // Child order fixes the screen order: no-cost, interest, divider, full payment,
        // disclaimer.
        addView(noCostEmiSection.root)
        addView(interestEmiSection.root)
        addView(divider)
        addView(fullPaymentSection.root)
        addView(disclaimerBinding.root)
    }

    /**
     * Unchecks every term button in all three sections except selectedButton, compared by
     * identity; if selectedButton is null, every button is unchecked. Unchecking a checked button
     * fires its row listener with isChecked false. Each row container must contain a view with id
     * rb_emi_term, or findViewById returns null and setting isChecked throws.
     */
    fun uncheckOtherTerms() {

        val noCostEmiSectionSize = noCostEmiSection.rgEmiTerms.childCount
        for (i in 0 until noCostEmiSectionSize) {
            val container = noCostEmiSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            if (emiTermsItemRadioButton !== selectedButton) {
                emiTermsItemRadioButton.isChecked = false
            }
        }

        val interestEmiSectionSize = interestEmiSection.rgEmiTerms.childCount
        for (i in 0 until interestEmiSectionSize) {
            val container = interestEmiSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            if (emiTermsItemRadioButton !== selectedButton) {
                emiTermsItemRadioButton.isChecked = false
            }
        }

        val fullPaymentSectionSize = fullPaymentSection.rgEmiTerms.childCount
        for (i in 0 until fullPaymentSectionSize) {
            val container = fullPaymentSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            if (emiTermsItemRadioButton !== selectedButton) {
                emiTermsItemRadioButton.isChecked = false
            }
        }
    }

    /**
     * Unchecks every button with no exception, then drops selectedButton; it does not call
     * callback.onSelectionCleared itself.
     */
    fun clearSelection() {
        val noCostEmiSectionSize = noCostEmiSection.rgEmiTerms.childCount
        for (i in 0 until noCostEmiSectionSize) {
            val container = noCostEmiSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            emiTermsItemRadioButton.isChecked = false
        }

        val interestEmiSectionSize = interestEmiSection.rgEmiTerms.childCount
        for (i in 0 until interestEmiSectionSize) {
            val container = interestEmiSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            emiTermsItemRadioButton.isChecked = false
        }

        val fullPaymentSectionSize = fullPaymentSection.rgEmiTerms.childCount
        for (i in 0 until fullPaymentSectionSize) {
            val container = fullPaymentSection.rgEmiTerms.getChildAt(i)
            val emiTermsItemRadioButton = container.findViewById<RadioButton>(R.id.rb_emi_term)
            emiTermsItemRadioButton.isChecked = false
        }

        selectedButton = null
    }

    /**
     * Rebuilds the no-cost and interest sections from the option's terms, starting from empty
     * groups on every call. The full-payment section is not cleared here, so its row and checked
     * state carry over.
     */
    fun setCardEmiOption(whyPayCardEmiOption: EmiOption?) {
        selectedButton = null
        // Everything starts hidden and is shown again further down only if it gets content, so a
        // null option leaves both EMI sections and the disclaimer hidden and empty.
        ViewUtils.hide(noCostEmiSection.root, interestEmiSection.root, disclaimerBinding.root, divider)
        noCostEmiSection.rgEmiTerms.removeAllViews()
        interestEmiSection.rgEmiTerms.removeAllViews()

        if (whyPayCardEmiOption == null) {
            return
        }

        // A non-empty disclaimer shows the block, its text and the divider. Otherwise the text and
        // divider are hidden, and the root stays hidden from the earlier hide call.
        whyPayCardEmiOption.getDisclaimer().let {
            if (!it.isNullOrEmpty()) {
                disclaimerBinding.disclaimer = whyPayCardEmiOption.getDisclaimer()
                ViewUtils.setVisibility(arrayOf<View>(disclaimerBinding.root, disclaimerBinding.disclaimerText, divider), View.VISIBLE)
            } else {
                ViewUtils.hide(disclaimerBinding.disclaimerText, divider)
            }
        }

        val whyPayEmiOptionsList = whyPayCardEmiOption.getTerms()

        // Each term goes to exactly one section according to isNoCostEmi; within a section, rows
        // keep the order of getTerms.
        for (whyPayEmiOptions in whyPayEmiOptionsList) {
            if (whyPayEmiOptions.isNoCostEmi) {
                val container = noCostEmiSection.rgEmiTerms
                val currencySymbol = CurrencyUtils.instance.getCurrencySymbol()
                val itemBinding = DataBindingUtil.inflate<ItemCardEmiTermBinding>(
                    inflater,
                    R.layout.item_card_emi_term,
                    container,
                    false
                )
                val emiTermsItemRadioButton = itemBinding.rbEmiTerm
                // If monthlyInstalment renders as 1250 and tenure as 6, the label is the currency
                // symbol, then "1250 x 6 ", then the months string.
                val text = "$currencySymbol${whyPayEmiOptions.monthlyInstalment} x " +
                    "${whyPayEmiOptions.tenure} " +
                    emiTermsItemRadioButton.context.getString(R.string.months)
                emiTermsItemRadioButton.text = text
                emiTermsItemRadioButton.isChecked = false
                // The listener is attached after the isChecked reset above, so that reset cannot
                // fire it.
                emiTermsItemRadioButton.setOnCheckedChangeListener(
                    NoCostTermListener(
                        emiTermsItemRadioButton,
                        this,
                        whyPayEmiOptions
                    )
                )
                // No-cost rows hide the interest line; interest rows fill it instead.
                itemBinding.interestText.visibility = View.GONE
                container.addView(itemBinding.root)
            } else {
                val container = interestEmiSection.rgEmiTerms
                val currencySymbol = CurrencyUtils.instance.getCurrencySymbol()
                val itemBinding = DataBindingUtil.inflate<ItemCardEmiTermBinding>(
                    inflater,
                    R.layout.item_card_emi_term,
                    container,
                    false
                )
                val emiTermsItemRadioButton = itemBinding.rbEmiTerm
                val text = "$currencySymbol${whyPayEmiOptions.monthlyInstalment} x " +
                    "${whyPayEmiOptions.tenure} " +
                    emiTermsItemRadioButton.context.getString(R.string.months)
                emiTermsItemRadioButton.text = text
                emiTermsItemRadioButton.isChecked = false
                emiTermsItemRadioButton.setOnCheckedChangeListener(
                    InterestTermListener(
                        emiTermsItemRadioButton,
                        this,
                        whyPayEmiOptions
                    )
                )
                // With interestRate 13.5 this reads "@13.5% pa"; the text is a literal, not a
                // string resource.
                itemBinding.interestText.text = "@${whyPayEmiOptions.interestRate}% pa"
                container.addView(itemBinding.root)
            }
        }

        // A section becomes visible only when at least one row was added to it.
        if (noCostEmiSection.rgEmiTerms.childCount > 0) {
            ViewUtils.setVisibility(arrayOf<View>(noCostEmiSection.root), View.VISIBLE)
        } else {
            ViewUtils.hide(noCostEmiSection.root)
        }

        if (interestEmiSection.rgEmiTerms.childCount > 0) {
            ViewUtils.setVisibility(arrayOf<View>(interestEmiSection.root), View.VISIBLE)
        } else {
            ViewUtils.hide(interestEmiSection.root)
        }
    }

    /**
     * Appends one full-payment row without removing earlier ones, so each call adds another row.
     * The amount is formatted as a Float, so 2500f shows as "2500.0" after the currency symbol
     * inside the make_full_payment string.
     */
    fun setFullPaymentAmount(fullPaymentAmount: Float) {
        this.fullPaymentAmount = fullPaymentAmount

        val container = fullPaymentSection.rgEmiTerms
        val currencySymbol = CurrencyUtils.instance.getCurrencySymbol()
        val itemBinding = DataBindingUtil.inflate<ItemCardEmiTermBinding>(
            inflater,
            R.layout.item_card_emi_term,
            container,
            false
        )
        val emiTermsItemRadioButton = itemBinding.rbEmiTerm
        val context = emiTermsItemRadioButton.context
        val text = context.getString(
            R.string.make_full_payment,
            "$currencySymbol$fullPaymentAmount"
        )
        emiTermsItemRadioButton.text = text
        emiTermsItemRadioButton.isChecked = false
        // As with the EMI rows, the listener is attached only after the unchecked state is set.
        emiTermsItemRadioButton.setOnCheckedChangeListener(
            FullPaymentListener(
                emiTermsItemRadioButton,
                this
            )
        )
        itemBinding.interestText.visibility = View.GONE
        container.addView(itemBinding.root)

        // Once a row exists, the full-payment section stays visible; setCardEmiOption never hides
        // it.
        ViewUtils.setVisibility(arrayOf<View>(fullPaymentSection.root), View.VISIBLE)
    }

    interface TermsSelectionListener {

        fun onTermSelected(whyPayEmiOptions: EmiTerm?)

        fun onDisclaimerClicked(text: String)

        fun onSelectionCleared()
    }

    companion object {
        const val NO_SELECTION = 0
    }
}
