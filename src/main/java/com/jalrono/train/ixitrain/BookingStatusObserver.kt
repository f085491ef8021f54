package com.jalrono.train.ixitrain

import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingRetryMessages
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse

/** The booking server's answer after the railway page: the host closes with the booking's status. */
class BookingStatusObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<PostBookResponse> {
    override fun onChanged(value: PostBookResponse) {
        val display = value.retryResponse?.displayData
        val messages = BookingRetryMessages(
            display?.title ?: value.irctcErrorMessage, display?.subtitle ?: "", "", "", "", ""
        )
        // The status params take the trip id where the host's parameter says actionUrl.
        activity.handleBookingResult(
            value.tripId, value, TrainBookingStatus.fromString(value.bookingStatus), messages, value.retryResponse != null
        )
    }
}
