/*
 * Enumerates the features that can be tracked, and gives each one a readable label that it reports
 * as its TrackedFeature name.
 */
package com.jalrono.train.ixitrain.common.tracker

import tracking.TrackedFeature
import com.jalrono.lib.utils.DateUtils
import java.util.Date

enum class TrainsFeature(private val value: String): TrackedFeature {
    BOOKING_SUCCESS("booking"),
    RUNNING_STATUS("running status"),
    PNR_STATUS_ADDITION("pnr status addition"),
    PNR_STATUS_MANUAL_REFRESH("pnr status manual refresh"),
    STATION_STATUS_SEARCH("station status"),
    TRAIN_BY_NUMBER_OR_NAME_SEARCH("train by number or name"),
    SEAT_AVAILABILITY("seat availability"),
    COACH_POSITION_SEARCH("coach position"),
    PLATFORM_LOCATOR("platform locator"),
    BOOKING_ALERT("booking alert"),
    STATION_ALARM_SET("station alarm"),
    FLIGHT("flight"),
    BUS("bus"),
    HOTEL("hotel"),
    REFER_APP("refer app"),
    JALRONO_MONEY_LAUNCHED("jalrono money"),
    TRIPS_LAUNCHED("trips"),
    TRAIN_MODE("train mode"),
    TRANSACTIONS_LAUNCHED("transactions");

    /**
     * Returns the constructor label, not the enum constant's own name, so SEAT_AVAILABILITY
     * reports "seat availability".
     */
    override fun getName(): String = value

    /**
     * Each call formats the current moment, not the time the constant was created, as
     * day-month-year with a 12-hour hh field.
     */
    override fun getTimestamp(): String = DateUtils.formatDate(Date(), "dd-MM-yyyy hh:mm:ss")
}
