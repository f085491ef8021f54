/*
 * Shows the refund payout choices, a UPI id and a bank account, and passes taps on them to a
 * listener. Both the payment model and the display mode are read from the arguments in
 * onViewCreated, and a missing value throws. Mode sets the header wording, size and style. Each of
 * the two sections shows either the saved details with a change link or an add button, depending
 * on whether that part of the model is null. UPI taps call onPrimaryClick and bank taps call
 * onSecondaryClick. These calls go to whatever listener is set at tap time, and nothing happens if
 * it is null.
 */
package com.jalrono.train.ixitrain.instantrefund.fragment

import android.graphics.Typeface
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import com.jalrono.lib.components.fragments.BaseFragment
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.instantrefund.model.PaymentModel

class UpiOptionChangeFragment : BaseFragment() {

    companion object {
        val TAG: String = UpiOptionChangeFragment::class.java.canonicalName

    }

    /**
     * Set only in onViewCreated; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var paymentModel: PaymentModel
    lateinit var mode: Mode
    /**
     * Read on each tap rather than at bind time, so it can be assigned or replaced after the view
     * exists.
     */
    var listener: UpiOptionListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_upi_change, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws when the arguments are null or hold something other than a PaymentModel under
        // this key.
        paymentModel = arguments?.getSerializable("KEY_PAYMENT_DATA_MODEL") as? PaymentModel
            ?: throw RuntimeException("Need PaymentModel in KEY_PAYMENT_DATA_MODEL")
        mode = arguments?.getSerializable("mode") as? Mode?
            ?: throw RuntimeException("Need PaymentModel in mode")

        // SETUP_SUCCESS gets refund_fast_text at 14sp with BodyOne; every other mode gets the
        // change prompt at 12sp with BodyTwo.
        view.findViewById<TextView>(R.id.tv_label_upi_change).run {
            text =
                if (mode == Mode.SETUP_SUCCESS) getString(R.string.refund_fast_text) else getString(
                    R.string.do_you_want_to_change_upi
                )
            setTextSize(TypedValue.COMPLEX_UNIT_SP, if (mode == Mode.SETUP_SUCCESS) 14f else 12f)
            TextViewCompat.setTextAppearance(
                this,
                if (mode == Mode.SETUP_SUCCESS) R.style.TextAppearance_App_BodyOne else R.style.TextAppearance_App_BodyTwo
            )
        }

        // With UPI data, the id is shown bold in sub_text color and the add button is hidden;
        // without it, only the add button shows. Either way, exactly one of the two views is
        // visible.
        paymentModel.upiData?.let { upiDetailModel ->
            view.findViewById<TextView>(R.id.tv_upi_id).text = upiDetailModel.upiId
            view.findViewById<TextView>(R.id.tv_upi_id).typeface = Typeface.DEFAULT_BOLD
            view.findViewById<TextView>(R.id.tv_change_pay_option).text =
                getString(R.string.change)
            view.findViewById<TextView>(R.id.tv_upi_id).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.sub_text)
            )
            view.findViewById<RelativeLayout>(R.id.btn_add_upi).visibility = GONE
            view.findViewById<LinearLayout>(R.id.ll_upi_selected).visibility = VISIBLE
        } ?: run {
            view.findViewById<LinearLayout>(R.id.ll_upi_selected).visibility = GONE
            view.findViewById<RelativeLayout>(R.id.btn_add_upi).visibility = VISIBLE
        }
        // Changing and adding both send the same onPrimaryClick, so the listener cannot tell the
        // two apart from the call alone.
        view.findViewById<TextView>(R.id.tv_change_pay_option)
            .setOnClickListener { listener?.onPrimaryClick() }
        view.findViewById<RelativeLayout>(R.id.btn_add_upi)
            .setOnClickListener { listener?.onPrimaryClick() }


        // The account number and IFSC are filled into placeholder strings; a null bank detail
        // hides that block and shows the add bank button instead.
        paymentModel.bankAccDetail?.let {
            view.findViewById<TextView>(R.id.tv_account_no).text =
                getString(R.string.bank_account_no_with_placeholder, it.accountNumber)
            view.findViewById<TextView>(R.id.tv_account_no).setTextColor(
                ContextCompat.getColor(requireContext(), R.color.sub_text)
            )
            view.findViewById<TextView>(R.id.tv_account_no).typeface = Typeface.DEFAULT_BOLD
            view.findViewById<TextView>(R.id.tv_account_ifsc).text =
                getString(R.string.ifsc_with_placeholder, it.ifsc)
            view.findViewById<TextView>(R.id.tv_change_bank_option).text =
                getString(R.string.change)
            view.findViewById<RelativeLayout>(R.id.btn_add_bank).visibility = GONE
            view.findViewById<LinearLayout>(R.id.ll_bank_selected).visibility =
                VISIBLE
        } ?: run {
            view.findViewById<LinearLayout>(R.id.ll_bank_selected).visibility =
                GONE
            view.findViewById<RelativeLayout>(R.id.btn_add_bank).visibility =
                VISIBLE
        }
        // Both bank views route to onSecondaryClick, mirroring the UPI pair above.
        view.findViewById<TextView>(R.id.tv_change_bank_option)
            .setOnClickListener { listener?.onSecondaryClick() }
        view.findViewById<RelativeLayout>(R.id.btn_add_bank)
            .setOnClickListener { listener?.onSecondaryClick() }
    }

    /**
     * Only SETUP_SUCCESS is tested by the view code, so ALREADY_SETUP gets the default header
     * look.
     */
    enum class Mode {
        SETUP_SUCCESS,
        ALREADY_SETUP
    }

    /**
     * Primary means the UPI row and secondary means the bank row, as wired in onViewCreated.
     */
    interface UpiOptionListener {
        fun onPrimaryClick()

        fun onSecondaryClick()
    }
}
