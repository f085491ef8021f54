package navigation

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity

/** Moves the railway booking page to the given address. */
class NavigationObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<String> {
    override fun onChanged(value: String) {
        activity.openIrctcPage(value)
    }
}
