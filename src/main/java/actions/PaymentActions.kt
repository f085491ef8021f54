package actions

import android.view.View
import com.jalrono.payment.paylater.LazyPayFragment
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment

/** Checks the UPI id typed in the UPI sheet. */
class SubmitClickListener(private val fragment: UpiOptionsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) =
        fragment.upiViewModel.loadUpiInfo(fragment.binding.layout.upiInput.text.toString().trim())
}

/** Closes LazyPay's sheet: the payment is cancelled. */
class LazyPayCloseClickListener(private val fragment: LazyPayFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        fragment.bottomSheetDialog?.dismiss()
        fragment.listener?.onPaymentCancelled()
    }
}
