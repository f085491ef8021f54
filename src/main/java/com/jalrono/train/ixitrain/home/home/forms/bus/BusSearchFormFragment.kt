/*
 * Drives the bus search form. It keeps one BusSearchRequest holding origin, destination and
 * journey date, and fills it from saved state, from fragment arguments or from the latest recent
 * search. Every change is mirrored into the bound views. Origin, destination and date are each
 * picked in a separate activity started for a result, and onActivityResult sends each answer by
 * request code through the same setters that the initial fill uses. The request property is
 * lateinit and stays unset until one of those sources answers, so the date handler, the search
 * handler and onSaveInstanceState check it before use. The search button's color shows whether the
 * request is complete and dated no earlier than today.
 */
package com.jalrono.train.ixitrain.home.home.forms.bus

import bussearch.BusSearchRequestViewModel
import com.jalrono.analytics.JalronoTracker
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.bus.search.data.BusStation
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.utils.DateUtils
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.bus.BusResultActivity
import com.jalrono.train.ixitrain.home.common.HomeViewModelFactory
import databinding.FragmentBusSearchFormBinding
import java.util.Date
import java.util.LinkedHashMap

class BusSearchFormFragment : BaseFragment() {
    private var cache = LinkedHashMap<Any, Any>()
    /**
     * The setters write into this object; the click handlers and onSaveInstanceState read it. It
     * stays unset until saved state, arguments or the recent-search observer supply a value.
     */
    private lateinit var busSearchRequest: BusSearchRequest
    private lateinit var binding: FragmentBusSearchFormBinding
    private lateinit var busSearchRequestViewModel: BusSearchRequestViewModel
    /**
     * Pattern passed to DateUtils.format for the date label under the date container.
     */
    private val dateFormat: String = "E, dd MMM"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory needs a Context, which is available from onCreate on because the fragment is
        // attached by then.
        busSearchRequestViewModel = ViewModelProviders.of(
            this, HomeViewModelFactory(
                context!!
            )
        )
            .get(BusSearchRequestViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = FragmentBusSearchFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Skipped when nothing has filled the request yet, for example when the view is recreated
        // before recent searches arrive; onViewCreated then falls back to the arguments or to
        // recent searches.
        if (::busSearchRequest.isInitialized) {
            outState.putSerializable(KEY_BUS_SEARCH_REQUEST, busSearchRequest)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Origin and destination share one picker activity, and only the request code tells
        // onActivityResult which field the returned station fills.
        binding.routeGroup.from.root.setOnClickListener {
            logEvent(this, "From")
            Intent(context, BusSearchAutoCompleterActivity::class.java).let {
                startActivityForResult(it, REQUEST_CODE_ORIGIN)
            }
        }
        binding.routeGroup.to.root.setOnClickListener {
            logEvent(this, "To")
            Intent(context, BusSearchAutoCompleterActivity::class.java).let {
                startActivityForResult(it, REQUEST_CODE_DESTINATION)
            }
        }
        binding.dateContainer.setOnClickListener {
            // Taps that come before the request exists are ignored; otherwise the calendar
            // receives the whole current request as an extra.
            if (!::busSearchRequest.isInitialized) return@setOnClickListener
            logEvent(this, "Date")
            Intent(context, BusCalendarActivity::class.java).let {
                it.putExtra(KEY_BUS_SEARCH_REQUEST, busSearchRequest)
                startActivityForResult(it, REQUEST_CODE_DATE)
            }
        }
        binding.searchButton.setOnClickListener {
            if (!::busSearchRequest.isInitialized) return@setOnClickListener
            logEvent(this, "Request Submitted")
            // Station ids are strings here: toLongOrNull turns "42" into 42, and turns a missing
            // station or an id such as "x42" into 0.
            Intent(context, BusResultActivity::class.java).let {
                // The bus results take the search with numeric station ids under KEY_SEARCH_REQUEST.
                it.putExtra("KEY_SEARCH_REQUEST", com.jalrono.lib.bus.common.entity.BusSearchRequest(
                    busSearchRequest.originBusStation?.name, busSearchRequest.originBusStation?.id?.toLongOrNull() ?: 0,
                    busSearchRequest.destinationBusStation?.name, busSearchRequest.destinationBusStation?.id?.toLongOrNull() ?: 0,
                    busSearchRequest.journeyDate))
                startActivity(it)
            }
        }

        binding.routeGroup.swap.setOnClickListener {
            logEvent(this, "Swap Clicked")
            // The result of swap() goes through applySearchRequest, which runs the same-city
            // checks again and refreshes the labels and the button color.
            busSearchRequest.swap().let { busSearchRequest ->
                applySearchRequest(busSearchRequest)
            }
        }

        // The sources are tried in order: saved instance state first, then fragment arguments,
        // then an asynchronous lookup of the single most recent search, whose observer sets the
        // request later.
        if (savedInstanceState?.containsKey(KEY_BUS_SEARCH_REQUEST) == true) {
            busSearchRequest =
                savedInstanceState.getSerializable(KEY_BUS_SEARCH_REQUEST) as BusSearchRequest
            applySearchRequest(busSearchRequest)
        } else {
            if (arguments?.containsKey(KEY_BUS_SEARCH_REQUEST) == true) {
                busSearchRequest = arguments?.getSerializable(KEY_BUS_SEARCH_REQUEST) as BusSearchRequest
                applySearchRequest(busSearchRequest)
            } else {
                // Observed with viewLifecycleOwner, so the observer stops when the view is
                // destroyed and is not registered twice when the view is recreated.
                busSearchRequestViewModel.getRecentSearches(1).observe(
                    viewLifecycleOwner,
                    RecentSearchesObserver(this)
                )
            }
        }
    }

    // Prefills the form with the latest recent search, or starts an empty request
    private class RecentSearchesObserver(private val fragment: BusSearchFormFragment) :
        Observer<List<BusSearchRequest>> {
        /**
         * Only the first element is used, since the query asks for one search.
         */
        override fun onChanged(busSearchRequests: List<BusSearchRequest>?) {
            if (!busSearchRequests.isNullOrEmpty()) {
                val busSearchRequest = busSearchRequests[0]
                // A recent search dated before today is dropped as a whole, not just its date. The
                // form starts empty with today as the journey date, the same as when there are no
                // recent searches.
                if (!DateUtils.isBeforeToday(busSearchRequest.journeyDate)) {
                    fragment.busSearchRequest = busSearchRequest
                    fragment.applySearchRequest(busSearchRequest)
                    fragment.updateBackgroundColor()
                } else {
                    fragment.busSearchRequest = BusSearchRequest(null, null, null, null)
                    fragment.busSearchRequest.journeyDate = Date()
                    fragment.applySearchRequest(fragment.busSearchRequest)
                    fragment.updateBackgroundColor()
                }
            } else {
                fragment.busSearchRequest = BusSearchRequest(null, null, null, null)
                fragment.busSearchRequest.journeyDate = Date()
                fragment.applySearchRequest(fragment.busSearchRequest)
                fragment.updateBackgroundColor()
            }
        }
    }

    /**
     * Values are copied field by field into the fragment's busSearchRequest through the same-city
     * checks, so a station rejected there leaves the previous one in place. The origin is checked
     * against the current destination before the destination is replaced, so the order of these
     * calls decides which side a conflict rejects.
     */
    private fun applySearchRequest(searchRequest: BusSearchRequest) {
        onOriginSelected(searchRequest.originBusStation)
        onDestinationSelected(searchRequest.destinationBusStation)
        setJourneyDate(searchRequest.journeyDate)
        updateBackgroundColor()
    }

    /**
     * Example: with both stations set and today's date the button gets the accent color; the same
     * request dated yesterday, or any missing field, gives the disabled color.
     */
    private fun updateBackgroundColor() {
        val colorResId = if (busSearchRequest.originBusStation != null
            && busSearchRequest.destinationBusStation != null
            && busSearchRequest.journeyDate != null
        ) {
            if (!DateUtils.isBeforeToday(busSearchRequest.journeyDate)) {
                R.color.colorAccentLight
            } else {
                R.color.bg_btn_disabled
            }
        } else {
            R.color.bg_btn_disabled
        }
        binding.searchButton.setBackgroundColor(ContextCompat.getColor(context!!, colorResId))
    }

    /**
     * Stores the station without a same-city check; onOriginSelected does that check for its
     * callers. Null restores the "from" placeholder and disables the label. This class only ever
     * makes the swap button visible, never hides it.
     */
    private fun setOrigin(busStation: BusStation?) {
        busSearchRequest.originBusStation = busStation
        if (busStation != null) {
            binding.routeGroup.swap.visibility = View.VISIBLE
            binding.routeGroup.from.stationName.text = busStation.name
            binding.routeGroup.from.stationName.isEnabled = true
        } else {
            binding.routeGroup.from.stationName.text = getString(R.string.from)
            binding.routeGroup.from.stationName.isEnabled = false
        }
    }

    private fun setDestination(busStation: BusStation?) {
        // Repeats the check that onDestinationSelected does, so a direct call also refuses a
        // destination that matches the origin.
        if (busStation != null && isSameCity(busStation, busSearchRequest.originBusStation)) {
            Toast.makeText(context, R.string.bus_search_same_city_error_message, Toast.LENGTH_SHORT)
                .show()
            return
        }
        busSearchRequest.destinationBusStation = busStation
        if (busStation != null) {
            binding.routeGroup.swap.visibility = View.VISIBLE
            binding.routeGroup.to.stationName.text = busStation.name
            binding.routeGroup.to.stationName.isEnabled = true
        } else {
            binding.routeGroup.to.stationName.text = getString(R.string.to)
            binding.routeGroup.to.stationName.isEnabled = false
        }
    }

    /**
     * Names are compared ignoring case, so "Agra" and "AGRA" count as one city. When other is
     * null, Kotlin's nullable equals returns false unless current.name is also null.
     */
    private fun isSameCity(current: BusStation, other: BusStation?): Boolean {
        return other?.name.equals(current.name, ignoreCase = true)
    }

    private fun setJourneyDate(date: Date) {
        busSearchRequest.journeyDate = date
        // The label is formatted from the value just stored in the request.
        binding.dateText.text = DateUtils.format(busSearchRequest.journeyDate, dateFormat)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            // A picker may return a whole request under KEY_BUS_SEARCH_REQUEST. If it casts to
            // BusSearchRequest, it replaces all three fields and the per-code handling below is
            // skipped.
            if (data != null && data.extras != null && data.extras!!.containsKey(
                    KEY_BUS_SEARCH_REQUEST
                )
            ) {
                val busSearchRequest =
                    data.extras!!.getSerializable(KEY_BUS_SEARCH_REQUEST) as? BusSearchRequest
                if (busSearchRequest != null) {
                    applySearchRequest(busSearchRequest)
                    updateBackgroundColor()
                    return
                }
            }
            // Otherwise a single value is read by request code: a station under KEY_BUS_STATION
            // for origin or destination, or a Date under KEY_SELECTED_DATE for the date.
            if (requestCode == REQUEST_CODE_ORIGIN) {
                onOriginSelected(data?.getSerializableExtra("KEY_BUS_STATION") as BusStation)
            } else if (requestCode == REQUEST_CODE_DESTINATION) {
                onDestinationSelected(data?.getSerializableExtra("KEY_BUS_STATION") as BusStation)
            } else if (requestCode == REQUEST_CODE_DATE) {
                onDateSelected(data?.getSerializableExtra("KEY_SELECTED_DATE") as Date)
            }
            // Runs after any single change so the button color follows the new completeness.
            updateBackgroundColor()
        }
    }

