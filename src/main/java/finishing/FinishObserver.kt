package finishing

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** Closes the railway page with the given result code. */
class FinishObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<Int> {
    override fun onChanged(value: Int) {
        activity.finishWithResult(value, null)
    }
}
