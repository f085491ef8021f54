package com.jalrono.train.ixitrain

import android.content.Intent
import androidx.lifecycle.Observer

import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingRetryMessages
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse

/**
 * The booking server's answer after the railway page: the host closes with the booking's status.
 * A paid booking still pending at the railway closes with 206 and the answer (the payment screen
 * opens its refund page); one the railway refused for good closes with 202 and the trip, for the
 * payment screen to read the booking's record and open the failed booking's page.
 */
class BookingStatusObserver(private val activity: TrainIRCTCActivity, private val id: Int) : Observer<PostBookResponse> {
    override fun onChanged(value: PostBookResponse) {
        val status = TrainBookingStatus.fromString(value.bookingStatus)
        if (status == TrainBookingStatus.PAYMENT_SUCCESS_BOOKING_PENDING) {
            activity.finishWithResult(206, Intent().putExtra("KEY_POST_BOOK_DATA", value))
            return
        }
        if (status == TrainBookingStatus.PAYMENT_SUCCESS_BOOKING_FAILURE) {
            activity.finishWithResult(202, Intent().putExtra("tripId", value.tripId))
            return
        }
        val display = value.retryResponse?.displayData
        val messages = BookingRetryMessages(
            display?.title ?: value.irctcErrorMessage, display?.subtitle ?: "", "", "", "", ""
        )
        // The status params take the trip id where the host's parameter says actionUrl.
        activity.handleBookingResult(
            value.tripId, value, status, messages, value.retryResponse != null
        )
    }
}
