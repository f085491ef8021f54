package messages

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** A failed call after the railway page: an error sheet whose button asks again. */
class ErrorMessageObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<String> {
    override fun onChanged(value: String) {
        TrainIRCTCActivity.IrctcErrorDialogs(activity).showErrorWithRetry(value)
    }
}
