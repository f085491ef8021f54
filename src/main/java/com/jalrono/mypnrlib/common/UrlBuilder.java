/*
 * Assembles request URLs for trip sync, flight tracking, flight PNR status, help voting, hotel and
 * autocomplete endpoints by joining a NetworkUtils base URL with a path and a query string. All
 * methods are static and stateless, and each returns a new string. Only some parameters are
 * encoded: station, names, email and query text pass through Uri.encode or UrlUtils.encode, while
 * codes, ids, keys and dates are appended as given. Callers must therefore pass values that are
 * already URL-safe.
 */
package com.jalrono.mypnrlib.common;

import android.content.Context;
import android.net.Uri;

import com.jalrono.lib.utils.AppInfo;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Central class to manage URLs.
 */

public class UrlBuilder {

    public static final String TAG = UrlBuilder.class.getSimpleName();

    public static String getHotelAvailabilityAroundStationUrl(String station) {
        return NetworkUtils.getApiBaseUrl() + "/rest/trains/hotelInfo/"
                + Uri.encode(station, "UTF-8");
    }

    public static String getAirlineLogoUrl(Context context, String airlineCode) {
        float density = context.getResources().getDisplayMetrics().density;

        return NetworkUtils.getStaticBaseUrl() + "/img/common-resources/airline-new/"
                + airlineCode + (density >= 1.5f ? "@2x" : "") + ".png";
    }

    /**
     * The keys parameter is added only when non-null, so a null keys value yields
     * ".../retrieveByStationCode/CODE?type=R".
     */
    public static String getRailwayStationByCodeUrl(String code, String keys) {
        return NetworkUtils.getApiBaseUrl() + "/rest/content/namedentity/"
                + "retrieveByStationCode/" + code + "?type=R"
                + (keys != null ? ("&keys=" + keys) : "");
    }

    /**
     * skipDeleted is always sent; lastModifiedFrom is added only when non-null, so (true, null)
     * gives "...sync?skipDeleted=true".
     */
    public static String getFetchTripsUrl(boolean skipDeleted, Long lastModifiedFrom) {
        String url = NetworkUtils.getApiBaseUrl() + "/rest/content/trip/sync?skipDeleted=" + skipDeleted;
        if (lastModifiedFrom != null) {
            url += "&lastModifiedFrom=" + lastModifiedFrom;
        }
        return url;
    }

    /**
     * Requests specific trips by id list and field keys, both appended unencoded; the Context
     * parameter is not read.
     */
    public static String getFetchTripsUrl(Context context, String strTripsListIds, String fields) {
        StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/rest/content/trip/sync?tripIds=").append(strTripsListIds);
        url.append("&keys=").append(fields);
        return url.toString();
    }

    /**
     * Identifies the sending app by package name, version code and version name; the uuid is
     * appended only when it is non-empty.
     */
    public static String getSendTripsUrl(Context context, String uuid) {
        String url = NetworkUtils.getApiBaseUrl() + "/rest/content/trip/sync?appName="
                + context.getPackageName() + "&appVersionCode="
                + AppInfo.getVersionCode(context) + "&appVersionName="
                + AppInfo.getVersionName(context);
        if (StringUtils.isNotEmpty(uuid))
            url += "&uuid=" + uuid;
        return url;
    }

    public static String getRetrieveBookingUrl(String tripId, int providerId) {
        return NetworkUtils.getApiBaseUrl() + "/api/flights/retrieve/?apiKey=YOUR_API_KEY&provider=" + providerId + "&trip-id=" + tripId;
    }

    public static String getSmsParserUrl() {
        return NetworkUtils.getApiBaseUrl() + "/api/v2/smsParser/";
    }

    /**
     * All three values are appended as given, so an airline code with reserved characters would
     * change the query.
     */
    public static String getDecisionTreeQuestionsUrl(int providerId, String airlineCode, int productType) {
        return NetworkUtils.getApiBaseUrl() + "/api/v3/help?providerId=" + providerId
                +  "&airlineCode=" + airlineCode + "&productType=" + productType;
    }

    public static String getDecisionTreeUpdateVoteUrl(int questionId, int voteValue) {
        return NetworkUtils.getApiBaseUrl() + "/api/v3/help/vote?questionId=" + questionId
                + "&voteValue=" + voteValue;
    }

    public static String getHotelBookingCancellationUrl() {
        StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/v2/hotels/cancel");
        return url.toString();
    }

    public static String getAirportAutocompleterUrl(String query) {
        return NetworkUtils.getApiBaseUrl() + "/api/flights/locations/search?apiKey=YOUR_API_KEY&q=" + UrlUtils.encode(query);
    }

    public static String getAirlineAutocompleterUrl(String query) {
        return NetworkUtils.getApiBaseUrl() + "/action/content/airlines?searchFor=airline&value=" + UrlUtils.encode(query);
    }

