/*
 * Shows the flight booking summary for one trip and tells a listener when it is on screen.
 * onCreate runs the injector, reads the trip id from the arguments and gets a fragment-scoped
 * TripSegmentsViewModel. onViewCreated first subscribes to the view model's bookingInfo, then
 * starts a FlightBookingInfoTask whose BookingInfoResultCallback is built on that view model. On a
 * successful result the fragment binds the info, sets the airline icons for the onward leg and, on
 * round trips, the return leg, wires the expand toggle and calls segmentsListener. The running
 * task is kept in viewmodel.fetchTask, so a new view can cancel the previous fetch.
 */
package com.jalrono.flights.payment

import android.animation.LayoutTransition
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalrono.jalrono_flights_payment_lib.R
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.flights.entity.bookingconfirmation.FlightInfo
import com.jalrono.lib.utils.NetworkUtils
import databinding.FragmentFlightPaymentTripSegmentsBinding
import imageloading.ImageViewUtils
import injection.SupportInjector
import listeners.TripSegmentsClickListener
import tasks.FlightBookingInfoTask
import utils.AsyncTaskUtils
import viewmodelfactory.PaymentsViewModelFactory
import viewmodels.BookingInfoResultCallback
import viewmodels.TripSegmentsViewModel
import viewutils.ViewToggleUtils

class FlightPaymentTripSegmentsFragment : BaseFragment() {

    /**
     * Read in onCreate right after SupportInjector.inject; reading it while still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewmodelFactory: PaymentsViewModelFactory

    lateinit var viewmodel: TripSegmentsViewModel
    lateinit var binding: FragmentFlightPaymentTripSegmentsBinding
    /**
     * Stays null unless the host sets it, in which case no one is told when the segments are
     * ready.
     */
    var segmentsListener: SegmentsReadyListener? = null

    lateinit var tripId: String

    override fun onCreate(savedInstanceState: Bundle?) {
        SupportInjector.inject(this)
        super.onCreate(savedInstanceState)
        // The cast throws if the arguments or the trip id are missing.
        tripId = arguments?.getString("KEY_TRIP_ID") as String
        viewmodel = ViewModelProviders.of(this, viewmodelFactory)[TripSegmentsViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = FragmentFlightPaymentTripSegmentsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner ties the observer to this view, so a recreated view
        // does not add a second live observer.
        viewmodel.bookingInfo.observe(viewLifecycleOwner, Observer {
            // Only a successful result updates the view; otherwise nothing on screen changes.
            it.onSuccess {
                binding.setFlightBookingInfo(it)
                binding.tripSummary.root.setOnClickListener(TripSegmentsClickListener(this, it, 0))

                if (it.isOnwardMultiAirline) {
                    binding.onwardFlightSegment.ivAirlines.setImageResource(
                            R.drawable.ic_multiple_flights)
                } else {
                    val context = requireContext()
                    val airlineCode: String = (it.onwardFlightInfoList[0] as FlightInfo).flight.airline.code
                    val density = context.resources.displayMetrics.density
                    // High-density screens get the @2x logo variant
                    ImageViewUtils.loadUrl(binding.onwardFlightSegment.ivAirlines,
                            NetworkUtils.getBaseUrl() + "/img/common-resources/airline-new/" + airlineCode +
                                    (if (density >= 1.5f) "@2x" else "") + ".png")
                }

                // The return leg's icon is set only for round trips; otherwise the return
                // segment's image is left untouched.
                if (it.isRoundTrip) {
                    if (it.isReturnMultiAirline) {
                        binding.returnFlightSegment.ivAirlines.setImageResource(
                                R.drawable.ic_multiple_flights)
                    } else {
                        val context = requireContext()
                        val airlineCode: String = (it.returnFlightInfoList[0] as FlightInfo).flight.airline.code
                        val density = context.resources.displayMetrics.density
                        ImageViewUtils.loadUrl(binding.returnFlightSegment.ivAirlines,
                                NetworkUtils.getBaseUrl() + "/img/common-resources/airline-new/" + airlineCode +
                                        (if (density >= 1.5f) "@2x" else "") + ".png")
                    }
                }

                // Applies the new binding values at once rather than on the next frame, so the
                // views are filled before the toggle is wired and the listener is told.
                binding.executePendingBindings()
                ViewToggleUtils.bindToggle(binding.llContainer, binding.segmentsToggle.root,
                        binding.segmentsToggle.ivArrow, true, null)
                // Called last, after every view for this result is set.
                segmentsListener?.onSegmentsReady()
            }
        })
        // Cancel any running fetch before starting a new one
        AsyncTaskUtils.cancel(viewmodel.fetchTask)
        val task = FlightBookingInfoTask(tripId, BookingInfoResultCallback(viewmodel, 0))
        // Kept on the view model, which outlives this view, so the cancel call above can stop this
        // task on a later onViewCreated.
        viewmodel.fetchTask = task
        task.execute()
        binding.llSegments.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    interface SegmentsReadyListener {
        fun onSegmentsReady()
    }

    companion object {
        /**
         * The host activity uses this as the fragment tag; canonicalName is nullable, so it is
         * cast to String.
         */
        val className = FlightPaymentTripSegmentsFragment::class.java.canonicalName as String
    }
}
