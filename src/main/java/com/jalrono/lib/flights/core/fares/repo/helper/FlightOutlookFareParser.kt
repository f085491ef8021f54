/*
 * Converts a fare-outlook JSON reply into a FlightOutlookFares that holds one FareDetail per date,
 * each tagged GREEN, YELLOW or RED. The tag comes from price bands the server sends in the same
 * reply. The parser reads data, then either going or returning, then takes band bounds from that
 * object's ranges and per-date fares from its results. Any missing structure, or a
 * NumberFormatException, JSONException or NullPointerException during parsing, makes it return
 * null instead of a partial result. A NullPointerException is also reported to Crashlytics.
 */
package com.jalrono.lib.flights.core.fares.repo.helper

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalrono.lib.flights.core.fares.data.FlightOutlookFares
import com.jalrono.lib.utils.CurrencyUtils
import com.jalrono.lib.utils.DateUtils
import com.jalrono.lib.utils.JsonUtils
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

class FlightOutlookFareParser {
    companion object {
        @JvmStatic
        fun parseOutlookFares(jsonObject: JSONObject): FlightOutlookFares? {
            // With no data key the method returns null straight away.
            if (JsonUtils.hasKey("data", jsonObject)) {
                val data = JsonUtils.getJsonObject("data", jsonObject)

                // extract json of going or returning fares
                var faresJSONObject: JSONObject? = null
                // going is checked first, so when both going and returning exist the returning
                // fares are ignored.
                if (JsonUtils.hasKey("going", data)) {
                    faresJSONObject = JsonUtils.getJsonObject("going", data!!)
                } else if (JsonUtils.hasKey("returning", data)) {
                    faresJSONObject = JsonUtils.getJsonObject("returning", data!!)
                }

                // if 'results' object is present
                if (faresJSONObject != null && JsonUtils.hasKey("results", faresJSONObject)) {
                    val outlookFares = FlightOutlookFares()
                    // The map is keyed by date, so two results entries with the same date keep
                    // only the later one.
                    val faresMap: MutableMap<Date?, FlightOutlookFares.FareDetail?> = HashMap()

                    val ranges = JsonUtils.getJsonObject("ranges", faresJSONObject)
                    try {
                        // Each band is an array of number strings. They are trimmed of spaces and
                        // control characters before toInt, and a non-numeric value aborts the
                        // whole parse.
                        val greenArray = JsonUtils.getJsonArray("G", ranges!!)!!
                        val greenMin = greenArray.getString(0).trim { it <= ' ' }.toInt()
                        val greenMax = greenArray.getString(1).trim { it <= ' ' }.toInt()

                        val yellowArray = JsonUtils.getJsonArray("Y", ranges)!!
                        val yellowMin = yellowArray.getString(0).trim { it <= ' ' }.toInt()
                        val yellowMax = yellowArray.getString(1).trim { it <= ' ' }.toInt()

                        // fetching red color ranges
                        val redArray = JsonUtils.getJsonArray("R", ranges)!!
                        val redMin: Int
                        // R may be empty, and then red starts just above yellow: with Y
                        // ["3000","4500"] and R [], redMin is 4501.
                        redMin = if (redArray.length() > 0) {
                            val temp = redArray.getString(0).trim { it <= ' ' }.toInt()
                            val redMax = redArray.getString(1).trim { it <= ' ' }.toInt()
                            temp
                        } else {
                            yellowMax + 1
                        }

                        CurrencyUtils.instance.getCurrencySymbol()
                        CurrencyUtils.instance.getCurrencySymbol()

                        val yellowMinString = StringBuilder().append(yellowMin).toString()

                        var yellowMaxString = ""
                        if (yellowMax > 0) {
                            yellowMaxString = StringBuilder().append("-").append(yellowMax).toString()
                        }

                        val yellowRange =
                            StringBuilder().append(yellowMinString).append(yellowMaxString)
                                .toString()
                        val currencySymbol = CurrencyUtils.instance.getCurrencySymbol()

                        // iterating on the json array containing fares
                        val jsonArray = JsonUtils.getJsonArray("results", faresJSONObject)!!
                        val len = jsonArray.length()
                        for (index in 0 until len) {
                            val singleDateJSON = jsonArray.getJSONObject(index)
                            val fareDetail = FlightOutlookFares.FareDetail()
                            // Result dates use dd-MM-yyyy, unlike the ddMMyyyy form used in the
                            // request.
                            val date =
                                DateUtils.stringToDate(
                                    "dd-MM-yyyy",
                                    JsonUtils.getString("date", singleDateJSON)
                                )
                            // A fresh Date is built from the millis, so the FareDetail does not
                            // share the instance DateUtils returned.
                            fareDetail.date = Date(date.time)
                            fareDetail.airline = JsonUtils.getString("airline", singleDateJSON)
                            fareDetail.airlineCode =
                                JsonUtils.getString("airlineCode", singleDateJSON)
                            // A single entry without a fare throws here and discards every fare
                            // parsed so far.
                            fareDetail.fare = JsonUtils.getInteger("fare", singleDateJSON)!!

                            // Bands are tested top-down on upper bounds; the green and yellow
                            // minimums are never consulted. With G [0,3000], Y [3001,4500] and R
                            // [4501,9000], a fare of 2800 is GREEN, 4000 is YELLOW and 5000 is
                            // RED. A fare above yellowMax but below redMin keeps whatever color
                            // FareDetail starts with.
                            if (fareDetail.fare <= greenMax) {
                                fareDetail.color = FlightOutlookFares.FareDetail.Color.GREEN
                            } else if (fareDetail.fare <= yellowMax) {
                                fareDetail.color = FlightOutlookFares.FareDetail.Color.YELLOW
                            } else if (fareDetail.fare >= redMin) {
                                fareDetail.color = FlightOutlookFares.FareDetail.Color.RED
                            }

                            faresMap[fareDetail.date] = fareDetail
                        }

                        outlookFares.faresByDate = faresMap
                        // The result is returned only after every entry has parsed without an
                        // exception.
                        return outlookFares
                    } catch (e: NumberFormatException) {
                        // These two exceptions are only printed; control falls through to the null
                        // return.
                        e.printStackTrace()
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    } catch (e: NullPointerException){
                        // Only this failure is also recorded to Crashlytics before the null
                        // return.
                        FirebaseCrashlytics.getInstance().recordException(e)
                    }
                }
            }
            return null
        }
    }
}