    public static String getAirportAirlineAutocompleterUrl(String query) {
        return NetworkUtils.getApiBaseUrl() + "/action/content/airports?searchFor=airportAirline&skipAllAirports=true&value=" + UrlUtils.encode(query);
    }

    /**
     * The departure date is formatted as yyyyMMdd with the English locale, giving eight ASCII
     * digits whatever the device locale is.
     */
    public static String getTrackFlightByNumberUrl(String airlineCode, String flightNo, Date departureDate) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/flights/track/number?");
        url.append("apiKey=YOUR_API_KEY");
        url.append("&error=jsonError");
        url.append("&apiVersion=2.0");
        url.append("&airlineCode=").append(airlineCode);
        url.append("&flightNo=").append(flightNo);
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        url.append("&departDt=").append(sdf.format(departureDate));

        return url.toString();
    }

    /**
     * The airline code is the first parameter, so the optional PNR and the later parameters can
     * all start with '&'.
     */
    public static String getFlightPnrStatusUrl(String pnr, String airlineCode, String firstName, String lastName,
                                               String email, Date date, String departurePort, String scraper) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/rest/trip/flight/pnr_status?");
        url.append("airlineCode=").append(airlineCode);
        // A blank PNR is omitted; otherwise it is upper-cased with Locale.US.
        if (StringUtils.isNotBlank(pnr)) {
            url.append("&pnr=").append(pnr.toUpperCase(Locale.US));
        }
        url.append("&firstName=").append(Uri.encode(firstName));
        url.append("&lastName=").append(Uri.encode(lastName));
        url.append("&email=").append(Uri.encode(email));

        // The date uses dd/MM/yyyy with the default locale; when it is null, a constant date value
        // is sent instead.
        if (date != null) {
            DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            url.append("&date=").append(sdf.format(date));
        } else {
            url.append("&date=10/10/2014");
        }

        // The departure port and the optional scraper are appended unencoded.
        url.append("&depart=").append(departurePort);
        if (StringUtils.isNotBlank(scraper)) {
            url.append("&scraper=").append(scraper);
        }

        return url.toString();
    }

    public static String getTrackFlightsByRouteUrl(String departAirportCode, String arriveAirportCode, Date departureDate) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/flights/track/route?");
        url.append("apiKey=YOUR_API_KEY");
        url.append("&error=jsonError");
        url.append("&apiVersion=2.0");
        url.append("&departAirportCode=").append(departAirportCode);
        url.append("&arriveAirportCode=").append(arriveAirportCode);
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        url.append("&departDt=").append(sdf.format(departureDate));

        return url.toString();
    }

    /**
     * Same as the route lookup, with the airline code appended after the date.
     */
    public static String getTrackFlightsByRouteAndAirlineUrl(String departAirportCode, String arriveAirportCode,
                                                             String airlineCode, Date departureDate) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/flights/track/airline/route?");
        url.append("apiKey=YOUR_API_KEY");
        url.append("&error=jsonError");
        url.append("&apiVersion=2.0");
        url.append("&departAirportCode=").append(departAirportCode);
        url.append("&arriveAirportCode=").append(arriveAirportCode);
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        url.append("&departDt=").append(sdf.format(departureDate));
        url.append("&airlineCode=").append(airlineCode);

        return url.toString();
    }

    /**
     * Lists takeoffs from an airport around now: today's date and the current hour ("HH", 00 to
     * 23), with a time delta of 1.
     */
    public static String getTrackFlightsByDepartAirportUrl(String departAirportCode) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/flights/track/takeOff?");
        url.append("apiKey=YOUR_API_KEY");
        url.append("&error=jsonError");
        url.append("&apiVersion=2.0");
        url.append("&departAirportCode=").append(departAirportCode);
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        url.append("&departDt=").append(sdf.format(DateUtils.now()));
        DateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        url.append("&departTime=").append(hourFormat.format(DateUtils.now()));
        url.append("&departTimeDelta=1");

        return url.toString();
    }

    /**
     * The landing counterpart of the takeoff lookup, sending today's date and current hour as the
     * arrive parameters with a delta of 1.
     */
    public static String getTrackFlightsByArriveAirportUrl(String arrivalAirportCode) {
        final StringBuilder url = new StringBuilder(NetworkUtils.getApiBaseUrl());
        url.append("/api/flights/track/landing?");
        url.append("apiKey=YOUR_API_KEY");
        url.append("&error=jsonError");
        url.append("&apiVersion=2.0");
        url.append("&arrivalAirportCode=").append(arrivalAirportCode);
        DateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
        url.append("&arriveDt=").append(sdf.format(DateUtils.now()));
        DateFormat hourFormat = new SimpleDateFormat("HH", Locale.ENGLISH);
        url.append("&arriveTime=").append(hourFormat.format(DateUtils.now()));
        url.append("&arriveTimeDelta=1");

        return url.toString();
    }
}
