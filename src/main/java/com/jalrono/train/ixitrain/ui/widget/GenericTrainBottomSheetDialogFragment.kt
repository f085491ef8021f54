package com.jalrono.train.ixitrain.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import java.io.Serializable

/** A bottom sheet with a title, a message and one button, whose click goes to the callback. */
class GenericTrainBottomSheetDialogFragment : BottomSheetDialogFragment() {

    class BottomSheetArgument(val cancelable: Boolean, val title: String, val message: String, val ctaText: String) : Serializable

    interface Callback {
        fun onButtonClick()
    }

    var callback: Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val argument = requireArguments().getSerializable(KEY_ARGUMENT) as BottomSheetArgument
        isCancelable = argument.cancelable
        val layout = LinearLayout(inflater.context)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(48, 48, 48, 48)
        for (text in listOf(argument.title, argument.message)) {
            if (text.isNotEmpty()) {
                layout.addView(TextView(inflater.context).apply { this.text = text })
            }
        }
        val button = Button(inflater.context)
        button.text = argument.ctaText
        button.setOnClickListener {
            dismiss()
            callback?.onButtonClick()
        }
        layout.addView(button)
        return layout
    }

    companion object {
        const val TAG = "GenericTrainBottomSheet"
        private const val KEY_ARGUMENT = "KEY_ARGUMENT"

        fun newInstance(argument: BottomSheetArgument): GenericTrainBottomSheetDialogFragment {
            val fragment = GenericTrainBottomSheetDialogFragment()
            fragment.arguments = Bundle().apply { putSerializable(KEY_ARGUMENT, argument) }
            return fragment
        }
    }
}
