/*
 * Drives the hotel search form. Row taps and the search button only call the activity-scoped
 * HotelSearchVM, which answers through LiveData streams that this fragment turns into bindings and
 * navigation. A picker event either adds the place search fragment over the activity content or
 * starts the calendar or room screen for a result. onActivityResult then feeds request codes 1 and
 * 2 back into the view model. A valid request is converted to the results-side HotelSearchRequest
 * and opens either the hotel detail or the results list.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewcontroller

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.compose.runtime.internal.StabilityInferred
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.lib.hotels.common.RoomUtil
import com.jalrono.lib.hotels.common.entity.Room
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest
import com.jalrono.lib.hotels.core.search.data.RoomChoice
import com.jalrono.lib.hotels.core.search.module.HotelSearchModule
import com.jalrono.lib.hotels.core.search.module.HotelSearchRequestModule
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity
import com.jalrono.train.ixitrain.databinding.FragmentHotelSearchFormBinding
import com.jalrono.train.ixitrain.entertainment2.common.ResourceProviderImpl
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.Event
import com.jalrono.train.ixitrain.home.home.forms.hotel.location.LocationFetcherImpl
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.FormData
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.FormRows
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchStateSource
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchVM
import com.jalrono.train.ixitrain.hotels.HotelDetailActivity
import com.jalrono.train.ixitrain.hotels.HotelResultActivity

import java.util.Date

@StabilityInferred(parameters = 0)
class HotelSearchFormFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String? = HotelSearchFormFragment::class.java.canonicalName
    }

    /**
     * The same HotelSearchVM the place search screen uses, typed here as HotelSearchStateSource.
     */
    lateinit var viewModel: HotelSearchStateSource

    lateinit var binding: FragmentHotelSearchFormBinding

    /**
     * Codes 1 and 2 match the dates and rooms launches in pickerObserver; a result other than
     * RESULT_OK, or one with no data, leaves the form unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val checkInDate = data.getSerializableExtra("KEY_CHECK_IN_DATE") as Date
                    val checkOutDate = data.getSerializableExtra("KEY_CHECK_OUT_DATA") as Date
                    // The calendar returns both dates in one result, so both are passed on,
                    // check-in first.
                    viewModel.onCheckInChanged(checkInDate)
                    viewModel.onCheckOutChanged(checkOutDate)
                }
            }

            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // If the extra is not an ArrayList, the as? cast gives null and the room
                    // choices stay as they were.
                    val roomChoiceJson = data.getSerializableExtra("KEY_ROOM_LIST")
                    (roomChoiceJson as? ArrayList<RoomChoice>)?.let {
                        viewModel.onRoomChoicesChanged(it)
                    }
                }
            }
        }
        // Called for every request code, after the form is updated.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentHotelSearchFormBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to the activity, so this is the same instance HotelAutoCompleterFragment obtains
        // with the same call.
        val hotelSearchStateSource = ViewModelProviders.of(
            requireActivity(),
            HotelSearchVM.HotelSearchVMFactory(
                HotelSearchModule().provideHotelSearchRepository(),
                HotelSearchRequestModule().provideHotelSearchRequestRepository(requireContext()),
                ResourceProviderImpl(requireContext()),
                LocationFetcherImpl(requireActivity())
            )
        ).get(HotelSearchVM::class.java)

        viewModel = hotelSearchStateSource

        // Each stream feeds its observer: validRequest goes to dateObserver (which opens the
        // results), errorMessage to roomsObserver, invalidRow to errorObserver, and the row tapped
        // to pickerObserver.
        viewModel.formData.observe(viewLifecycleOwner, searchRowsObserver)
        viewModel.validRequest.observe(viewLifecycleOwner, dateObserver)
        viewModel.errorMessage.observe(viewLifecycleOwner, roomsObserver)
        viewModel.invalidRow.observe(viewLifecycleOwner, errorObserver)
        viewModel.openPicker.observe(viewLifecycleOwner, pickerObserver)

        binding.etDestinationOrHotelName.setOnClickListener {
            // Row taps only notify the view model; the screens open when it emits on openPicker.
            viewModel.onhotelLocationSearchClicked()
        }

        binding.etDate.setOnClickListener {
            viewModel.onSearchDateClicked()
        }
        binding.etRooms.setOnClickListener {
            viewModel.onRoomPickClicked()
        }
        binding.btnSearch.setOnClickListener {
            viewModel.onSearchClicked()
        }

    }

    val searchRowsObserver = Observer<FormData?> {
        // Writes the whole form state into the layout binding on each emission, null included.
        binding.formData = it
    }

    /**
     * A valid search opens what the hotel search form opens: a single hotel's detail, else the
     * results of the place.
     */
    val dateObserver = Observer<Event<HotelSearchRequest>> { event ->
        val request = event.getContentIfNotHandled() ?: return@Observer
        // Only SINGLE_HOTEL_DATED opens the detail screen; every other mode, near me included,
        // opens the results list titled with the request's cityName.
        val intent = if (request.searchMode == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
            Intent(requireContext(), HotelDetailActivity::class.java).setAction("ACTION_LOAD_FROM_MID")
        } else {
            Intent(requireContext(), HotelResultActivity::class.java).putExtra("KEY_TITLE", request.cityName)
        }
        // Both screens get the converted request under the same extra key.
        startActivity(intent.putExtra("KEY_HOTEL_SEARCH_REQUEST", toResultsRequest(request)))
    }

    val roomsObserver = Observer<Event<String>> {
        // Whatever getContentIfNotHandled returns, null included, is written to binding.message.
        binding.message = it.getContentIfNotHandled()
    }

    /** The place search opens over the form; the dates and rooms screens answer with request codes 1 and 2. */
    val pickerObserver = Observer<Event<FormRows>> {
        when (it.getContentIfNotHandled()) {
            // Adding over android.R.id.content keeps the form underneath.
            // HotelAutoCompleterFragment pops this back-stack entry, because its
            // parentFragmentManager is this activity's manager.
            FormRows.LOCATION -> requireActivity().supportFragmentManager.beginTransaction()
                .add(android.R.id.content, HotelAutoCompleterFragment(), HotelAutoCompleterFragment.TAG)
                .addToBackStack(HotelAutoCompleterFragment.TAG).commit()
            // The calendar starts from the view model's current arguments and answers with request
            // code 1.
            FormRows.DATE -> startActivityForResult(Intent(requireContext(), HotelCalendarActivity::class.java)
                .putExtra(HotelCalendarActivity.KEY_ARGUMENTS, viewModel.createCalendarArguments()), 1)
            // The room screen gets a copy of the current request and answers with code 2 and
            // KEY_ROOM_LIST.
            FormRows.TRAVEL_STYLE -> startActivityForResult(Intent(requireContext(), HotelPersonaAndRoomSelectionActivity::class.java)
                .putExtra("KEY_HOTEL_SEARCH_REQUEST", viewModel.copyCurrentRequest()), 2)
            null -> {}
        }
    }

    /** The search as the hotel results and detail screens take it; near me and a locality search by their coordinates. */
    private fun toResultsRequest(src: HotelSearchRequest): com.jalrono.lib.hotels.common.entity.HotelSearchRequest {
        val dest = com.jalrono.lib.hotels.common.entity.HotelSearchRequest()
        // Every mode other than NEAR_ME and LOCALITY is matched by constant name. valueOf throws
        // IllegalArgumentException if the target enum lacks that name, for example a mode that
        // exists on one side only.
        dest.searchMode = when (src.searchMode) {
            HotelSearchRequest.SearchMode.NEAR_ME, HotelSearchRequest.SearchMode.LOCALITY ->
                com.jalrono.lib.hotels.common.entity.HotelSearchRequest.SearchMode.LAT_LNG
            else -> com.jalrono.lib.hotels.common.entity.HotelSearchRequest.SearchMode.valueOf(src.searchMode.name)
        }
        dest.cityMId = src.cityMId
        dest.cityName = src.cityName
        dest.setHotelXId(src.hotelXid)
        dest.hotelMId = src.hotelMId
        dest.hotelName = src.hotelName
        dest.stateName = src.stateName
        dest.countryName = src.countryName
        dest.latitude = src.latitude
        dest.longitude = src.longitude
        dest.airportCode = src.airportCode
        dest.stationCode = src.stationCode
        dest.checkInDate = src.checkInDate
        dest.checkOutDate = src.checkOutDate
        // Each RoomChoice becomes one Room with its persona matched by name, and RoomUtil then
        // sets the counts: a choice of 2 adults and 1 child gives a Room with those counts. An
        // empty choice list gives an empty roomList.
        dest.roomList = src.roomChoiceList.map { choice ->
            Room(Room.Persona.valueOf(choice.persona.name)).also {
                RoomUtil.setAdultCount(it, choice.adultCount)
                RoomUtil.setChildCount(it, choice.childCount)
            }
        }
        return dest
    }

    val errorObserver = Observer<Event<FormRows>> {
        // Only an invalid LOCATION row gets a response, by focusing the destination field; other
        // rows are ignored here.
        when (it.getContentIfNotHandled()) {
            FormRows.LOCATION -> binding.etDestinationOrHotelName.requestFocus()
            else -> {}
        }
    }
}
