/*
 * Sets up a flight payment screen with two fragments, one for the trip segments and one for the
 * payment options, using the request read from the launching intent. The trip-segments fragment is
 * given a TripSegmentsReadyCallback built on this activity, so it can report back once its
 * segments are shown. The back button depends on the state of the payment-options fragment: it is
 * ignored, handled normally, or turned into a cancel-confirmation dialog.
 */
package com.jalrono.flights.payment

import android.app.AlertDialog
import android.os.Bundle
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.engine.o_2
import com.jalrono.flights.payment.model.FlightPaymentRequest
import com.jalrono.jalrono_flights_payment_lib.R
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.payment.view.PaymentOptionsFragment
import databinding.ActivityFlightPaymentBinding
import factories.TripSegmentsFragmentFactory
import listeners.CancelTransactionClickListener
import listeners.PaymentDialogClickListener
import listeners.TripSegmentsReadyCallback
import providers.PaymentOptionsFragmentFactory
import utils.FragmentUtils.replaceFragment

class FlightPaymentActivity : BaseAppCompatActivity() {

    lateinit var binding: ActivityFlightPaymentBinding
    lateinit var request: FlightPaymentRequest

    override fun onCreate(state: Bundle?) {
        o_2.D(this)
        super.onCreate(state)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_flight_payment)
        // The cast throws if the extra is missing or holds another type, so the caller must always
        // supply a FlightPaymentRequest under this key.
        request = intent.getSerializableExtra("KEY_PAYMENT_OPTIONS_ARGUMENTS") as FlightPaymentRequest
        // The returned fragment is cast to FlightPaymentTripSegmentsFragment right after this
        // call, which throws if the factory builds any other type.
        val tripSegmentsFragment: Fragment = replaceFragment(supportFragmentManager,
            FlightPaymentTripSegmentsFragment.className,
            binding.flTripSegments.id, TripSegmentsFragmentFactory(this, 2))

        (tripSegmentsFragment as FlightPaymentTripSegmentsFragment).segmentsListener = TripSegmentsReadyCallback(this)
        replaceFragment(supportFragmentManager, PaymentOptionsFragment.FRAGMENT_TAG,
            binding.flPaymentOptions.id, PaymentOptionsFragmentFactory(this, 1))
        binding.llContent.layoutTransition.enableTransitionType(4)

    }

    override fun onBackPressed() {
        // Looked up by the same tag used in onCreate; the non-null cast throws if no such fragment
        // is attached.
        val fragment = supportFragmentManager.findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG)
                as PaymentOptionsFragment
        // The checks run in this order, so a ready processor swallows the back press before the
        // options are even checked.
        if (fragment.isPaymentProcessorReady) {
            return
        }
        if (!fragment.hasPaymentOptions()) {
            super.onBackPressed()
            return
        }
        // The same order id goes to both dialog listeners, so either button acts on one booking.
        val bookingId = fragment.orderId
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Are you sure to cancel this transaction?")
        builder.setNegativeButton("Cancel", PaymentDialogClickListener(bookingId, 0))
        builder.setPositiveButton("Yes", CancelTransactionClickListener(bookingId, this))
        builder.create().show()
    }
}
