/*
 * Turns a single tracked FlightDetail into display data and into a storable FlightItinerary.
 * toFlightItinerary copies airport, airline, terminal and time fields into one FlightSegment and
 * wraps it in an itinerary under a PNR built from the flight itself. The text and colour methods
 * both rely on getDelay, which chooses between the feed's delay values and a computed arrival gap
 * based on status and the current time. Because they run the same branches, the delay text and its
 * colour always agree for the same flight.
 */
package com.jalrono.mypnrlib.helper;

import android.content.Context;
import androidx.core.content.ContextCompat;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.R;
import com.jalrono.mypnrlib.entity.FlightDetail;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.flight.FlightStatus;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

public class FlightDetailHelper {

    public static final String TAG = FlightDetailHelper.class.getSimpleName();

    /**
     * Requires non-null depart airport, arrive airport and airline details, since each is
     * dereferenced with no check. Times and status are copied as they are, including nulls. The
     * scheduled departure must be non-null because the PNR formats it.
     */
    public static final FlightItinerary toFlightItinerary(FlightDetail flightDetail) {
        FlightSegment segment = new FlightSegment();
        segment.setOrigin(flightDetail.getDepartAirportDetail().getCityName());
        segment.setDestination(flightDetail.getArriveAirportDetail().getCityName());
        segment.setDepartAirportCode(flightDetail.getDepartAirportDetail().getCode());
        segment.setDepartAirport(flightDetail.getDepartAirportDetail().getName());
        segment.setDepartureTerminal(flightDetail.getDepartTerminal());
        segment.setDepartTimezone(flightDetail.getDepartAirportDetail().getTimeZoneRegionName());
        segment.setArriveAirportCode(flightDetail.getArriveAirportDetail().getCode());
        segment.setArriveAirport(flightDetail.getArriveAirportDetail().getName());
        segment.setArrivalTerminal(flightDetail.getArriveTerminal());
        segment.setArriveTimezone(flightDetail.getArriveAirportDetail().getTimeZoneRegionName());
        segment.setAircraft(flightDetail.getAircraftName());
        segment.setAirlineName(flightDetail.getAirlineDetail().getAirlineName());
        segment.setAirlineCode(flightDetail.getAirlineDetail().getAirlineCode());
        segment.setFlightNumber(Integer.toString(flightDetail.getFlightNumber()));
        segment.setScheduledDeparture(flightDetail.getScheduledDeparture());
        segment.setEstimatedDeparture(flightDetail.getEstimatedDeparture());
        segment.setActualDeparture(flightDetail.getActualDeparture());
        segment.setScheduledArrival(flightDetail.getScheduledArrival());
        segment.setEstimatedArrival(flightDetail.getEstimatedArrival());
        segment.setActualArrival(flightDetail.getActualArrival());
        segment.setFlightStatus(flightDetail.getFlightStatus());

        // For airline code XX, flight 123 and route AAA to BBB, the PNR is XX123AAABBB followed by
        // the scheduled departure day, month and four-digit year. The same flight on the same day
        // always yields the same PNR, so saving it again replaces the earlier row by PNR.
        FlightItinerary flightItinerary = new FlightItinerary();
        // Synthetic PNR: airline code + flight number + route + departure date
        flightItinerary.setPnr(
                flightDetail.getAirlineDetail().getAirlineCode()
                        + flightDetail.getFlightNumber()
                        + flightDetail.getDepartAirportDetail().getCode()
                        + flightDetail.getArriveAirportDetail().getCode()
                        + new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightDetail
                        .getScheduledDeparture()));
        // Arrays.asList returns a fixed-size list, so later code cannot add or remove segments
        // from it.
        flightItinerary.setSegments(Arrays.asList(segment));
        return flightItinerary;
    }

    /**
     * A null status, DATA_NEEDED or UNKNOWN gives "Unknown". SCHEDULED gives "Delayed" if either
     * the departure or the arrival delay flag is set, otherwise "Scheduled". The other listed
     * states show the enum's own message.
     */
    public static String getFlightStatusText(Context context, FlightDetail flightDetail) {
        String flightStatusText = null;

        FlightStatus flightStatus = flightDetail.getFlightStatus();
        if (flightStatus == null) {
            flightStatusText = "Unknown";
        } else {
            switch (flightStatus) {
                case CANCELLED:
                case DIVERTED:
                case NOT_OPERATIONAL:
                case REDIRECTED:
                    flightStatusText = flightStatus.getMessage();
                    break;

                case EN_ROUTE:
                    flightStatusText = flightStatus.getMessage();
                    break;

                case LANDED:
                    flightStatusText = flightStatus.getMessage();
                    break;

                case DATA_NEEDED:
                case UNKNOWN:
                    flightStatusText = "Unknown";
                    break;

                case SCHEDULED:
                    if (flightDetail.isDepartureDelayed() || flightDetail.isArrivalDelayed()) {
                        flightStatusText = "Delayed";
                    } else {
                        flightStatusText = "Scheduled";
                    }
                    break;
            }
        }
        return flightStatusText;
    }

    /**
     * Returns "<formatted delay> delay" when getDelay is positive, "On Time" for a landed flight
     * with no positive delay, and null otherwise, so callers must handle null.
     */
    public static String getDelayText(Context context, FlightDetail flightDetail) {
        long delay = getDelay(flightDetail);
        String delayText = null;
        if (delay > 0) {
            delayText = DateUtils.formatMillis(delay) + " delay";
        } else if (flightDetail.getFlightStatus() == FlightStatus.LANDED) {
            delayText = "On Time";
        }
        return delayText;
    }

    /**
     * Red for a positive delay, the confirmation colour for an on-time landing, and light text
     * otherwise, matching the three branches of getDelayText.
     */
    public static int getDelayTextColor(Context context, FlightDetail flightDetail) {
        int delayTextColor;
        long delay = getDelay(flightDetail);
        if (delay > 0) {
            delayTextColor = ContextCompat.getColor(context, R.color.red);
        } else if (flightDetail.getFlightStatus() == FlightStatus.LANDED) {
            delayTextColor = ContextCompat.getColor(context, R.color.confirmation_color);
        } else {
            delayTextColor = ContextCompat.getColor(context, R.color.app_text_light_black_color);
        }

        return delayTextColor;
    }

    /**
     * Before the updated departure time, a scheduled flight reports the feed's departure delay.
     * After it, the flight reports the arrival delay. At exactly that instant, neither applies and
     * the result is 0. For an en-route or landed flight, the delay is measured against the updated
     * arrival. Any other status returns 0.
     */
    private static long getDelay(FlightDetail flightDetail) {
        long delay = 0;
        if (flightDetail.getFlightStatus() == FlightStatus.SCHEDULED) {
            if (DateUtils.now().before(flightDetail.getUpdatedDepartTime())
                    && flightDetail.isDepartureDelayed()) {
                delay = flightDetail.getDepartDelay();
            } else if (DateUtils.now().after(flightDetail.getUpdatedDepartTime())
                    && flightDetail.isArrivalDelayed()) {
                delay = flightDetail.getArriveDelay();
            }
        } else if ((flightDetail.getFlightStatus() == FlightStatus.EN_ROUTE
                || flightDetail.getFlightStatus() == FlightStatus.LANDED)
                && flightDetail.isArrivalDelayed()) {
            // Both arrival dates must be non-null. For a scheduled arrival at 10:00 and an updated
            // arrival at 10:25, this gives 1,500,000 ms, which getDelayText formats.
            delay = flightDetail.getUpdatedArriveTime().getTime() - flightDetail.getScheduledArrival().getTime();
        }
        return delay;
    }
}
