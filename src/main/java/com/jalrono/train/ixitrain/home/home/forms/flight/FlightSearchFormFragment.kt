/*
 * Runs a flight search form that keeps one mutable FlightSearchRequest as its state and redraws
 * its views from it. Tab, swap, date, traveller and airport clicks either change that request
 * directly or open a calendar, a traveller screen or an airport autocompleter. Their results come
 * back through onActivityResult or a listener, are written into the request, and then the matching
 * update method redraws. The request is created in onViewCreated, so every handler and update
 * method needs the binding and the request to exist first. Recent searches arrive from the view
 * model's LiveData through onRecentSearch, and submitting validates, saves the search and hands
 * formatted strings to FlightSearchLauncher.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.jalrono.analytics.JalronoTracker
import com.jalrono.lib.common.ui.InvalidFieldHighlighter
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.flights.core.search.data.FlightSearchRequest
import com.jalrono.lib.flights.entity.common.Airport
import com.jalrono.lib.flights.entity.common.TravelClass
import com.jalrono.lib.utils.DateUtils
import com.jalrono.lib.utils.NetworkUtils
import com.jalrono.lib.utils.AppUtils
import com.jalrono.mypnrlib.R
import com.jalrono.sdk.flight.base.entity.CalendarDates
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest
import com.jalrono.sdk.flight.base.entity.FlightCalendarResponse
import com.jalrono.sdk.flight.ui.calendar.FlightCalendarActivity
import com.jalrono.train.ixitrain.crosssell.RecentSearchObserver
import com.jalrono.train.ixitrain.databinding.FlightSearchFormBinding
import com.jalrono.train.ixitrain.flights.FlightSearchLauncher
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.AirportAutoCompleterFragment
import com.jalrono.train.ixitrain.home.home.forms.flight.recentsearch.RecentFlightSearchViewModel
import com.jalrono.train.ixitrain.home.home.forms.flight.travellerclassselection.TravellerAndClassSelectionActivity
import java.util.Date

class FlightSearchFormFragment : BaseFragment(), RecentSearchObserver.Form<FlightSearchRequest> {

    /**
     * Built with this fragment as its Form, so recent-search results delivered to it reach the
     * fragment through the Form interface.
     */
    private val recentSearchObserver = RecentSearchObserver(this, 1)

    private lateinit var binding: FlightSearchFormBinding
    private lateinit var recentSearchViewModel: RecentFlightSearchViewModel

    /**
     * The single source of truth for the form. Views are only ever painted from it, so any change
     * must go into this object before calling the matching update method. It is replaced with a
     * fresh default each time the view is created.
     */
    private lateinit var flightSearchRequest: FlightSearchRequest

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The observer is tied to the fragment's lifecycle, not the view's. The LiveData delivers
        // only once the fragment is started, which comes after onViewCreated has created
        // flightSearchRequest.
        recentSearchViewModel =
            ViewModelProviders.of(this).get(RecentFlightSearchViewModel::class.java)
        recentSearchViewModel.recentSearches.observe(this, recentSearchObserver)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FlightSearchFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before refreshAllViews and before any listener fires, because all of them read
        // this lateinit field.
        flightSearchRequest = FlightSearchRequest.createDefault()
        refreshAllViews()
        binding.tabOneWay.setOnClickListener {
            trackEvent("one_way_selected", null)
            // Only the flag changes here; the stored return date is kept, so going back to round
            // trip shows the earlier return date again.
            flightSearchRequest.isRoundTrip = false
            updateTripTypeTabs()
            updateDates()
        }

        binding.tabRoundTrip.setOnClickListener {
            trackEvent("round_trip_selected", null)
            flightSearchRequest.isRoundTrip = true
            updateTripTypeTabs()
            updateDates()
        }
        binding.layoutAirportSelector.imageViewFlightSwap.setOnClickListener {
            trackEvent("swap_icon_clicked", null)
            // Exchanges the two airports, nulls included. Either update method writes its argument
            // back into the request, and both recompute the button colour and swap icon.
            if (::flightSearchRequest.isInitialized) {
                val temp = flightSearchRequest.departAirport
                flightSearchRequest.departAirport = flightSearchRequest.arriveAirport
                flightSearchRequest.arriveAirport = temp
                updateFromAirport(flightSearchRequest.departAirport)
                updateToAirport(flightSearchRequest.arriveAirport)
            }
        }

        binding.layoutFlightSearchDate.setOnClickListener {
            trackEvent("date_clicked", null)
            val intent = Intent(context, FlightCalendarActivity::class.java)
            // The flights' fare calendar: the route (its origin under arriveAirportCode, as the
            // flight form sends it), the class, the trip type and the dates.
            val calendarRequest = FlightCalendarRequest()
            calendarRequest.travelClass = flightSearchRequest.travelClass.apiName
            calendarRequest.arriveAirportCode = flightSearchRequest.departAirport?.code
            calendarRequest.destinationAirportCode = flightSearchRequest.arriveAirport?.code
            calendarRequest.isReturnMode = flightSearchRequest.isRoundTrip
            // A missing return date is sent as Date(0), the epoch. onActivityResult later treats
            // any return date with time 0 or less as "not chosen", so a one-way pick never
            // overwrites returnDate.
            calendarRequest.calendarDates = CalendarDates(
                flightSearchRequest.departDate,
                Date(flightSearchRequest.returnDate?.time ?: 0)
            )
            intent.putExtra("FLIGHT_CALENDAR_REQUEST", calendarRequest)
            // Request code 1 is matched by the first branch of onActivityResult.
            startActivityForResult(
                intent,
                1
            )
        }
        binding.layoutTraveller.setOnClickListener {
            trackEvent("traveller_clicked", null)
            if (::flightSearchRequest.isInitialized) {
                val activity = activity
                if (activity != null) {
                    val arguments = TravellerAndClassSelectionActivity.Arguments(
                        flightSearchRequest.travelClass,
                        flightSearchRequest.adultCount,
                        flightSearchRequest.childCount,
                        flightSearchRequest.infantCount
                    )
                    // Started through the host activity with request code 2, which the second
                    // branch of onActivityResult reads.
                    TravellerAndClassSelectionActivity.startForResult(
                        requireActivity(),
                        arguments,
                        2
                    )
                }
            }
        }
        // Inside these lambdas, this is the fragment, which the companion helpers need to reach
        // its private state.
        binding.layoutAirportSelector.layoutFromAirport.root.setOnClickListener { view: View? -> openOriginSearch(this) }
        binding.layoutAirportSelector.layoutToAirport.root.setOnClickListener { openDestinationSearch(this) }
        // The tracking label concatenates nullable codes. With no departure airport and arrival
        // code DEL the label becomes "null_to_DEL". It is sent even when searchFlights rejected
        // the form.
        binding.buttonFlightSearchSubmit.setOnClickListener { searchFlights(); trackEvent("search_flight", flightSearchRequest.departAirport?.code + "_to_"+ flightSearchRequest.arriveAirport?.code) }
        // Fetched after the listeners are attached; the result comes back through
        // recentSearchObserver into onRecentSearch.
        recentSearchViewModel.fetchRecentSearches(1)
    }

    private fun searchFlights() {
        // Formatted as two-digit day, two-digit month and four-digit year with no separators, the
        // form FlightSearchLauncher receives.
        val departDate =
            DateUtils.dateToString(flightSearchRequest.departDate, "ddMMyyyy")
        var allFieldValid = true
        // The checks run in order and stop at the first failure, so only one field is highlighted
        // per tap. The connectivity check is reached only when both airports are set.
        if (flightSearchRequest.departAirport == null) {
            InvalidFieldHighlighter.highlight(binding.layoutAirportSelector.layoutFromAirport.root)
            allFieldValid = false
        } else if (flightSearchRequest.arriveAirport == null) {
            InvalidFieldHighlighter.highlight(binding.layoutAirportSelector.layoutToAirport.root)
            allFieldValid = false
        } else if (!NetworkUtils.isConnected(getContext())) {
            AppUtils.showNoInternetMessage(getContext())
            allFieldValid = false
        }
        // The null checks repeat the validation so the later !! on both airports cannot throw, and
        // they also stop the launch if the depart date failed to format.
        if (allFieldValid &&
            flightSearchRequest.departAirport != null &&
            flightSearchRequest.arriveAirport != null &&
            departDate != null
        ) {
            // The search is saved before launching, so it shows up in later recent-search results
            // even if the launch fails.
            recentSearchViewModel.saveSearch(flightSearchRequest)
            FlightSearchLauncher.launch(
                getContext(),
                null,
                flightSearchRequest.departAirport!!.code,
                flightSearchRequest.arriveAirport!!.code,
                departDate,
                DateUtils.dateToString(
                    flightSearchRequest.returnDate,
                    "ddMMyyyy"
                ) ?: "",
                flightSearchRequest.adultCount.toString(),
                flightSearchRequest.childCount.toString(),
                flightSearchRequest.infantCount.toString(),
                flightSearchRequest.travelClass.apiName,
                "FlightSearchFormFragment"
            )
        }
    }

    /**
     * Only a visual hint: the accent colour appears when both airports are set, the disabled
     * colour otherwise. The button stays clickable and searchFlights does the real validation.
     */
    private fun updateBackgroundColor() {
        var colorRes: Int
        colorRes = if (flightSearchRequest.departAirport != null) {
            if (flightSearchRequest.arriveAirport != null) {
                R.color.colorAccentLight
            } else {
                R.color.flight_search_disabled
            }
        } else {
            R.color.flight_search_disabled
        }
        binding.buttonFlightSearchSubmit.setBackgroundColor(
            ContextCompat.getColor(
                context!!,
                colorRes
            )
        )
    }

    /**
     * Adds the airport autocompleter over the whole activity content with a back-stack entry, so
     * Back removes it. If a fragment with that tag already exists, nothing happens: no new
     * arguments, listener or transaction.
     */
    private fun showAirportSearch(
        showNearby: Boolean,
        destinationAirport: Airport?,
        airportSelectionListener: (Airport) -> Unit
    ) {
        var flightsAirportSearchFragment =
            activity?.supportFragmentManager?.findFragmentByTag(AirportAutoCompleterFragment.Companion.TAG)
        if (flightsAirportSearchFragment !is AirportAutoCompleterFragment) {
            // Arguments are read by AirportAutoCompleterFragment under these keys. The destination
            // code is added only when an airport is given.
            flightsAirportSearchFragment = AirportAutoCompleterFragment()
            val args = Bundle()
            args.putBoolean(
                "KEY_NEARBY_ENABLED",
                showNearby
            )
            if (destinationAirport != null) {
                args.putString(
                    "KEY_DESTINATION_AIRPORT",
                    destinationAirport.code
                )
            }
            flightsAirportSearchFragment.arguments = args
            flightsAirportSearchFragment.listener = object : AirportAutoCompleterFragment.AirportSelectionListener {
                override fun onAirportClick(airport: Airport) {
                    airportSelectionListener(airport)
                }

                // popBackStackImmediate throws IllegalStateException once the activity state is
                // saved, and that case is swallowed here.
                override fun onNearbyClick() {
                    try {
                        activity?.supportFragmentManager?.popBackStackImmediate()
                    } catch (e: IllegalStateException) {
                    }
                }

                // Unlike onRecentSearch, this replaces the whole request object, dates and trip
                // type included, and then submits at once through searchFlights.
                override fun onRecentSearchClick(result: FlightSearchRequest) {
                    flightSearchRequest = result
                    refreshAllViews()
                    searchFlights()
                }
            }

            // commitAllowingStateLoss lets the transaction go through after state is saved, at the
            // cost that it may not be restored with the activity.
            activity?.supportFragmentManager?.run {
                beginTransaction()
                    ?.setCustomAnimations(
                        com.jalrono.train.ixitrain.R.anim.slide_in_bottom,
                        com.jalrono.train.ixitrain.R.anim.slide_in_bottom,
                        com.jalrono.train.ixitrain.R.anim.slide_out_bottom,
                        com.jalrono.train.ixitrain.R.anim.slide_out_bottom
                    )
                    ?.add(
                        android.R.id.content, flightsAirportSearchFragment,
                        AirportAutoCompleterFragment.Companion.TAG
                    )
                    ?.addToBackStack(AirportAutoCompleterFragment.Companion.TAG)
                    ?.commitAllowingStateLoss()
            }
        }
    }

    /**
     * Repaints the date row from the request. The return date and forward arrow are shown only for
     * round trips; in one-way mode the return text view is left as it was.
     */
    private fun updateDates() {
        val departDate = flightSearchRequest.departDate
        flightSearchRequest.departDate = departDate
        binding.textViewFlightSearchDepartDate.setTextColor(
            ContextCompat.getColor(context!!, com.jalrono.lib.hotels.core.R.color.black)
        )
        binding.textViewFlightSearchDepartDate.text =
            DateUtils.dateToString(departDate, "E, dd MMM")
        updateTripTypeTabs()
        if (flightSearchRequest.isRoundTrip) {
            val returnDate = flightSearchRequest.returnDate
            flightSearchRequest.returnDate = returnDate
            binding.textViewFlightSearchReturnDate.setTextColor(
                ContextCompat.getColor(context!!, com.jalrono.lib.hotels.core.R.color.black)
            )
            binding.textViewFlightSearchReturnDate.text =
                DateUtils.dateToString(returnDate, "E, dd MMM")
            updateTripTypeTabs()
            binding.imageViewFlightSearchForwardArrow.setVisibility(View.VISIBLE)
        } else {
            binding.imageViewFlightSearchForwardArrow.setVisibility(View.GONE)
        }
    }

    private fun updateTravelClass() {
        val travelClass = flightSearchRequest.travelClass
        val context = requireContext()
        // Used as an expression on the enum, so the when must be exhaustive, and a new TravelClass
        // constant fails to compile until a string is mapped here.
        val travelClassString: String = when (travelClass) {
            TravelClass.ECONOMY -> context.getString(R.string.economy)
            TravelClass.PREMIUM_ECONOMY -> context.getString(R.string.premium_economy)
            TravelClass.BUSINESS -> context.getString(R.string.business)
        }
        binding.textViewTravelTypeDesc.text = travelClassString
    }

    /**
     * Repaints every part of the form from flightSearchRequest; both the binding and the request
     * must be initialised first. The airport updates also write the same airports back into the
     * request.
     */
    fun refreshAllViews() {
        updateTripTypeTabs()
        updateFromAirport(flightSearchRequest.departAirport)
        updateToAirport(flightSearchRequest.arriveAirport)
        updateDates()
        updatePassengerCount()
        updateTravelClass()
        updateSwapIconVisibility()
    }

    /**
     * Writes the airport into the request first, then paints either the empty state or the chosen
     * airport. Callers may rely on this write, as swap does.
     */
    private fun updateFromAirport(airport: Airport?) {
        flightSearchRequest.departAirport = airport
        if (airport == null) {
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.text = getString(R.string.empty_dash)
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.textview_extra_1
                )
            )
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.setBackgroundResource(
                com.jalrono.lib.flights.R.drawable.airport_empty_background_yellow
            )
            // Clearing the tint lets the yellow empty drawable show its own colours; the filled
            // state tints the drawable with colorSecondary instead.
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.backgroundTintList = null
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportName.text =
                getString(R.string.select_from_city)
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportName.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.textview_extra_1
                )
            )
        } else {
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.text = airport.code
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    com.jalrono.lib.hotels.core.R.color.black
                )
            )
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.setBackgroundResource(
                com.jalrono.lib.flights.R.drawable.airport_background
            )
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportCode.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!, com.jalrono.train.ixitrain.R.color.colorSecondary
                )
            )
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportName.text = airport.name
            binding.layoutAirportSelector.layoutFromAirport.textViewAirportName.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    com.jalrono.lib.hotels.core.R.color.black
                )
            )
        }
        // Both follow-ups read the request just written, so they must stay after the assignment
        // above.
        updateBackgroundColor()
        updateSwapIconVisibility()
    }

    /**
     * Highlights the selected tab with the accent colour for both text and tint and mutes the
     * other. Every colour is set on both tabs in either branch, so repeated calls leave no stale
     * state.
     */
    private fun updateTripTypeTabs() {
        if (flightSearchRequest.isRoundTrip) {
            binding.tabRoundTrip.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorAccentLight
                )
            )
            binding.tabRoundTrip.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorAccentLight
                )
            )
            binding.tabOneWay.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.textview_extra_1
                )
            )
            binding.tabOneWay.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!,
                    R.color.quaternary_black
                )
            )
        } else {
            binding.tabOneWay.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorAccentLight
                )
            )
            binding.tabOneWay.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!,
                    R.color.colorAccentLight
                )
            )
            binding.tabRoundTrip.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.textview_extra_1
                )
            )
            binding.tabRoundTrip.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!,
                    R.color.quaternary_black
                )
            )
        }
    }

    /**
     * The swap icon is shown when at least one airport is set; swapping with one side empty moves
     * that airport to the other side.
     */
    private fun updateSwapIconVisibility() {
        binding.layoutAirportSelector.imageViewFlightSwap.visibility =
            if (flightSearchRequest.departAirport == null && flightSearchRequest.arriveAirport == null) View.GONE else View.VISIBLE
    }

    /**
     * Mirror of updateFromAirport for the arrival side; its empty state uses the R.string.to label
     * instead of the origin prompt.
     */
    private fun updateToAirport(airport: Airport?) {
        flightSearchRequest.arriveAirport = airport
        if (airport == null) {
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.text = getString(R.string.empty_dash)
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.textview_extra_1
                )
            )
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.setBackgroundResource(
                com.jalrono.lib.flights.R.drawable.airport_empty_background_yellow
            )
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.backgroundTintList = null
            binding.layoutAirportSelector.layoutToAirport.textViewAirportName.text =
                getString(R.string.to)
            binding.layoutAirportSelector.layoutToAirport.textViewAirportName.setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.textview_extra_1
                )
            )
        } else {
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.text = airport.code
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    com.jalrono.lib.hotels.core.R.color.black
                )
            )
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.setBackgroundResource(
                com.jalrono.lib.flights.R.drawable.airport_background
            )
            binding.layoutAirportSelector.layoutToAirport.textViewAirportCode.backgroundTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context!!, com.jalrono.train.ixitrain.R.color.colorSecondary
                )
            )
            binding.layoutAirportSelector.layoutToAirport.textViewAirportName.text = airport.name
            binding.layoutAirportSelector.layoutToAirport.textViewAirportName.setTextColor(
                ContextCompat.getColor(
                    context!!,
                    com.jalrono.lib.hotels.core.R.color.black
                )
            )
        }
        updateBackgroundColor()
        updateSwapIconVisibility()
    }

    private fun updatePassengerCount() {
        // Pluralises by appending "s" to the formatted string: a count of 1 stays singular, and 3
        // gets the suffix. A count of 0 also stays unsuffixed.
        val count = flightSearchRequest.totalPassengerCount
        val paxText = StringBuilder()
        paxText.append(getString(R.string.pax_count, count.toString()))
        if (count > 1) {
            paxText.append("s")
        }
        binding.textViewAdultName.text = paxText.toString()
    }

    /**
     * The form opens on the route, travellers and class of the last search made from it.
     */
    override fun onRecentSearch(search: FlightSearchRequest) {
        // Only route, traveller counts and class are copied; the trip type and both dates set in
        // onViewCreated stay as they are.
        flightSearchRequest.departAirport = search.departAirport
        flightSearchRequest.arriveAirport = search.arriveAirport
        flightSearchRequest.adultCount = search.adultCount
        flightSearchRequest.childCount = search.childCount
        flightSearchRequest.infantCount = search.infantCount
        flightSearchRequest.travelClass = search.travelClass
        refreshAllViews()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results can arrive before onViewCreated has created the request, and in that case they
        // are dropped.
        if (!::flightSearchRequest.isInitialized) {
            return
        }
        // Both branches act on any result code as long as data is present.
        when (requestCode) {
            1 -> if (data != null) {
                // The result must carry a FlightCalendarResponse under this key; a missing extra
                // makes the non-null cast throw.
                val flightCalendarResponse = data.getSerializableExtra(
                    "FLIGHT_CALENDAR_RESPONSE"
                ) as FlightCalendarResponse
                val calendarDates = flightCalendarResponse.calendarDates
                if (calendarDates != null) {
                    flightSearchRequest.departDate = calendarDates.departDate
                    val returnDate = calendarDates.returnDate
                    // A null or epoch-or-earlier return date leaves the stored return date
                    // untouched. For example, a one-way pick returning Date(0) keeps the previous
                    // value.
                    if (returnDate != null && returnDate.time > 0) {
                        flightSearchRequest.returnDate = returnDate
                    }
                }
                // Runs even when no calendar dates came back, which just repaints the current
                // ones.
                updateDates()
            }
            2 -> if (data != null) {
                val arguments =
                    data.getSerializableExtra("KEY_ARGUMENTS") as TravellerAndClassSelectionActivity.Arguments
                // Copies class and all three traveller counts, then repaints only the passenger
                // and class views, since nothing else reads these fields.
                flightSearchRequest.travelClass = arguments.travelClass
                flightSearchRequest.adultCount = arguments.adultTraveller
                flightSearchRequest.childCount = arguments.childrenTraveller
                flightSearchRequest.infantCount = arguments.infantTraveller
                updatePassengerCount()
                updateTravelClass()
            }
        }
    }

    companion object {

        /**
         * canonicalName is nullable, so the tag is typed String?.
         */
        val TAG: String? = FlightSearchFormFragment::class.java.canonicalName

        private fun trackEvent(event: String, label: String?) {
            // Every form event goes under the "flight_search_form" category, with an optional
            // label.
            JalronoTracker.getInstance().trackEvent(null, "flight_search_form", event, label)
        }

        /**
         * Companion members can reach the fragment's private state, so the fragment is passed in
         * explicitly. The nearby option is enabled only for origin search.
         */
        private fun openOriginSearch(fragment: FlightSearchFormFragment) {
            if (fragment::flightSearchRequest.isInitialized) {
                trackEvent("select_origin", null)

                fragment.showAirportSearch(true, null) { airport ->
                    if (airport == fragment.flightSearchRequest.arriveAirport) {
                        Toast.makeText(
                            fragment.context,
                            R.string.error_depart_arrival_same,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (airport != fragment.flightSearchRequest.departAirport) {
                        fragment.flightSearchRequest.departAirport = airport
                        fragment.updateFromAirport(fragment.flightSearchRequest.departAirport)
                    }
                }
            }
        }

        private fun openDestinationSearch(fragment: FlightSearchFormFragment) {
            if (fragment::flightSearchRequest.isInitialized) {
                trackEvent("select_destination", null)

                // The current departure airport is passed as the destinationAirport parameter, so
                // its code travels to the autocompleter under KEY_DESTINATION_AIRPORT.
                fragment.showAirportSearch(
                    false,
                    fragment.flightSearchRequest.departAirport
                ) { airport ->
                    if (airport == fragment.flightSearchRequest.departAirport) {
                        Toast.makeText(
                            fragment.context, R.string.error_depart_arrival_same,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (airport != fragment.flightSearchRequest.arriveAirport) {
                        fragment.flightSearchRequest.arriveAirport = airport
                        fragment.updateToAirport(fragment.flightSearchRequest.arriveAirport)
                    }
                }
            }
        }
    }
}
