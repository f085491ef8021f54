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
import com.jalrono.lib.hotels.core.search.module.HotelSearchModule
import com.jalrono.lib.hotels.core.search.module.HotelSearchRequestModule
import com.jalrono.train.ixitrain.common.recyclerview.viewrenderer.ViewRenderer
import com.jalrono.train.ixitrain.databinding.FragmentHotelSearchFormBinding
import com.jalrono.train.ixitrain.entertainment2.common.ResourceProviderImpl
import com.jalrono.train.ixitrain.home.home.forms.hotel.location.LocationFetcherImpl
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.FormRows
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchStateSource
import com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel.HotelSearchVM

import java.util.Date

@StabilityInferred(parameters = 0)
class HotelSearchFormFragment : BaseFragment() {

    companion object {
        @JvmField
        val TAG: String? = HotelSearchFormFragment::class.java.canonicalName
    }

    lateinit var viewModel: HotelSearchStateSource

    lateinit var binding: FragmentHotelSearchFormBinding

    /**
     * Request code 1 returns dates and 2 returns the room list. Any other code is only passed to
     * super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode) {
            1 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Both extras must hold Date values. The non-null casts throw if either is
                    // missing. The keys must match the sender's exactly.
                    val checkInDate = data.getSerializableExtra("KEY_CHECK_IN_DATE") as Date
                    val checkOutDate = data.getSerializableExtra("KEY_CHECK_OUT_DATA") as Date
                    // Check-in is applied before check-out.
                    viewModel.onCheckInChanged(checkInDate)
                    viewModel.onCheckOutChanged(checkOutDate)
                }
            }

            2 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val roomChoiceJson = data.getSerializableExtra("KEY_ROOM_LIST")
                    (roomChoiceJson as? ArrayList<*>)?.let {
                        viewModel.onRoomChoicesChanged(it)
                    }
                }
            }
        }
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

        // Same activity-scoped HotelSearchVM as the autocompleter, seen here only through
        // HotelSearchStateSource.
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

        // Each stream feeds the observer that writes its binding field: validRequest goes to
        // dateObserver, errorMessage to roomsObserver, and invalidRow to errorObserver.
        viewModel.formData.observe(viewLifecycleOwner, searchRowsObserver)
        viewModel.validRequest.observe(viewLifecycleOwner, dateObserver)
        viewModel.errorMessage.observe(viewLifecycleOwner, roomsObserver)
        viewModel.invalidRow.observe(viewLifecycleOwner, errorObserver)

        binding.etDestinationOrHotelName.setOnClickListener {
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

    val searchRowsObserver = Observer<List<ViewRenderer<*>>> {
        // If the binding has no adapter, the rows are dropped.
        binding.adapter?.loadData(it)
    }

    val dateObserver = Observer<Boolean> {
        binding.validRequest = it
    }

    val roomsObserver = Observer<String?> {
        binding.message = it
    }

    val errorObserver = Observer<FormRows?> {
        // Only LOCATION moves focus. Other rows and null do nothing.
        when (it) {
            FormRows.LOCATION -> binding.etDestinationOrHotelName.requestFocus()
            else -> {}
        }
    }
}
