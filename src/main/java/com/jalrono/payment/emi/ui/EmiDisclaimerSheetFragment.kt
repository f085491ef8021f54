/*
 * Bottom sheet that shows a disclaimer text. newInstance puts the text in the arguments, and
 * onCreate applies the bottom-sheet theme and reads the text into disclaimerText before any view
 * exists. onViewCreated then binds that text into the inflated layout.
 */
package com.jalrono.payment.emi.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_payment_lib.R

import databinding.FragmentEmiDisclaimerSheetBinding

class EmiDisclaimerSheetFragment : BottomSheetDialogFragment() {
    private val cache = mutableMapOf<String, Any>()
    private lateinit var binding: FragmentEmiDisclaimerSheetBinding
    private lateinit var disclaimerText: String

    companion object {
        private const val KEY_DISCLAIMER_TEXT = "KEY_DISCLAIMER_TEXT"
        val TAG = EmiDisclaimerSheetFragment::class.java.canonicalName

        fun newInstance(text: String?) = EmiDisclaimerSheetFragment().apply {
            arguments = Bundle().apply { putString(KEY_DISCLAIMER_TEXT, text) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run before the dialog is created, which is why it sits in onCreate
        // rather than in a view callback.
        setStyle(STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_InputDialog)
        // The cast needs a non-null text, so newInstance must be given one even though its
        // parameter allows null.
        disclaimerText = arguments?.getString(KEY_DISCLAIMER_TEXT) as String
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentEmiDisclaimerSheetBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.setDisclaimerText(disclaimerText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }
}
