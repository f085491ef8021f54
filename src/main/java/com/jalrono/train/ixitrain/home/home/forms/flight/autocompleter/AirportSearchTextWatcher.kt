package com.jalrono.train.ixitrain.home.home.forms.flight.autocompleter

import android.text.Editable
import android.text.TextWatcher

/**
 * Looks up the airports matching what is typed in the picker; cleared, the picker lists the
 * popular airports again.
 */
class AirportSearchTextWatcher(private val fragment: AirportAutoCompleterFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString()?.trim() ?: ""
        if (query.isNotEmpty()) {
            fragment.airportViewModel.fetchAirportResults(query)
        } else {
            fragment.autoCompleterData.searchAirports = null
            fragment.refreshItems()
            val departure = fragment.arguments?.getString("KEY_DESTINATION_AIRPORT")
            if (departure != null) fragment.airportViewModel.fetchPopularAirportsBasedOnDeparture(departure)
            else fragment.airportViewModel.fetchPopularAirports()
        }
    }
}
