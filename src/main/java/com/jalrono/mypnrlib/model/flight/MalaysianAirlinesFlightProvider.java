/*
 * Fetches a booking from the airline's web reservation pages in two HTTP steps through
 * CacheManager, then hands the second page to FlightPNRStatusHelper, which parses it into a
 * FlightItinerary.
 */
package com.jalrono.mypnrlib.model.flight;

import android.content.Context;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.http.FlightPNRStatusHelper;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Date;

public class MalaysianAirlinesFlightProvider extends FlightProvider {

    private static final String SCRAPER_NAME = "flights.MalaysianAirlines.PNRDetails";
    private static final String MALAYSIAN_HOME_URL = "https://bookings.malaysiaairlines.com/MHOnline/ReservationRetrieveRemote.do";
    private static final String MALAYSIAN_PNR_URL = "https://bookings.malaysiaairlines.com:443/MHOnline/ConfirmationForward.do";

    @Override
    public FlightItinerary fetchTripDetails(Context context, String pnrNo, Integer providerId, String firstName, String lastName, String email, Date journeyDate, String providerPhone, String providerEmail) throws TripApiException, TripParseException {
        // Only the last name and the booking reference identify the booking in this form; the
        // vsessionid field is sent empty.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("remoteSearchCriteria.travelerLastName", lastName)
                .add("bookingReference", pnrNo)
                .add("vsessionid", "")
                .add("ajaxAction", "true")
                .build();
        final Request request = CacheManager.getInstance().request(MALAYSIAN_HOME_URL).post(requestBody).build();
        try {
            // The first page's content is only checked for null. The request to the confirmation
            // URL is made after it and carries no booking fields of its own.
            String firstpage = CacheManager.getInstance().execute(String.class, request);

            if (firstpage == null) {
                throw new TripApiException("Problem fetching response for pnr " + pnrNo);
            }

            String response = CacheManager.getInstance().execute(String.class, MALAYSIAN_PNR_URL);

            if (response == null) {
                throw new TripApiException("Problem fetching response for pnr " + pnrNo);
            }
            // Parsing works on the confirmation page alone, tagged with SCRAPER_NAME, with the
            // caller's names, email, date and contact details passed along.
            return FlightPNRStatusHelper.getTripDetail(context, pnrNo, null, providerEmail, firstName, lastName, email, journeyDate, providerPhone, response, SCRAPER_NAME);

        } catch (IOException e) {
            // An I/O failure surfaces as the same TripApiException as a null response, so callers
            // cannot tell the two apart.
            throw new TripApiException("Problem fetching response for pnr " + pnrNo);
        }
    }

}