    private fun onOriginSelected(selectedBusStation: BusStation?) {
        // A station matching the current destination is refused with a toast, and the old origin
        // is kept; null passes through and clears the origin.
        if (selectedBusStation != null && isSameCity(selectedBusStation, busSearchRequest.destinationBusStation)) {
            Toast.makeText(context, R.string.bus_search_same_city_error_message, Toast.LENGTH_SHORT)
                .show()
            return
        }
        setOrigin(selectedBusStation)
    }

    private fun onDestinationSelected(selectedBusStation: BusStation?) {
        if (selectedBusStation != null && isSameCity(selectedBusStation, busSearchRequest.originBusStation)) {
            Toast.makeText(context, R.string.bus_search_same_city_error_message, Toast.LENGTH_SHORT)
                .show()
            return
        }
        setDestination(selectedBusStation)
    }

    private fun onDateSelected(selectedDate: Date) {
        setJourneyDate(selectedDate)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        cache.clear()
    }

    companion object {
        val TAG = BusSearchFormFragment::class.java.canonicalName

        private const val KEY_BUS_SEARCH_REQUEST = "KEY_BUS_SEARCH_REQUEST"
        /**
         * The codes only need to differ from each other, since onActivityResult tells the pickers
         * apart by them.
         */
        private const val REQUEST_CODE_ORIGIN = 100
        private const val REQUEST_CODE_DESTINATION = 101
        private const val REQUEST_CODE_DATE = 103

        /**
         * Reports a tap to the tracker with a fixed category and action, the given label, and null
         * as the last argument.
         */
        fun logEvent(busSearchFormFragment: BusSearchFormFragment, label: String) {
            JalronoTracker.getInstance().trackEvent(
                busSearchFormFragment.context,
                "BusSearchFormFragment",
                "bus_search_form",
                label,
                null
            )
        }
    }
}
