package paymentoptions

import android.app.Activity
import android.content.DialogInterface
import android.widget.Toast
import com.jalrono.payment.view.PaymentSessionTimerView

// The payment screen's answers to leaving it: the transaction is cancelled, kept, or its session
// ran out.

/** "Yes, cancel": the payment screen closes without a payment status. */
class CancelTransactionListener(private val activity: Activity, private val orderId: String) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}

/** "Cancel": the customer stays on the payment screen. */
class KeepTransactionListener(private val orderId: String) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) = dialog.dismiss()
}

/** The payment session ran out: the payment screen closes without a payment status. */
class SessionExpiryCallback(private val activity: Activity, private val orderId: String) :
    PaymentSessionTimerView.TimerCallback {
    override fun onTimerFinished() {
        Toast.makeText(activity, "The payment session has expired", Toast.LENGTH_LONG).show()
        activity.setResult(Activity.RESULT_CANCELED)
        activity.finish()
    }
}
