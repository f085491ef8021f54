/*
 * Turns a hotel autocomplete JSON response into AutoCompleterEntity objects. For each entry in
 * data.suggestions it copies the id, title-cased name, suggestion type, address-derived details
 * and coordinates, and it adds the entity even when some of those keys are absent. The address
 * handling branches on the type already set, so the type must be parsed before the address. A
 * single reusable list collects the detail parts.
 */
package com.jalrono.lib.hotels.core.search.helper

import android.text.TextUtils
import com.jalrono.lib.hotels.core.search.entity.AutoCompleterEntity
import com.jalrono.lib.utils.JsonUtils
import com.jalrono.lib.utils.StringUtils
import org.json.JSONObject

class HotelAutoCompleteParser {

    fun parseAutoCompleteResponse(jsonEntity: JSONObject): List<AutoCompleterEntity>? {
        // Stays null when the response has no data key, so callers can tell that case from an
        // empty list, which is returned when data has no suggestions.
        var autoCompleteResultList: MutableList<AutoCompleterEntity>? = null
        if (JsonUtils.hasKey("data", jsonEntity)) {
            val jsonDataObject = jsonEntity.getJSONObject("data")
            autoCompleteResultList = ArrayList()
            if (JsonUtils.hasKey("suggestions", jsonDataObject)) {
                val suggestionsJsonArray = jsonDataObject.getJSONArray("suggestions")
                var suggestionObject: JSONObject
                var autoCompleteEntity: AutoCompleterEntity
                var addressObject: JSONObject
                var locationObject: JSONObject
                // Shared across iterations, but it is cleared and read only inside the address
                // branch, so parts from an earlier suggestion never reach a later one.
                val detailInfoArray: MutableList<String> = ArrayList()
                for (i in 0 until suggestionsJsonArray.length()) {
                    // org.json's getJSONObject throws JSONException if an entry is not an object,
                    // and nothing here catches it, so one malformed suggestion aborts the whole
                    // parse.
                    suggestionObject = suggestionsJsonArray.getJSONObject(i)
                    autoCompleteEntity = AutoCompleterEntity()
                    if (JsonUtils.hasKey("id", suggestionObject)) {
                        autoCompleteEntity.setId(suggestionObject.getString("id"))
                    }
                    if (JsonUtils.hasKey("name", suggestionObject)) {
                        autoCompleteEntity.setName(StringUtils.toTitleCase(suggestionObject.getString("name")))
                    }
                    if (JsonUtils.hasKey("suggestionType", suggestionObject)) {
                        // A type string other than these three matches no case and leaves the
                        // entity's type unchanged.
                        when (suggestionObject.getString("suggestionType")) {
                            "LOCALITY" -> autoCompleteEntity.setType(AutoCompleterEntity.Type.LOCALITY)
                            "HOTEL" -> autoCompleteEntity.setType(AutoCompleterEntity.Type.HOTEL)
                            "CITY" -> autoCompleteEntity.setType(AutoCompleterEntity.Type.CITY)
                        }

                        // Address is read only inside the suggestionType check, so a suggestion
                        // with no type gets no state, country or detail info even when it has an
                        // address.
                        if (JsonUtils.hasKey("address", suggestionObject)) {
                            addressObject = suggestionObject.getJSONObject("address")
                            detailInfoArray.clear()
                            // CITY fills state and country, LOCALITY uses only the complete
                            // address, and HOTEL uses city name plus country but sets only the
                            // country field.
                            when (autoCompleteEntity.getType()) {
                                AutoCompleterEntity.Type.CITY -> {
                                    // City keeps the raw name, not the StringUtils.toTitleCase result that
                                    // was set as the name above.
                                    autoCompleteEntity.setCity(suggestionObject.getString("name"))
                                    if (JsonUtils.hasKey("stateName", addressObject)) {
                                        detailInfoArray.add(addressObject.getString("stateName"))
                                        autoCompleteEntity.setState(addressObject.getString("stateName"))
                                    }
                                    if (JsonUtils.hasKey("country", addressObject)) {
                                        detailInfoArray.add(addressObject.getString("country"))
                                        autoCompleteEntity.setCountry(addressObject.getString("country"))
                                    }
                                }
                                AutoCompleterEntity.Type.LOCALITY -> {
                                    if (JsonUtils.hasKey("completeAddress", addressObject)) {
                                        detailInfoArray.add(addressObject.getString("completeAddress"))
                                    }
                                }
                                AutoCompleterEntity.Type.HOTEL -> {
                                    if (JsonUtils.hasKey("cityName", addressObject)) {
                                        detailInfoArray.add(addressObject.getString("cityName"))
                                    }
                                    if (JsonUtils.hasKey("country", addressObject)) {
                                        detailInfoArray.add(addressObject.getString("country"))
                                        autoCompleteEntity.setCountry(addressObject.getString("country"))
                                    }
                                }
                                else -> {}
                            }
                            // Parts are joined with ", " before title-casing, so a CITY with
                            // stateName Goa and country India builds detail info from "Goa,
                            // India"; with no parts, detail info stays unset.
                            if (!detailInfoArray.isEmpty()) {
                                autoCompleteEntity.setDetailInfo(
                                    StringUtils.toTitleCase(
                                        TextUtils.join(
                                            ", ",
                                            detailInfoArray
                                        )
                                    )
                                )
                            }
                        }
                    }
                    // Coordinates are read regardless of type, and a missing latitude or longitude
                    // leaves only that field unset.
                    if (JsonUtils.hasKey("location", suggestionObject)) {
                        locationObject = suggestionObject.getJSONObject("location")
                        if (JsonUtils.hasKey("latitude", locationObject)) {
                            autoCompleteEntity.setLat(locationObject.getDouble("latitude"))
                        }
                        if (JsonUtils.hasKey("longitude", locationObject)) {
                            autoCompleteEntity.setLng(locationObject.getDouble("longitude"))
                        }
                    }
                    // Every suggestion is added, including one that had none of the keys above.
                    autoCompleteResultList.add(autoCompleteEntity)
                }
            }
        }
        return autoCompleteResultList
    }
}
