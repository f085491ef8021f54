package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

import androidx.lifecycle.MutableLiveData
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.Event

/** What the hotel autocompleter does with the search: its query, the place picked, and the list it shows. */
interface HotelSearchActions {

	val searchResults: MutableLiveData<UiState<List<Any>>>

	/** True once a place is picked: the autocompleter closes. */
	val closeSheet: MutableLiveData<Event<Boolean>>

	fun onQueryChanged(query: String?)

	fun onSuggestionSelected(id: String)

	fun onPopularCitySelected(id: String)

	fun fetchLocation()
}
