/*
 * Shows a bottom sheet that offers two EMI choices and reports the user's pick to an outside
 * listener. The no-cost EMI flag and the amount come from the fragment's arguments and are bound
 * into the two option layouts. Tapping an option only calls the listener, so the caller decides
 * whether to dismiss the sheet, while the close icon dismisses it directly.
 */
package com.jalrono.payment.emi

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.emi.EmiOptionPromptDialog.PromptListener
import databinding.FragmentEmiOptionPromptBinding

class EmiOptionPromptDialog : BottomSheetDialogFragment() {

    private lateinit var binding: FragmentEmiOptionPromptBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The bottom-sheet theme is set here because setStyle takes effect only if it is called
        // before the dialog is created.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_Dialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_emi_option_prompt, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no arguments bundle this passes null, and a missing key gives false.
        binding.layoutNoCostEmi.setNoCostEmiAvailable(arguments?.getBoolean(KEY_NO_COST_EMI_AVAILABLE, false))
        // A missing key gives 0, while a missing bundle gives null.
        binding.layoutCardEmi.setAmount(arguments?.getInt(KEY_AMOUNT))

        // When no listener is attached, taps on either option do nothing.
        binding.layoutNoCostEmi.root.setOnClickListener{ listener?.onEmiOptionsClicked() }
        binding.layoutCardEmi.root.setOnClickListener{ listener?.onCardEmiClicked() }
        binding.ivClose.setOnClickListener{ dismiss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @JvmField
    var listener: PromptListener? = null

    interface PromptListener {
        fun onEmiOptionsClicked()

        fun onCardEmiClicked()
    }

    companion object {

        private const val KEY_AMOUNT = "KEY_AMOUNT"
        private const val KEY_NO_COST_EMI_AVAILABLE = "KEY_NO_COST_EMI_AVAILABLE"

        @JvmField
        val TAG = EmiOptionPromptDialog::class.java.canonicalName
    }
}
