/*
 * Shows EMI plans as a table with evenly stretched columns: a header row of plan, interest,
 * monthly and total labels, then one row per term. init builds the header, and setBankEmiTerms
 * rebuilds it after clearing the table, so the header is always the first row. Each cell is an
 * inflated data-binding item whose root is attached to its row by the caller.
 */
package com.jalrono.payment.emi.ui

import com.jalrono.lib.utils.CurrencyUtils
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TableRow
import androidx.databinding.DataBindingUtil
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.emi.data.EmiTerm
import databinding.ItemBankEmiTermBinding
import databinding.ItemEmiTermsHeaderBinding

class EmiTermsLayout(
    context: Context,
    attributeSet: AttributeSet
) : TableLayout(context, attributeSet) {

    var callback: BankItemCallback? = null

    init {
        this.apply {
            // Stretching every column splits the width evenly across the four cells of each row.
            isStretchAllColumns = true

            addHeaderRow(
                listOf(
                    context.getString(R.string.emi_plan),
                    context.getString(R.string.interest),
                    context.getString(R.string.monthly),
                    context.getString(R.string.total)
                )
            )
        }
    }

    /**
     * Builds one row from the given labels and appends it to the table. Callers pass the four
     * header labels in column order.
     */
    private fun addHeaderRow(headerValues: List<String>) {
        TableRow(context).apply {
            // The header keeps a fixed background color, while term rows keep the default.
            setBackgroundColor(Color.parseColor("#19000000"))
            headerValues.forEach {
                // Each cell is inflated against the row for layout params and then added to that
                // row explicitly.
                val cellBinding = DataBindingUtil.inflate<ItemEmiTermsHeaderBinding>(
                    LayoutInflater.from(context),
                    R.layout.item_emi_terms_header,
                    this,
                    false
                )

                cellBinding.value = it
                addView(cellBinding.root)
            }
        }.also {
            addView(it)
        }
    }

    /**
     * Replaces the whole table contents, so calling it again with a new list leaves no rows from
     * the previous list.
     */
    fun setBankEmiTerms(emiTerms: List<EmiTerm>) {
        // This also removes the header that init built, which is why the header is added again
        // right below.
        removeAllViews()

        addHeaderRow(
            listOf(
                context.getString(R.string.emi_plan),
                context.getString(R.string.interest),
                context.getString(R.string.monthly),
                context.getString(R.string.total)
            )
        )

        // For a term with interest rate 12.5 and monthly instalment 850, the row shows the
        // formatted tenure, "12.5%", and the currency symbol followed by 850, then the total.
        // Cells follow the header column order.
        emiTerms.forEach {
            TableRow(context).apply {
                this.addView(
                    createTermCell(
                        this,
                        context.getString(
                            R.string.emi_plan_months,
                            it.tenure
                        )
                    )
                )

                this.addView(
                    createTermCell(
                        this,
                        "${it.interestRate}%"
                    )
                )

                this.addView(
                    createTermCell(
                        this,
                        "${CurrencyUtils.instance.currencySymbol}${it.monthlyInstalment}"
                    )
                )

                this.addView(
                    createTermCell(
                        this,
                        "${CurrencyUtils.instance.currencySymbol}${it.totalAmount}"
                    )
                )
            }.also {
                addView(it)
            }
        }
    }

    /**
     * Returns an unattached cell view. Passing the parent lets the inflated root get matching
     * layout params without being added twice.
     */
    private fun createTermCell(parent: ViewGroup, value: String): View {
        val itemBankEmiTermBinding = DataBindingUtil.inflate<ItemBankEmiTermBinding>(
            LayoutInflater.from(context),
            R.layout.item_bank_emi_term,
            parent,
            false
        )

        itemBankEmiTermBinding.value = value
        return itemBankEmiTermBinding.root
    }
}
