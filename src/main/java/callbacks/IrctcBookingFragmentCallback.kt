package callbacks

import androidx.lifecycle.ViewModelProviders

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity
import com.jalrono.train.ixitrain.trainbooking.payment.viewmodel.PostBookViewModel

/** What the railway booking page tells its host: the page came back to the booking server. */
class IrctcBookingFragmentCallback(
    private val activity: TrainIRCTCActivity,
    val userRetried: Boolean,
    val autoSubmit: Boolean
) {
    /** Asks the booking server, through the host's view model, how the trip's booking went. */
    fun onBookingPageReturned(tripId: String) {
        val viewModel = ViewModelProviders.of(activity).get(PostBookViewModel::class.java)
        viewModel.tripId = tripId
        viewModel.postBook(null, null)
    }
}
