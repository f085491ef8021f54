/*
 * Produces the sections of trains for a train-status search, either from a live network call or
 * from the local station database. The live path fetches a JSON string, turns an "errors" object
 * into a failure carrying its message, and maps the "data" part through Gson into
 * TrainStatusSrpResponse sections. The offline path looks up trains between the origin and
 * destination for the parsed date, groups them into sections keyed by a header, and sorts those
 * sections with TrainStatusSrpSectionComparator. Every path ends in a Result, holding either
 * sections or an exception.
 */
package com.jalrono.train.ixitrain.trainstatus.srp.data

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.jalrono.lib.components.framework.DefaultAPIException
import com.jalrono.lib.components.framework.Result
import com.jalrono.lib.utils.DateUtils
import com.jalrono.lib.utils.http.HttpClient
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.trainstatus.srp.model.TrainStatusSrpRequest
import com.jalrono.train.ixitrain.trainstatus.srp.model.TrainStatusSrpResponse
import com.jalrono.train.ixitrain.trainstatus.srp.model.TrainStatusSrpSection
import com.jalrono.train.ixitrain.util.TrainUtils
import com.jalrono.train.ixitrain.util.UrlBuilder
import h.i.d.l.e.k.s0
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/**
 * localSource supplies the database helper, the context used for the not-running string, and the
 * input to the section comparator.
 */
class TrainStatusSrpRepository(
    private val networkSource: TrainStatusSrpNetworkSource,
    private val localSource: TrainStatusSrpLocalSource
) {

    /**
     * isLive reads from the network, otherwise from the local database. Failures come back as
     * Result(DefaultAPIException) rather than being thrown.
     */
    suspend fun getSectionList(
        request: TrainStatusSrpRequest,
        isLive: Boolean
    ): Result<List<TrainStatusSrpSection>> {
        if (isLive) {
            return try {
                val response =
                    HttpClient.instance.fetch(String::class.java, UrlBuilder.getTrainStatusSrpUrl(request), 1)
                // A null body from fetch skips parsing and ends as DefaultAPIException through the
                // elvis after this block.
                response?.let {
                    val json = JSONObject(response)
                    // Unlike the other failure paths, this branch returns a plain Exception
                    // holding the message field of the server's errors object.
                    if (s0.m0(json, "errors")) {
                        val errorMessage = json.getJSONObject("errors").getString("message")
                        Result(Exception(errorMessage))
                    } else if (s0.m0(json, "data")) {
                        val dataJson = s0.V(json, "data")
                        val srpResponse =
                            Gson().fromJson(dataJson, TrainStatusSrpResponse::class.java)
                        // Gson returns null for JSON null data, which becomes DefaultAPIException;
                        // otherwise only the sections of the response are kept.
                        srpResponse?.let { Result(it.sections) } ?: Result(DefaultAPIException())
                    } else {
                        Result(DefaultAPIException())
                    }
                } ?: Result(DefaultAPIException())
            } catch (e: IOException) {
                // Each I/O, org.json or Gson failure is printed and mapped to DefaultAPIException;
                // any other exception type is not caught here and reaches the caller.
                e.printStackTrace()
                Result(DefaultAPIException())
            } catch (e: JSONException) {
                e.printStackTrace()
                Result(DefaultAPIException())
            } catch (e: JsonParseException) {
                e.printStackTrace()
                Result(DefaultAPIException())
            }
        } else {
            // The offline lookup needs both an available database and a destination code; without
            // either it falls through to the DefaultAPIException at the end.
            if (localSource.databaseHelper.isDatabaseAvailable() && request.destinationCode != null) {
                // request.date is read as eight digits in day, month, four-digit-year order; a
                // value that does not parse skips the lookup entirely.
                DateUtils.parse("ddMMyyyy", request.date)?.let { date ->
                    val localSearchList = localSource.databaseHelper.getTrainsBetweenStations(
                        localSource.context,
                        request.originCode,
                        request.destinationCode,
                        date
                    )
                    if (localSearchList.isNotEmpty()) {
                        // Headers are the map keys, so trains with equal headers share one
                        // section. For example, two running trains that board at the same station
                        // and leave at the same station land in one list, while every non-running
                        // train lands under the one not-running header.
                        val sectionMap =
                            mutableMapOf<TrainStatusSrpSection.Header, MutableList<TrainStatusSrpSection.Result>>()
                        localSearchList.forEach { train ->
                            val date = DateUtils.parse("ddMMyyyy", request.date)
                            // A train without listed running days is treated as running on the date
                            val isDateRunning = date?.let {
                                // A date that fails to parse also counts as running, through the
                                // elvis below.
                                val daysOfWeek = TrainUtils.getRunningDays(train.binDays)
                                if (daysOfWeek.isNotEmpty()) TrainUtils.runsOnDate(
                                    it,
                                    daysOfWeek
                                ) else true
                            } ?: true
                            val routeInfo = if (isDateRunning)
                                TrainStatusSrpSection.Header(
                                    TrainStatusSrpSection.Station(
                                        train.board,
                                        train.boardStation
                                    ),
                                    TrainStatusSrpSection.Station(
                                        train.deBoard,
                                        train.deBoardStation
                                    ),
                                )
                            else TrainStatusSrpSection.Header(
                                extraInfo =
                                localSource.context.applicationContext.getString(R.string.train_status_srp_not_running_date)
                            )
                            val result = TrainStatusSrpSection.Result(
                                trainNo = train.trainNumber,
                                trainName = train.trainName,
                                boardingStation = TrainStatusSrpSection.Station(
                                    train.board,
                                    train.boardStation,
                                    train.depDateWithTime
                                ),
                                deBoardingStation = TrainStatusSrpSection.Station(
                                    train.deBoard,
                                    train.deBoardStation,
                                    null,
                                    train.arrDateWithTime
                                )
                            )
                            // The first train for a header starts that header's list; later trains
                            // with an equal header are appended in search order.
                            if (sectionMap[routeInfo] == null) {
                                sectionMap[routeInfo] = mutableListOf(result)
                            } else {
                                sectionMap[routeInfo]?.add(result)
                            }
                        }
                        val sectionList =
                            sectionMap.map { TrainStatusSrpSection(it.key, it.value) }
                        // sortedWith is stable, so sections the comparator ranks as equal keep the
                        // order in which their headers were first seen.
                        val sortedSectionList = sectionList.sortedWith(
                            TrainStatusSrpSectionComparator(localSource, request)
                        )
                        if (sortedSectionList.isNotEmpty()) {
                            return Result(sortedSectionList)
                        }
                    }
                }
            }
            // Reached when the database is unavailable, the destination is missing, the date does
            // not parse or the search finds no trains.
            return Result(DefaultAPIException())
        }
    }
}
