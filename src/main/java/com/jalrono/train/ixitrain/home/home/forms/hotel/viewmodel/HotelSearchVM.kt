/*
 * Backs a hotel search form and the picker sheet that opens over it. The request being edited
 * lives in currentRequest, and formData turns it into the location, date and party text the form
 * shows. Most edits clone the request, change the clone and set it back, so observers always
 * receive a new object. At construction it loads earlier requests and popular cities in parallel
 * and publishes them as rows in searchResults. Typing three or more characters replaces those rows
 * with autocomplete suggestions. Picking a row rebuilds the request and fires closeSheet, and
 * searchHotels validates the request before emitting validRequest.
 */
package com.jalrono.train.ixitrain.home.home.forms.hotel.viewmodel

import com.jalrono.lib.utils.CalendarUtils
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.Transformations
import com.jalrono.lib.hotels.core.search.RoomChoiceUtils
import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest
import com.jalrono.lib.hotels.core.search.data.RoomChoice
import com.jalrono.lib.hotels.core.search.entity.AutoCompleterEntity
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity
import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper
import com.jalrono.lib.hotels.core.search.repo.HotelSearchRepository
import com.jalrono.lib.hotels.core.search.repo.HotelSearchRequestRepository
import com.jalrono.lib.utils.DateUtils
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.entertainment2.common.ResourceProvider
import com.jalrono.train.ixitrain.entertainment2.common.ResourceProviderImpl
import com.jalrono.train.ixitrain.entertainment2.posts.MessageItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.HotelRowItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.PopularCityItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.SectionHeaderItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.adapter.data.TitleItem
import com.jalrono.train.ixitrain.home.home.forms.hotel.location.LocationFetcher
import com.jalrono.train.ixitrain.home.home.forms.hotel.location.LocationFetcherImpl
import com.jalrono.lib.hotels.searchform.activity.HotelCalendarActivity
import com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter.Event
import java.text.ChoiceFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements both the actions the view calls and the state it observes. The four dependencies are
 * passed in so that HotelSearchVMFactory can supply them.
 */
