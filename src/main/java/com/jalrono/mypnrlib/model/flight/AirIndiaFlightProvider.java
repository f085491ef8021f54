/*
 * Looks up a flight booking by posting the passenger's PNR and names to the reservations
 * guest-logon form, then passes the returned HTML to FlightPNRStatusHelper to build the itinerary.
 * Before that post, getSecretParam loads the reservations home page through the shared
 * CacheManager and reads the value of the hidden input named secret, which is sent as the form's
 * secret field. A null response or an IOException becomes a TripApiException. If reading the
 * secret fails, an empty secret is posted.
 */
package com.jalrono.mypnrlib.model.flight;

import android.content.Context;

import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.exception.TripApiException;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.http.FlightPNRStatusHelper;
import com.jalrono.util.scraper.HtmlDocument;
import com.jalrono.util.scraper.MatchResult;
import com.jalrono.util.scraper.Pattern;
import com.jalrono.util.scraper.ScraperFilter;
import com.jalrono.util.scraper.TagNode;
import com.jalrono.util.scraper.Tagexp;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.Date;

public class AirIndiaFlightProvider extends FlightProvider {

    private static final String AIR_INDIA_HOME_URL = "https://book.airindia.in/itd/itd/lang/en/reservations";

    private static final String AIR_INDIA_PNR_URL = "https://book.airindia.in/itd/itd/lang/en/reservations/guestlogon";

    private static final String SCRAPER_NAME = "flights.AirIndia.PNRScraper";

    @Override
    public FlightItinerary fetchTripDetails(
        Context context, String pnr, Integer cookieExpiry, String firstName, String lastName, String email, Date date,
        String airlineCode, String scraperName)
        throws TripApiException, TripParseException {

        // getSecretParam runs its own GET before this body is built, so each lookup makes two
        // requests. Email and date are not sent in the form; they only go to the parser.
        RequestBody requestBody = new FormEncodingBuilder().add("secret", getSecretParam()).add("forename", firstName)
            .add("surname", lastName)
            .add("reference", pnr)
            .add("viewButton", "View")
            .build();

        Request request = CacheManager.getInstance().newRequest(AIR_INDIA_PNR_URL)
            .post(requestBody).build();
        String response;
        try {
            // A null body is treated below as a failed fetch rather than handed to the parser.
            response = CacheManager.getInstance().execute(String.class, request);

            if (response != null) {
                return FlightPNRStatusHelper
                    .getTripDetail(context, pnr, null, scraperName, firstName, lastName,
                        email, date, airlineCode, response, SCRAPER_NAME);
            } else {
                throw new TripApiException("Problem fetching response for pnr " + pnr);
            }
        } catch (IOException e) {
            // The IOException is replaced rather than chained, so only the PNR reaches the
            // message.
            throw new TripApiException("Problem fetching response for pnr " + pnr);
        }
    }

    /**
     * Returns an empty string when the page is null, has no matching input, or the request throws.
     */
    private static String getSecretParam() {
        String secretValue = "";

        try {
            String response = CacheManager.getInstance().execute(String.class, AIR_INDIA_HOME_URL);

            if (response != null) {
                // Captures the hidden input named secret as group secretLine. ScraperFilter is
                // added to the document before matching, and only the first match is used.
                Pattern pattern = new Tagexp("(?{secretLine}<input type=hidden class=hidden name=secret>)(?{end})");
                HtmlDocument htmlDocument = new HtmlDocument(response);
                htmlDocument.addFilter(new ScraperFilter());
                MatchResult matchResult = pattern.match(htmlDocument).first();
                if (matchResult != null) {
                    TagNode secretLine = (TagNode) matchResult.getTag("secretLine");
                    secretValue = secretLine.child().getAttribute("value");
                }
            }
        } catch (IOException ex) {
            // The failure is only printed. secretValue stays empty and the form is still posted.
            ex.printStackTrace();
        }

        return secretValue;
    }
}
