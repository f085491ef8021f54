package retries

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** Opens the railway booking page again at the given address, as a retry. */
class RetryObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<String> {
    override fun onChanged(value: String) {
        activity.openIrctcPage(value, true)
    }
}
