/*
 * Shows a full-width dialog anchored to the bottom of the screen. Its title and description come
 * from a PaymentInfoParams passed in the arguments under "KEY_PAYMENT_INFO_PARAMS". Both the
 * button and the dismiss icon close it.
 */
package com.jalrono.payment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.jalrono.jalrono_payment_lib.R
import com.jalrono.payment.utils.PaymentInfoParams

class PaymentFailedInfoFragment : DialogFragment() {

    companion object {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart has shown the dialog, so the window exists. Its width
        // fills the parent and its height fits the content.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setBackgroundDrawableResource(R.color.transparent_background)
        dialog?.window?.setGravity(Gravity.BOTTOM)

        // The button closes with dismissAllowingStateLoss, which still works after state has been
        // saved. The icon below uses dismiss, which throws IllegalStateException in that case.
        requireView().findViewById<Button>(R.id.button).setOnClickListener {
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageView>(R.id.dismiss).setOnClickListener {
            dismiss()
        }
        // The arguments must hold a PaymentInfoParams under this key. Missing arguments throw
        // NullPointerException, and a value of another type throws ClassCastException.
        val paymentInfoParams =
            arguments!!.get("KEY_PAYMENT_INFO_PARAMS") as PaymentInfoParams
        requireView().findViewById<TextView>(R.id.title).text = paymentInfoParams.getTitle()
        requireView().findViewById<TextView>(R.id.description).text =
            paymentInfoParams.getDescription()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_payment_failed_info, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
