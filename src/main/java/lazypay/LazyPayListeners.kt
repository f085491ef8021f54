package lazypay

import android.content.DialogInterface
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jalrono.payment.paylater.LazyPay
import com.jalrono.payment.paylater.LazyPayFragment
import listeners.BottomSheetShowListener

// The LazyPay section's listeners.

/** The LazyPay row: starts its payment. */
class LazyPayRowClickListener(
    private val adapter: LazyPayFragment.LazyPayAdapter,
    private val position: Int,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.selectedPosition = position
        val fragment = FragmentManager.findFragment<LazyPayFragment>(view)
        fragment.startPayment(fragment.lazyPay)
    }
}

/** The action of the LazyPay row (its OTP step): starts its payment. */
class LazyPayRowActionListener(
    private val adapter: LazyPayFragment.LazyPayAdapter,
    private val holder: LazyPayFragment.LazyPayViewHolder,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = FragmentManager.findFragment<LazyPayFragment>(view)
        fragment.startPayment(fragment.lazyPay)
    }
}

/** Proceed in LazyPay's sheet: the sheet closes and the payment goes on. */
class LazyPayDetailClickListener(
    private val fragment: LazyPayFragment,
    private val option: LazyPay,
    private val dialog: BottomSheetDialog,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        dialog.dismiss()
        fragment.startPaymentObserver(option, null)
    }
}

object LazyPayDialogListeners {
    /** LazyPay's sheet opens at its full height. */
    @JvmField
    val onShowListener = DialogInterface.OnShowListener { dialog ->
        BottomSheetShowListener(dialog as BottomSheetDialog).onShow(dialog)
    }
}

/** The outcome of a LazyPay payment: a failure is reported to the section's host. */
class LazyPayObserver(private val fragment: LazyPayFragment, private val option: LazyPay, private val otp: String?) :
    Observer<Any?> {
    override fun onChanged(result: Any?) {
        if (result is Throwable) fragment.listener?.onPaymentFailed()
    }
}

/** LazyPay's payment state, kept with its section. */
class LazyPayViewModel : ViewModel()
