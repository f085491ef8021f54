/*
 * Shows an airport picker: a search box over a list that mixes nearby, popular, searched and
 * recent airports. onAttach creates the airport view model. onCreate subscribes to its LiveData
 * and to the recent-search view model, and each observer writes into the shared autoCompleterData
 * and then calls refreshItems to rebuild the list the adapter draws. onViewCreated wires the views
 * only when a listener is set, then starts the recent, popular and nearby fetches. Nearby airports
 * need both location permission and the location service, and a shared preference makes the
 * automatic permission prompt happen on the first open only.
 */
package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import android.Manifest
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.flights.core.search.data.FlightSearchRequest
import com.jalrono.lib.flights.core.search.repo.AirportSearchRepositoryImpl
import com.jalrono.lib.flights.entity.common.Airport
import com.jalrono.lib.utils.FeedbackUtils
import com.jalrono.lib.utils.LocationHelper
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.databinding.AirportAutoCompleterBinding
import com.jalrono.train.ixitrain.home.home.common.di.AirportAutoCompleterViewModelProvider
import com.jalrono.train.ixitrain.home.home.forms.flight.recentsearch.RecentFlightSearchViewModel
import com.jalrono.train.ixitrain.util.Utils
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import javax.inject.Inject

class AirportAutoCompleterFragment : BaseFragment() {

    companion object {
        val TAG: String = AirportAutoCompleterFragment::class.java.canonicalName
    }

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var binding: AirportAutoCompleterBinding
    /**
     * Assigned by hand in onAttach before onCreate registers its observers on it.
     */
    @Inject
    lateinit var airportViewModel: AirportAutoCompleterViewModel
    /**
     * Obtained in onCreate through ViewModelProviders, scoped to this fragment.
     */
    lateinit var recentSearchViewModel: RecentFlightSearchViewModel
    /**
     * Stays null until onViewCreated builds it, and that happens only when a listener is set;
     * until then refreshItems updates items without notifying anything.
     */
    var adapter: AirportAutoCompleterAdapter? = null

    /**
     * Must be set before the view is created, otherwise no view gets wired.
     */
    var listener: AirportSelectionListener? = null
    var nearbyEnabled = true
    val autoCompleterData = AirportAutoCompleterData()
    /**
     * This same list instance is handed to the adapter, so the clear and addAll in refreshItems
     * are what the adapter shows.
     */
    var items = ArrayList<Any>()