class HotelSearchVM(
	private val searchRepository: HotelSearchRepository,
	private val searchRequestRepository: HotelSearchRequestRepository,
	private val resourceProvider: ResourceProvider,
	private val locationFetcher: LocationFetcher
) : BaseViewModel(), HotelSearchActions, HotelSearchStateSource {

	/**
	 * Holds Loading, Success or Error for the sheet's list. Success lists mix title, section
	 * header, hotel row and popular city items, so the element type is Any.
	 */
	private val _searchResults = MutableLiveData<UiState<List<Any>>>()
	override val searchResults: MutableLiveData<UiState<List<Any>>>
		get() = _searchResults

	private val _errorMessage = MutableLiveData<Event<String>>()
	override val errorMessage: MutableLiveData<Event<String>>
		get() = _errorMessage

	private val _invalidRow = MutableLiveData<Event<FormRows>>()
	override val invalidRow: MutableLiveData<Event<FormRows>>
		get() = _invalidRow

	/**
	 * The view never reads this request directly. It sees the request through formData or receives
	 * a clone from copyCurrentRequest.
	 */
	private val currentRequest = MutableLiveData<HotelSearchRequest>()

	/**
	 * Recomputed on every new value of currentRequest. A null request maps to null FormData.
	 */
	override val formData: LiveData<FormData?> = Transformations.map(currentRequest) { item ->
			item?.let { request ->
				val dates: String? = formatDateRange(request.checkInDate, request.checkOutDate)
				// Each mode reads the name field that the selection code sets for it. For example,
				// CITY_DATED expects cityName and LOCALITY expects localityName to be non-null at
				// this point.
				val location: String = when (request.searchMode) {
					HotelSearchRequest.SearchMode.CITY_DATED, HotelSearchRequest.SearchMode.CITY_DATED_BIASED -> request.cityName!!
					HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED -> request.hotelName!!
					HotelSearchRequest.SearchMode.NEAR_ME -> resourceProvider.getString(R.string.near_me)
					HotelSearchRequest.SearchMode.LOCALITY -> request.localityName!!
					HotelSearchRequest.SearchMode.AROUND_AIRPORT -> String.format(
						Locale.ENGLISH,
						"Near Airport (%s)",
						request.airportCode
					)
					else -> resourceProvider.getString(R.string.hotels)
				}
				// A request with no mode, which shows the generic hotels label above, gets the
				// textview_extra_1 color. Any chosen mode gets white.
				val color = if (request.searchMode != null) {
					resourceProvider.getColor(R.color.white)
				} else {
					resourceProvider.getColor(com.jalrono.mypnrlib.R.color.textview_extra_1)
				}
				var details: String? = null
				if (!request.roomChoiceList.isNullOrEmpty()) {
					// The party label comes only from the first room's persona. A null persona
					// becomes an empty first part in details.
					val partyLine: String? = when (request.roomChoiceList[0].persona) {
						RoomChoice.Persona.COUPLE -> resourceProvider.getString(R.string.couple_partner)
						RoomChoice.Persona.SOLO -> resourceProvider.getString(R.string.solo)
						RoomChoice.Persona.BUSINESS -> resourceProvider.getString(R.string.business_trip)
						RoomChoice.Persona.FAMILY -> resourceProvider.getString(R.string.family)
						RoomChoice.Persona.FRIENDS -> resourceProvider.getString(R.string.friends)
						null -> null
					}
					val guestBuilder = StringBuilder()
					guestBuilder.append(RoomChoiceUtils.getTotalAdultCount(request.roomChoiceList))
					guestBuilder.append(" ")
					// ChoiceFormat uses the first label for counts from 0 up to 1 and the second
					// for anything above 1. So 1 gives the adult string, 2 gives the adults
					// string, and 0 also gives the singular string.
					val adultLimits = doubleArrayOf(0.0, ChoiceFormat.nextDouble(1.0))
					val adultLabels = arrayOf(
						resourceProvider.getString(R.string.adult),
						resourceProvider.getString(R.string.adults)
					)
					val choiceFormat =
						ChoiceFormat(adultLimits, adultLabels)
					guestBuilder.append(choiceFormat.format(RoomChoiceUtils.getTotalAdultCount(request.roomChoiceList)))
					// Children are added only when there is at least one, giving for example "2
					// adults, 1 child".
					if (RoomChoiceUtils.getTotalChildCount(request.roomChoiceList) > 0) {
						guestBuilder.append(", ")
						guestBuilder.append(RoomChoiceUtils.getTotalChildCount(request.roomChoiceList))
						guestBuilder.append(" ")
						val childLimits = doubleArrayOf(0.0, ChoiceFormat.nextDouble(1.0))
						val childLabels = arrayOf(
							resourceProvider.getString(R.string.child),
							resourceProvider.getString(R.string.children)
						)
						val choiceFormatC =
							ChoiceFormat(childLimits, childLabels)
						guestBuilder.append(choiceFormatC.format(RoomChoiceUtils.getTotalChildCount(request.roomChoiceList)))
					}
					val guestString = guestBuilder.toString()
					val roomBuilder = StringBuilder()
					roomBuilder.append(request.roomChoiceList.size)
					roomBuilder.append(" ")
					// Any count below the first limit still maps to the first label. A non-empty
					// list therefore gives the singular string for 1 room and the plural string
					// for 3 rooms.
					val roomLimits = doubleArrayOf(1.0, ChoiceFormat.nextDouble(1.0))
					val roomLabels = arrayOf(
						resourceProvider.getString(R.string.room),
						resourceProvider.getString(R.string.rooms)
					)
					val choiceFormatRoom =
						ChoiceFormat(roomLimits, roomLabels)
					roomBuilder.append(choiceFormatRoom.format(request.roomChoiceList.size))
					val roomString = roomBuilder.toString()
					// Produces text such as "<persona> • 2 adults, 1 child • 1 room". Without a
					// persona the text starts with " • ".
					details = "${partyLine ?: ""} • $guestString • $roomString"
				}
				FormData(location, dates, details, isValid = request.isValid(), textColor = color)
			}
		}
	private val _closeSheet: MutableLiveData<Event<Boolean>> = MutableLiveData()
	override val closeSheet: MutableLiveData<Event<Boolean>>
		get() = _closeSheet

	private val _validRequest: MutableLiveData<Event<HotelSearchRequest>> = MutableLiveData()
	override val validRequest: MutableLiveData<Event<HotelSearchRequest>>
		get() = _validRequest

	private val _openPicker: MutableLiveData<Event<FormRows>> = MutableLiveData()
	override val openPicker: LiveData<Event<FormRows>>
		get() = _openPicker

	/**
	 * These caches map a tapped row id back to its data. Previous requests and query results are
	 * matched by the string of their hashCode, and popular cities by mId.
	 */
	private var previousRequests: List<HotelSearchRequest>? = null
	private var queryEntities: List<AutoCompleterEntity>? = null
	private var queryResults: List<AutoCompleterEntity>? = null
	private var popularCities: List<HotelPopularCity>? = null
	/**
	 * searchJob lets each new query cancel the previous one. initialDataJob is set only for
	 * refetches, not the init load, so a real query can cancel a pending list refresh.
	 */
	private var searchJob: Job? = null
	private var initialDataJob: Job? = null

	init {
		fetchInitialData(true)
	}

	/**
	 * Only init passes true, which seeds currentRequest with the first saved request or a default
	 * one. Refetches from an empty query keep the user's edits.
	 */
	private fun fetchInitialData(resetCurrentSearchRequest: Boolean) {
		_searchResults.value = Loading(0)
		coroutineScope.launch {
			// Both repository calls start on IO before either is awaited, so they run
			// concurrently. The list is built only after both return.
			val previousRequestDeferred = async {
				withContext(Dispatchers.IO) {
					searchRequestRepository.retrieveHotelSearchRequests(3)
				}
			}
			val popularRequestDeferred = async {
				withContext(Dispatchers.IO) {
					searchRepository.getPopularHotelCities()
				}
			}
			val previousSearch = previousRequestDeferred.await()
			val popular = popularRequestDeferred.await()
			popularCities = popular
			previousRequests = previousSearch
			if (resetCurrentSearchRequest) {
				currentRequest.value =
					if (previousSearch.isNullOrEmpty()) createDefaultRequest()
					else previousSearch[0]
			}
			val items: MutableList<Any> = mutableListOf()
			// The previous-searches section is added only when there are saved requests, with its
			// header first.
			if (previousSearch.isNotEmpty()) {
				val list: MutableList<Any> = mutableListOf()
				list.add(
					SectionHeaderItem(
						"previous_section_header",
						resourceProvider.getString(R.string.previous_header)
					)
				)
				previousSearch.mapIndexed { index, searchRequest ->
					val id = searchRequest.hashCode().toString()
					val primaryText: String = when (searchRequest.searchMode) {
						HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED -> searchRequest.hotelName!!
						HotelSearchRequest.SearchMode.LOCALITY -> searchRequest.localityName!!
						else -> {
							// mutableSetOf keeps insertion order and drops repeats. A city and
							// state with the same name therefore appear once, in city, state,
							// country order.
							val localities: MutableSet<String?> = mutableSetOf()
							if (!TextUtils.isEmpty(searchRequest.cityName)) {
								localities.add(searchRequest.cityName)
							}
							if (!TextUtils.isEmpty(searchRequest.stateName)) {
								localities.add(searchRequest.stateName)
							}
							if (!TextUtils.isEmpty(searchRequest.countryName)) {
								localities.add(searchRequest.countryName)
							}
							TextUtils.join(", ", localities.toTypedArray())!!
						}
					}
					// With state "S", country "C" and a stay from 5 to 6 March, the result is "S,
					// C • 05 Mar - 06 Mar". The postfix is added even when both names are empty.
					val details = listOf(searchRequest.stateName, searchRequest.countryName)
						.filter { !TextUtils.isEmpty(it) }.joinToString(", ", postfix = " • ") +
							(
									formatDateRange(
										searchRequest.checkInDate,
										searchRequest.checkOutDate
									)
									)
					val icon = if (searchRequest.searchMode in listOf(
							HotelSearchRequest.SearchMode.LOCALITY,
							HotelSearchRequest.SearchMode.CITY_DATED,
							HotelSearchRequest.SearchMode.CITY_DATED_BIASED
						)
					) {
						R.drawable.ic_map_pin
					} else {
						R.drawable.ic_hotel
					}
					// Every row except the last shows a divider.
					val divider = index != previousSearch.size - 1
					HotelRowItem(id, primaryText, details, icon, divider)
				}.let { list.addAll(it) }
				items.addAll(list)
			}
			val popularSection: MutableList<Any> = mutableListOf()
			popularSection.add(
				SectionHeaderItem(
					"popular_section_header",
					resourceProvider.getString(R.string.popular_header)
				)
			)
			// Popular rows use the city's mId as id, which onPopularCitySelected matches, and show
			// "city, state".
			popular.mapIndexed { index, city ->
				val id = city.mId
				val primary = StringBuilder(city.city)
					.append(", ").append(city.state).toString()
				val divider = index != popular.size - 1
				PopularCityItem(id, primary, divider)
			}.let { popularSection.addAll(it) }
			// The popular header is added only with at least one city, so an empty section never
			// shows a lone header.
			if (popular.isNotEmpty()) items.addAll(popularSection)
			// The title goes on top only when some section exists. When both sources return
			// nothing, the list shows the connection error instead.
			if (items.isNotEmpty()) {
				items.add(0, TitleItem(resourceProvider.getString(R.string.find_your_hotels)))
				_searchResults.value = Success(items)
			} else {
				postConnectionError()
			}
		}.also { if (!resetCurrentSearchRequest) initialDataJob = it }
	}

	/**
	 * A null or blank query restores the initial lists without touching the request. One or two
	 * characters after trimming leave the list unchanged. Longer queries cancel any pending
	 * refetch and search with the untrimmed text.
	 */
	override fun onQueryChanged(query: String?) {
		searchJob?.cancel()
		searchJob = coroutineScope.launch {
			when {
				query == null -> {
					fetchInitialData(false)
				}
				query.trim().isEmpty() -> {
					fetchInitialData(false)
				}
				// queries shorter than three characters are ignored
				query.trim().length < 3 -> {
				}
				else -> {
					initialDataJob?.cancel()
					querySearch(query)
				}
			}
		}
	}

	/**
	 * Sets Loading on the calling thread, fetches on IO, then builds rows on Default. Because the
	 * rows are built off the main thread, results go out through postValue.
	 */
	private suspend fun querySearch(query: String) {
		_searchResults.value = Loading(0)
		val result = withContext(Dispatchers.IO) {
			searchRepository.getHotelSuggestions(query)
		}
		withContext(Dispatchers.Default) {
			// A null or empty suggestion list is shown as an error, not as an empty list.
			if (result.isNullOrEmpty()) {
				postConnectionError()
			} else {
				queryResults = result
				queryEntities = result
				queryEntities!!.map { autoCompleterEntity: AutoCompleterEntity ->
					val title: String = autoCompleterEntity.name ?: ""
					val details =
						autoCompleterEntity.detailInfo ?: ""
					// Hotels get the hotel icon, and every other type, including an unlisted one,
					// gets the map pin.
					val icon: Int = when (autoCompleterEntity.type) {
						AutoCompleterEntity.Type.CITY -> R.drawable.ic_map_pin
						AutoCompleterEntity.Type.LOCALITY -> R.drawable.ic_map_pin
						AutoCompleterEntity.Type.HOTEL -> R.drawable.ic_hotel
						else -> R.drawable.ic_map_pin
					}
					HotelRowItem(
						id = autoCompleterEntity.hashCode().toString(),
						primaryText = title,
						secondaryText = details,
						icon = icon,
						showDivider = true
					)
				}.let {
					_searchResults.postValue(Success(it))
				}
			}
		}
	}

	/**
	 * Saved requests are checked first; a match replaces currentRequest as is, without cloning.
	 * Otherwise the id must belong to the latest query results, or the !! throws.
	 */
	override fun onSuggestionSelected(id: String) {
		val request = previousRequests?.firstOrNull { it.hashCode().toString() == id }
		if (request != null) {
			currentRequest.value = request
			_closeSheet.value = Event(true)
		} else {
			val item = queryResults?.firstOrNull { it.hashCode().toString() == id }!!
			val newRequest = copyCurrentRequest()
			when (item.type) {
				null -> throw IllegalStateException("AutoCompleter Entity type is null")
				// Each branch sets only its own location fields and mode. Dates and rooms carried
				// in the clone stay as they were.
				AutoCompleterEntity.Type.LOCALITY -> {
					newRequest.localityName = item.name
					newRequest.latitude = item.lat
					newRequest.longitude = item.lng
					newRequest.searchMode = HotelSearchRequest.SearchMode.LOCALITY
				}
				AutoCompleterEntity.Type.CITY -> {
					newRequest.cityMId = item.id
					newRequest.cityName = item.city
					newRequest.stateName = item.state
					newRequest.countryName = item.country
					newRequest.searchMode = HotelSearchRequest.SearchMode.CITY_DATED
				}
				AutoCompleterEntity.Type.HOTEL -> {
					newRequest.hotelMId = item.id
					newRequest.hotelName = item.name
					newRequest.searchMode = HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED
				}
			}
			currentRequest.value = newRequest
			_closeSheet.value = Event(true)
		}
	}

	/**
	 * The id must match an mId in popularCities, or the !! throws. Dates and rooms are kept from
	 * the current request.
	 */
	override fun onPopularCitySelected(id: String) {
		val city = popularCities?.firstOrNull { it.mId == id }!!
		val newRequest = copyCurrentRequest()
		newRequest.cityMId = city.mId
		newRequest.cityName = city.city
		newRequest.stateName = city.state
		newRequest.countryName = city.country
		newRequest.searchMode = HotelSearchRequest.SearchMode.CITY_DATED
		currentRequest.value = newRequest
		_closeSheet.value = Event(true)
	}

	/**
	 * Shows Loading while waiting, then restores the previous list state. If no location comes
	 * back, the sheet stays open and the request is unchanged.
	 */
	override fun fetchLocation() {
		coroutineScope.launch {
			val currentState = _searchResults.value
			_searchResults.value = Loading(0)
			val location = locationFetcher.getCurrentLocation()
			_searchResults.value = currentState
			if (location != null) {
				val newRequest = copyCurrentRequest()
				newRequest.latitude = location.latitude
				newRequest.longitude = location.longitude
				newRequest.searchMode = HotelSearchRequest.SearchMode.NEAR_ME
				currentRequest.value = newRequest
				_closeSheet.value = Event(true)
			}
		}
	}

	override fun createCalendarArguments(): HotelCalendarActivity.Arguments {
		// The selectable range runs from the time CalendarUtils.getCurrentCalendar() returns to one year after it.
		// Missing check-in or check-out dates fall back to that start time.
		val today = CalendarUtils.getCurrentCalendar()
		val start = today.time
		// add changes today in place, so start has to be read before this line and end after it.
		today.add(Calendar.YEAR, 1)
		val end = today.time
		val currentRequest = copyCurrentRequest()
		return HotelCalendarActivity.Arguments(
			start,
			end,
			currentRequest.checkInDate ?: CalendarUtils.getCurrentCalendar().time,
			currentRequest.checkOutDate ?: CalendarUtils.getCurrentCalendar().time,
			false
		)
	}

	/**
	 * The message depends on whether the network is available. postValue lets this run from any
	 * thread, including the Default context in querySearch.
	 */
	private fun postConnectionError() {
		val errorMessage: String = if (resourceProvider.isNetworkAvailable()) {
			resourceProvider.getString(R.string.something_went_wrong)
		} else {
			resourceProvider.getString(com.jalrono.mypnrlib.R.string.no_internet_connectivity)
		}
		_searchResults.postValue(Error(MessageItem(null, errorMessage, null, 0)))
	}

	/**
	 * Works on a clone so that validation and saving see a stable snapshot.
	 */
	override fun searchHotels() {
		coroutineScope.launch {
			val searchRequest = copyCurrentRequest()
			if (searchRequest.isValid()) {
				if (searchRequest.searchMode in listOf(
						HotelSearchRequest.SearchMode.CITY_DATED,
						HotelSearchRequest.SearchMode.CITY_DATED_BIASED,
						HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED
					)
				) {
					// Only city and single-hotel searches are saved. The save runs as a child
					// coroutine on IO and is not awaited before validRequest fires.
					launch(Dispatchers.IO) {
						searchRequestRepository.saveHotelSearchRequest(searchRequest)
					}
				}
				_validRequest.value = Event(searchRequest)
			} else {
				_errorMessage.value = Event("Please fill up all data")
				// Flags the first missing part in order: location, then dates, then rooms. If
				// isValid fails for another reason, no row is flagged.
				when {
					searchRequest.searchMode == null -> {
						_invalidRow.value = Event(FormRows.LOCATION)
					}
					searchRequest.checkInDate == null || searchRequest.checkOutDate == null -> {
						_invalidRow.value = Event(FormRows.DATE)
					}
					searchRequest.roomChoiceList.isNullOrEmpty() -> {
						_invalidRow.value = Event(FormRows.TRAVEL_STYLE)
					}
				}
			}
		}
	}

	/**
	 * The three picker clicks emit one-shot events naming the row whose picker the view should
	 * open.
	 */
	override fun onhotelLocationSearchClicked() {
		_openPicker.value = Event(FormRows.LOCATION)
	}

	override fun onSearchDateClicked() {
		_openPicker.value = Event(FormRows.DATE)
	}

	override fun onRoomPickClicked() {
		_openPicker.value = Event(FormRows.TRAVEL_STYLE)
	}

	override fun onSearchClicked() {
		searchHotels()
	}

	/**
	 * A null check-in makes formatDateRange return null, so formData shows no dates.
	 */
	override fun onCheckInChanged(date: Date?) {
		val newRequest = copyCurrentRequest()
		newRequest.checkInDate = date
		currentRequest.value = newRequest
	}

	override fun onCheckOutChanged(date: Date?) {
		val newRequest = copyCurrentRequest()
		newRequest.checkOutDate = date
		currentRequest.value = newRequest
	}

	override fun onRoomChoicesChanged(roomChoices: ArrayList<RoomChoice>?) {
		val newRequest = copyCurrentRequest()
		newRequest.roomChoiceList = roomChoices
		currentRequest.value = newRequest
	}

	/**
	 * Falls back to a fresh default request before anything has been set. This can happen before
	 * the init coroutine stores a value.
	 */
	override fun copyCurrentRequest(): HotelSearchRequest {
		return (currentRequest.value?.clone() ?: createDefaultRequest())
	}

	/**
	 * Builds HotelSearchVM for ViewModelProvider from concrete implementations passed as their
	 * interfaces. modelClass is not checked; the result is cast to T.
	 */
	class HotelSearchVMFactory(
		private val searchRepository: HotelSearchRepository,
		private val searchRequestRepository: HotelSearchRequestRepository,
		private val resourceProvider: ResourceProviderImpl,
		private val locationFetcher: LocationFetcherImpl
	) : ViewModelProvider.Factory {

		override fun <T : ViewModel> create(modelClass: Class<T>): T {
			return HotelSearchVM(
				searchRepository,
				searchRequestRepository,
				resourceProvider,
				locationFetcher
			) as T
		}
	}

	companion object {
		/**
		 * Check-in on 5 March and check-out on 7 March give "05 Mar - 07 Mar". Check-in alone
		 * gives "05 Mar". A missing check-in gives null even when a check-out is set.
		 */
		private fun formatDateRange(checkInDate: Date?, checkOutDate: Date?): String? {
			if (checkInDate == null) return null
			val calendar: Calendar = Calendar.getInstance()
			calendar.time = checkInDate
			val dateStringBuilder: StringBuilder = StringBuilder()
			dateStringBuilder.append(DateUtils.format(calendar.time, "dd MMM"))
			dateStringBuilder.append(if (checkOutDate != null) " - " else "")
			if (checkOutDate === null) return dateStringBuilder.toString()
			calendar.time = checkOutDate
			dateStringBuilder.append(DateUtils.format(calendar.time, "dd MMM"))
			return dateStringBuilder.toString()
		}

		/**
		 * Check-in is the time CalendarUtils.getCurrentCalendar() returns and check-out is one day later. Rooms
		 * come from RoomChoiceHelper.
		 */
		private fun createDefaultRequest(): HotelSearchRequest {
			val request = HotelSearchRequest()
			val calendar = CalendarUtils.getCurrentCalendar()
			request.checkInDate = calendar.time
			calendar.add(Calendar.DAY_OF_YEAR, 1)
			request.checkOutDate = calendar.time
			request.roomChoiceList = RoomChoiceHelper().getRoomChoiceList()
			return request
		}
	}
}
