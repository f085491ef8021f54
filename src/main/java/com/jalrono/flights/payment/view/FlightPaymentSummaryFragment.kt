/*
 * Bottom-sheet dialog that takes a FlightBookingInfo from its arguments and passes that booking's
 * fare summary and booking status to a child FlightFareSummaryFragment. onCreate must run before
 * onViewCreated, because it fills the lateinit booking info that onViewCreated reads. onCreateView
 * inflates the binding, and its container id is where the child fragment is placed. The child
 * receives its data only through an arguments Bundle built here.
 */
package com.jalrono.flights.payment.view

import ad.FragmentTransactionHelper
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalrono.jalrono_flights_payment_lib.R
import com.jalrono.lib.flights.core.ui.FlightFareSummaryFragment
import com.jalrono.lib.flights.entity.bookingconfirmation.FlightBookingInfo
import e9.DialogShowListener
import g9.FragmentFlightPaymentSummaryBinding

class FlightPaymentSummaryFragment : BottomSheetDialogFragment() {

    private val viewCache: MutableMap<Int, View> = mutableMapOf()
    private lateinit var flightBookingInfo: FlightBookingInfo
    private lateinit var binding: FragmentFlightPaymentSummaryBinding
    companion object {
        val className: String = FlightPaymentSummaryFragment::class.java.canonicalName as String
        private const val KEY_FLIGHT_BOOKING_INFO = "KEY_FLIGHT_BOOKING_INFO"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.JalronoTheme_BottomSheet_Dialog)
        // The caller must put a FlightBookingInfo under KEY_FLIGHT_BOOKING_INFO. If the arguments
        // or the key are missing, this cast fails and the dialog cannot be created.
        flightBookingInfo = arguments?.getSerializable(KEY_FLIGHT_BOOKING_INFO) as FlightBookingInfo
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return (super.onCreateDialog(savedInstanceState)).apply {
            setOnShowListener(DialogShowListener(this, 0))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentFlightPaymentSummaryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val fareSummary = flightBookingInfo.fareSummary
        val bookingStatus = flightBookingInfo.bookingStatus
        val tag = FlightFareSummaryFragment.className
        val bundle = Bundle()
        // These literal keys must match the ones FlightFareSummaryFragment reads from its own
        // arguments, or the summary gets no data.
        bundle.putSerializable("KEY_FARE_SUMMARY", fareSummary)
        bundle.putSerializable("KEY_BOOKING_STATUS", bookingStatus)
        val flightFareSummaryFragment = FlightFareSummaryFragment().apply {
            arguments = bundle
        }
        // The child is added through childFragmentManager, so it lives inside this dialog. The
        // summary fragment's class name is its tag. The fragment is built above, and the lambda
        // only returns that instance.
        FragmentTransactionHelper.addFragment(childFragmentManager, tag, binding.flightFareSummaryContainer.id) {
            flightFareSummaryFragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }
}