    /**
     * With permission already granted it fetches at once, and requestPermission doubles as the
     * flag for the location-service toast. Without permission it asks for coarse and fine location
     * only when requestPermission is true. Otherwise it does nothing.
     */
    fun checkLocationAndFetch(requestPermission: Boolean) {
        if (!nearbyEnabled) return
        if (Utils.hasLocationPermission(context)) {
            fetchNearbyAirports(requestPermission)
        } else if (requestPermission && !Dexter.isRequestOngoing()) {
            // A permission request already asked waits for its answer; this one is dropped.
            Dexter.checkPermissions(object : MultiplePermissionsListener {
                    // Fetches only when every requested permission is granted; any denial, or a
                    // null report, ends silently.
                    override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                        report?.run {
                            if (areAllPermissionsGranted()) {
                                fetchNearbyAirports(requestPermission)
                            }
                        }
                    }

                    // Goes on with the system prompt without showing any rationale of its own.
                    override fun onPermissionRationaleShouldBeShown(
                        permissions: MutableList<PermissionRequest>?,
                        token: PermissionToken?
                    ) {
                        token?.continuePermissionRequest()
                    }
                },
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
    }

    /**
     * Does nothing while detached, because context is null then. With the location service off, it
     * only shows a toast, and only when showLocationError is true.
     */
    fun fetchNearbyAirports(showLocationError: Boolean) {
        context?.apply {
            if (Utils.isLocationEnabled(this)) {
                val locationClient = LocationHelper.getInstance(this)
                locationClient.requestLocation(false, false, object : LocationHelper.Callback {
                    // Location errors and request notices are ignored, so the nearby list simply
                    // stays unchanged.
                    override fun onError() {

                    }

                    override fun onLocationRequested() {

                    }

                    override fun onLocationReceived(location: Location?) {
                        // A null location is skipped; otherwise its latitude and longitude go to
                        // the view model, whose result arrives through nearbyObserver.
                        location?.run {
                            airportViewModel.fetchNearbyAirports(latitude, longitude)
                        }
                    }
                })
            } else if (showLocationError) {
                Utils.showToast(this, getString(R.string.location_service_not_available))
            }
        }
    }

    /**
     * Rebuilds the whole list from autoCompleterData.flatten. While detached it skips the rebuild,
     * but the data stays stored and the next call picks it up.
     */
    fun refreshItems() {
        context?.run {
            items.clear()
            items.addAll(autoCompleterData.flatten(this).toList())
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Reads the event through getContentIfNotHandled; a null result or null list leaves the data
     * unchanged. The list is copied into a new ArrayList, so the stored list is separate from the
     * response's.
     */
    val nearbyObserver = Observer<Event<FlightAirportListResponse>> { event ->
        event.getContentIfNotHandled()?.arrayList?.let { airports ->
            autoCompleterData.fromAirports = ArrayList(airports)
            refreshItems()
        }
    }
    /**
     * Does the same for popular airports, filling toAirports.
     */
    val popularObserver = Observer<Event<FlightAirportListResponse>> { event ->
        event.getContentIfNotHandled().also {
            it?.arrayList?.let {
                autoCompleterData.toAirports = ArrayList(it)
                refreshItems()
            }
        }
    }
    /**
     * Because also runs even on a null result, a handled event or null content sets pendingItem to
     * null.
     */
    val pendingObserver = Observer<Event<PendingAirportItem?>> { event ->
        event.getContentIfNotHandled().also {
            airportViewModel.pendingItem = it
        }
    }

    /**
     * Uses no event wrapper, so every emission, redeliveries included, is applied again.
     */
    val recentObserver = Observer<List<FlightSearchRequest>> { searches ->
        autoCompleterData.handleRecentResponse(searches)
        refreshItems()
    }

    /**
     * Each attach creates a new view model directly through the provider rather than through
     * ViewModelProviders. It is done before super.onAttach so it exists before onCreate.
     */
    override fun onAttach(context: Context) {
        // Injects the fragment's dependencies
        airportViewModel = AirportAutoCompleterViewModelProvider(AirportSearchRepositoryImpl())()
        super.onAttach(context)
    }

    /**
     * Observers use the fragment as their lifecycle owner, so they stay registered until the
     * fragment is destroyed, not just its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        recentSearchViewModel = ViewModelProviders.of(this)
            .get(RecentFlightSearchViewModel::class.java)

        with(airportViewModel) {
            nearbyAirports.observe(this@AirportAutoCompleterFragment, nearbyObserver)
            popularAirports.observe(this@AirportAutoCompleterFragment, popularObserver)
            pendingFlightItem.observe(this@AirportAutoCompleterFragment, pendingObserver)
            // What is typed shows its airports instead of the popular ones.
            getSearchResultsLiveData().observe(this@AirportAutoCompleterFragment, Observer { event ->
                event.getContentIfNotHandled()?.arrayList?.let {
                    autoCompleterData.searchAirports = ArrayList(it)
                    refreshItems()
                }
            })
        }
        recentSearchViewModel.recentSearches.observe(this, recentObserver)

        // A missing bundle or key both mean nearby is enabled.
        nearbyEnabled = arguments?.getBoolean("KEY_NEARBY_ENABLED", true) ?: true
        autoCompleterData.isRefreshing = nearbyEnabled
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        binding = AirportAutoCompleterBinding.inflate(inflater, container, false)
        return binding.root
    }

    /**
     * Without a listener, the keyboard, text watcher, adapter and click handlers are all skipped,
     * but the fetches below still run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listener?.let {
            with(binding) {
                etSearch.apply {
                    FeedbackUtils.showKeyboard(requireActivity(), this)
                    requestFocus()
                    addTextChangedListener(AirportSearchTextWatcher(this@AirportAutoCompleterFragment))
                }
                rvAirports.apply {
                    layoutManager = LinearLayoutManager(context)
                    addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                    this@AirportAutoCompleterFragment.adapter =
                        AirportAutoCompleterAdapter(items, it) { checkLocationAndFetch(true) }
                    setAdapter(this@AirportAutoCompleterFragment.adapter)
                }
                nearbyView.setOnClickListener { _ -> it.onNearbyClick() }
                // Clearing already-empty text is skipped so the text watcher isn't triggered
                // needlessly.
                clearButton.setOnClickListener { _ ->
                    if (etSearch.text.isEmpty()) return@setOnClickListener
                    etSearch.text.clear()
                }
            }
        }

        recentSearchViewModel.fetchRecentSearches(4)

        // A destination code switches to fetchPopularAirportsBasedOnDeparture with that code;
        // otherwise the general popular list is fetched.
        val destinationCode = arguments?.getString("KEY_DESTINATION_AIRPORT")
        if(destinationCode != null) airportViewModel.fetchPopularAirportsBasedOnDeparture(destinationCode)
        else airportViewModel.fetchPopularAirports()
        if (nearbyEnabled) {
            // Take the first open: the key is missing, so it reads true, is written as false with
            // a synchronous commit, and the user may be prompted. On a second open it reads false,
            // so airports are fetched only if permission is already held, and no toast is shown.
            val requestPermission =
                PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean("KEY_SHARED_PREF_AUTO_PERMISSION_REQUEST", true)
            if (requestPermission) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean("KEY_SHARED_PREF_AUTO_PERMISSION_REQUEST", false).commit()
            }
            checkLocationAndFetch(requestPermission)
        }
    }

    /**
     * Implemented by the host. The fragment calls onNearbyClick from nearbyView itself and passes
     * the listener on to the adapter.
     */
    interface AirportSelectionListener {
        fun onAirportClick(airport: Airport)
        fun onNearbyClick()
        fun onRecentSearchClick(request: FlightSearchRequest)
    }
}
