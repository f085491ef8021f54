package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest
import com.jalrono.lib.hotels.core.search.data.RoomChoice
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.Event
import java.util.Date

/** The hotel search form's side of the search: what it shows, the rows tapped, and the search it hands on. */
interface HotelSearchStateSource {

	val formData: LiveData<FormData?>

	/** A search that passed the checks, to open the results with. */
	val validRequest: MutableLiveData<Event<HotelSearchRequest>>

	val errorMessage: MutableLiveData<Event<String>>

	val invalidRow: MutableLiveData<Event<FormRows>>

	/** The row tapped whose picker should open. */
	val openPicker: LiveData<Event<FormRows>>

	fun onhotelLocationSearchClicked()

	fun onSearchDateClicked()

	fun onRoomPickClicked()

	fun onSearchClicked()

	fun createCalendarArguments(): HotelCalendarActivity.Arguments

	fun searchHotels()

	fun onCheckInChanged(date: Date?)

	fun onCheckOutChanged(date: Date?)

	fun onRoomChoicesChanged(roomChoices: ArrayList<RoomChoice>?)

	fun copyCurrentRequest(): HotelSearchRequest
}
