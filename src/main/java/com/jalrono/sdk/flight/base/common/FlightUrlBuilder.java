/*
 * Builds the request URLs for the flight backend as plain strings. Each static method starts from
 * NetworkConfig's base URL, or its edge URL for logo images, appends a path and then query
 * parameters taken from the passed request, response, itinerary or arguments. Several methods add
 * shared values read from singletons: the currency code from CurrencyFormatter, the apiKey and
 * source from NetworkClient, and the user id from AccessTokenManager. Dates are written as
 * ddMMyyyy. Apart from the fare and fare key in buildRedirectUrl, values are appended as they are,
 * without URL encoding.
 */
package com.jalrono.sdk.flight.base.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.entity.Airline;
import com.jalrono.sdk.flight.base.entity.CalendarDates;
import com.jalrono.sdk.flight.base.entity.FlightCalendarRequest;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.lib.utils.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class FlightUrlBuilder {

    public final static String TAG = FlightUrlBuilder.class.getSimpleName();

    /**
     * Search query: origin and destination airport codes, the leave date, a return date for a
     * return search only, the three passenger counts, the travel class API name and the currency.
     * Fixed searchSrc, locale, mobile and version values follow, and the apiKey comes last.
     */
    public static String buildSearchUrl(Context context, FlightSearchRequest flightSearchRequest) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/search?");
        url.append("origin=").append(flightSearchRequest.getDepartAirport().getCode());
        url.append("&destination=").append(flightSearchRequest.getArriveAirport().getCode());
        url.append("&leave=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightSearchRequest.getDepartDate()));
        // The return date is read only for a return search, so it may be null on a one-way
        // request.
        if (flightSearchRequest.isReturnSearch()) {
            url.append("&return=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightSearchRequest.getReturnDate()));
        }
        url.append("&adults=").append(flightSearchRequest.getAdultCount());
        url.append("&children=").append(flightSearchRequest.getChildCount());
        url.append("&infants=").append(flightSearchRequest.getInfantCount());
        url.append("&class=").append(flightSearchRequest.getTravelClass().getApiName());
        url.append("&searchSrc=ixiBook");
        url.append("&currency=").append(CurrencyFormatter.getInstance().getCurrencyCode());
        url.append("&locale=IN");
        url.append("&mobile=true");
        url.append("&version=2.0");
        url.append("&apiKey=").append(NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /**
     * Poll URL for a search already started: the search token from the first response goes in the
     * path, and the passed providers' ids are comma-joined. Providers 3, 7 and 12 give
     * searchProviderIds=3,7,12.
     */
    public static String buildSearchPollUrl(Context context, FlightSearchResponse searchResponse, List<Provider> providerList) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/search/poll/");
        url.append(searchResponse.getSearchToken());
        url.append("?apiKey=").append(NetworkClient.getInstance().getApiKey());

        List<Integer> ids = new ArrayList<>();
        for(Provider provider : providerList) {
             ids.add(provider.getId());
        }

        // TextUtils.join on an empty list gives an empty string, so no providers leaves
        // searchProviderIds with an empty value.
        url.append("&searchProviderIds=").append(TextUtils.join(",", ids));
        return url.toString();
    }

    /**
     * Airport content lookup; codes are comma-joined, so ["DEL","BOM"] gives codes=DEL,BOM.
     */
    public static String buildAirportContentUrl(Context context, List<String> codes) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/action/content?");
        url.append("searchFor=jsAirport");
        url.append("&codes=").append(TextUtils.join(",", codes));
        return url.toString();
    }

    /**
     * Same /action/content endpoint as the airport lookup, told apart only by searchFor.
     */
    public static String buildAirlineContentUrl(Context context, List<String> codes) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/action/content?");
        url.append("searchFor=jsAirline");
        url.append("&codes=").append(TextUtils.join(",", codes));
        return url.toString();
    }

    public static String buildAirlineLogoUrl(Context context, String airlineCode) {
        String airlineLogoUrl = "";
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();

        if(displayMetrics.density >= 1.5) {
            airlineLogoUrl = NetworkConfig.getEdgeUrl() + "/img/common-resources/airline-new/" + airlineCode + "@2x.png";
        } else {
            airlineLogoUrl  = NetworkConfig.getEdgeUrl() + "/img/common-resources/airline-new/" + airlineCode + ".png";
        }
        return airlineLogoUrl;
    }

    /**
     * Logo path on the edge host keyed by provider id, so id 5 gives a file named provider_5.png.
     */
    public static String buildProviderLogoUrl(Context context, int providerId) {
        return NetworkConfig.getEdgeUrl() + "/static/img/providers/provider_" + providerId + ".png";
    }

    /**
     * Redirect URL that sends the chosen fare on to its provider. The route, class and dates come
     * from the request stored in the search response; then come the fare, fare key, provider,
     * passenger counts and source. flightFare must be a FlightFare, as it is cast to read base,
     * taxes and fee, and its provider must be set.
     */
    public static String buildRedirectUrl(Context context, FlightSearchResponse searchResponse, IFlightFare flightFare) {
        FlightSearchRequest flightRequest = searchResponse.getRequest();
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/redirect.ixi?mobile=true&type=1");
        url.append("&class=").append(flightRequest.getTravelClass().getApiName());
        url.append("&origin=").append(flightRequest.getDepartAirport().getCode());
        url.append("&destination=").append(flightRequest.getArriveAirport().getCode());
        url.append("&leave=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightRequest.getDepartDate()));

        if (flightRequest.isReturnSearch()) {
            url.append("&return=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightRequest.getReturnDate()));
        }

        // The fare value has five comma-separated parts: a leading 0, the total fare as getFare
        // returns it, then base, taxes and fee, each cut to an int with null taken as 0. Base
        // 4500.7, taxes null and fee 120 give a tail of ,4500,0,120.
        StringBuilder fareParam = new StringBuilder();
        fareParam.append("0");
        fareParam.append(",").append(flightFare.getFare());
        fareParam.append(",").append(((FlightFare)flightFare).getBase() == null ? 0 : ((FlightFare)flightFare).getBase().intValue());
        fareParam.append(",").append(((FlightFare)flightFare).getTaxes() == null ? 0 : ((FlightFare)flightFare).getTaxes().intValue());
        fareParam.append(",").append(((FlightFare)flightFare).getFee() == null ? 0 : ((FlightFare)flightFare).getFee().intValue());
        try {
            // URLEncoder turns the commas into %2C. The catch only meets the checked exception,
            // since every Java platform supports UTF-8.
            url.append("&fare=").append(URLEncoder.encode(fareParam.toString(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // Encoded the same way; URLEncoder.encode needs a non-null fare key.
            url.append("&fareKey=").append(URLEncoder.encode(flightFare.getProviderFareKey(), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url.append("&provider=").append(flightFare.getProvider().getId());
        url.append("&isInternational=").append(searchResponse.isInternational());
        // The redirect type name comes from the provider's own redirection type, not from the
        // search.
        url.append("&redirType=").append(flightFare.getProvider().getRedirectionType().getName());
        url.append("&adults=").append(flightRequest.getAdultCount());
        url.append("&children=").append(flightRequest.getChildCount());
        url.append("&infants=").append(flightRequest.getInfantCount());
        url.append("&ixi_src=").append(NetworkClient.getInstance().getIxiSource());
        return url.toString();
    }

    public static String buildRecentFlightsUrl(Context context) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/flights/recent");
        return url.toString();
    }

    /**
     * Prices already seen in the results for this search. Route, dates, class and currency are
     * written as in buildSearchUrl, followed by one code-price pair per airline.
     */
    public static String buildSearchedPricesUrl(Context context, FlightSearchRequest searchRequest, Map<Airline, Integer> priceMap) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/prices/searched");
        url.append("?type=1");
        url.append("&origin=").append(searchRequest.getDepartAirport().getCode());
        url.append("&destination=").append(searchRequest.getArriveAirport().getCode());
        url.append("&leave=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(searchRequest.getDepartDate()));
        if (searchRequest.isReturnSearch()) {
            url.append("&return=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(searchRequest.getReturnDate()));
        }
        url.append("&class=").append(searchRequest.getTravelClass().getApiName());
        url.append("&currency=").append(CurrencyFormatter.getInstance().getCurrencyCode());

        List<String> codeAndPriceList = new ArrayList<>();
        Set<Map.Entry<Airline, Integer>> entrySet = priceMap.entrySet();
        for(Map.Entry<Airline, Integer> entry : entrySet) {
            Airline airline = entry.getKey();
            // Pairs are joined with colons in the map's iteration order, so {XX→4500, YY→3900} can
            // give prices=XX-4500:YY-3900; an empty map gives an empty prices value.
            codeAndPriceList.add(airline.getCode() + "-" + entry.getValue());
        }

        url.append("&prices=").append(TextUtils.join(":", codeAndPriceList));
        return url.toString();
    }

    /**
     * Coordinates use Java's double-to-string rules, so 28.5 stays 28.5 but a magnitude below
     * 0.001 prints in scientific form such as 1.0E-4.
     */
    public static String buildNearbyLocationsUrl(Context context, double latitude, double longitude) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/locations/nearby?");
        url.append("&lat=").append(latitude);
        url.append("&long=").append(longitude);
        url.append("&locale=IN");
        return url.toString();
    }

    /**
     * Month price graph for a route and class in the current currency; the codes and class are
     * appended as given.
     */
    public static String buildMonthGraphUrl(String departCode, String arriveCode, String flightClass) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/graphs/data/month");
        url.append("?destination=").append(departCode);
        url.append("&origin=").append(arriveCode);
        url.append("&class=").append(flightClass);
        url.append("&currency=" + CurrencyFormatter.getInstance().getCurrencyCode());
        return url.toString();
    }

    /**
     * month is zero-padded to two digits and the year follows directly, so month 3 gives 03
     * followed by the year's digits, while month 12 stays 12.
     */
    public final static String buildNewGraphUrl(int month, int year, String origin, String destination,
                                                   String flightClassType) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/graphs/data/new?destination=").append(destination);
        url.append("&month=").append(new DecimalFormat("00").format(month)).append(year);
        url.append("&origin=").append(origin).append("&class=").append(flightClassType).append("&currency="+CurrencyFormatter.getInstance().getCurrencyCode());
        return url.toString();
    }

    /**
     * Same graph endpoint as buildNewGraphUrl, keyed by one departure date in ddMMyyyy instead of
     * a month and year.
     */
    public final static String buildNewGraphDateUrl(String destination, String origin, Date departureDate,
                                                   String flightClassType) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/graphs/data/new?destination=").append(destination);
        url.append("&date=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(departureDate));
        url.append("&origin=").append(origin).append("&class=").append(flightClassType).append("&currency="+CurrencyFormatter.getInstance().getCurrencyCode());
        return url.toString();
    }

    public static String buildUpcomingEventsUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/utilities/calendar/events/upcoming");
        return url.toString();
    }

    /**
     * Graph over the date range held in the request's CalendarDates; a null start or end date is
     * joined by string concatenation, so it appears as the text null.
     */
    public final static String buildCalendarGraphUrl(FlightCalendarRequest calendarRequest) {
        CalendarDates calendarDates = calendarRequest.getCalendarDates();
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/graphs/data/new?");
        url.append("destination=" + calendarRequest.getDestinationAirportCode());
        url.append("&origin=" + calendarRequest.getArriveAirportCode());
        url.append("&startDate=" + formatUrlDate(calendarDates.getStartDate()));
        url.append("&endDate=" + formatUrlDate(calendarDates.getEndDate()));
        url.append("&class=" + calendarRequest.getTravelClass());
        url.append("&currency=" + CurrencyFormatter.getInstance().getCurrencyCode());
        url.append("&apiKey=").append(NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /**
     * Return-leg graph: the same range parameters as buildCalendarGraphUrl, plus the chosen
     * outbound date and outbound fare.
     */
    public final static String buildReturnGraphUrl(FlightCalendarRequest calendarRequest) {
        CalendarDates calendarDates = calendarRequest.getCalendarDates();
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/graphs/data/return?");
        url.append("destination=" + calendarRequest.getDestinationAirportCode());
        url.append("&origin=" + calendarRequest.getArriveAirportCode());
        url.append("&startDate=" + formatUrlDate(calendarDates.getStartDate()));
        url.append("&endDate=" + formatUrlDate(calendarDates.getEndDate()));
        url.append("&outboundDate=" + formatUrlDate(calendarRequest.getOutBoundDate()));
        // The fare is appended through string concatenation, so whatever getOutBoundFare returns
        // is printed with its own toString, null included.
        url.append("&outboundFare=" + (calendarRequest.getOutBoundFare()));
        url.append("&class=" + calendarRequest.getTravelClass());
        url.append("&currency=" + CurrencyFormatter.getInstance().getCurrencyCode());
        url.append("&apiKey=").append(NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /** Day, month and year as the graph URLs take them; Locale.ENGLISH keeps the digits ASCII. Null stays null. */
    private static String formatUrlDate(Date date) {
        return date == null ? null : new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(date);
    }

    /**
     * Itinerary endpoint; its only query parameter is the apiKey.
     */
    public static String buildItineraryUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/itinerary");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /**
     * All string arguments, fareKey and airLineCodes included, are appended as given without URL
     * encoding.
     */
    public static String buildDisplayUrl(int providerId, String airLineCodes, String journeyType, String fareKey, String searchToken) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/display?provider=").append(providerId);
        url.append("&airlineCodes=").append(airLineCodes);
        url.append("&journeyType=").append(journeyType);
        url.append("&fareKey=").append(fareKey);
        url.append("&searchToken=").append(searchToken);
        url.append("&apiKey=").append(NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /**
     * The user profile is dereferenced with no null check, so this and the other user URLs need a
     * signed-in user.
     */
    public final static String buildMergeUserUrl(Context context) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/rest/user/merge/").append(AccessTokenManager.getInstance(context).getUserProfile().getUserId());
        return url.toString();
    }

    /**
     * Starts from buildUserUrl and adds keys as the only query parameter, unencoded.
     */
    public final static String buildUserKeysUrl(Context context, String keys) {
        StringBuilder url = new StringBuilder(buildUserUrl(context));
        url.append("?keys=").append(keys);
        return url.toString();
    }

    public final static String buildUserUrl(Context context) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/rest/user/").append(AccessTokenManager.getInstance(context).getUserProfile().getUserId());
        return url.toString();
    }

    /** The signed-in user's saved travellers: a traveller is added (POST), updated (PUT) or deleted (DELETE) here. */
    public static String buildTravellerUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/travellers");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /** The saved travellers, each typed (adult, child, infant) by its age on the reference date. */
    public static String buildTravellersUrl(Date referenceDate) {
        StringBuilder url = new StringBuilder(buildTravellerUrl());
        // Joined with & because buildTravellerUrl has already opened the query with the apiKey.
        url.append("&date=").append(new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(referenceDate));
        return url.toString();
    }

    /**
     * Country list endpoint; only the apiKey goes in the query.
     */
    public static String buildCountryUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/country");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        return url.toString();
    }

    /**
     * Booking lookup by provider id and booking id, the latter sent as trip-id.
     */
    public static String buildRetrieveUrl(String bookingId, int providerId) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/retrieve/");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        url.append("&provider=" + providerId);
        url.append("&trip-id=" + bookingId);
        return url.toString();
    }

    /**
     * Identifies the calling app by package name and by the version code and name from AppInfo;
     * uuid is added only when it is not blank.
     */
    public static String buildTripSyncUrl(Context context, String uuid) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/rest/content/trip/sync");
        url.append("?appName=" + context.getPackageName());
        url.append("&appVersionCode=" + AppInfo.getVersionCode(context));
        url.append("&appVersionName=" + AppInfo.getVersionName(context));
        if(StringUtils.isNotBlank(uuid)) {
            url.append("&uuid=" + uuid);
        }
        return url.toString();
    }

    /**
     * skipDeleted is written as true or false.
     */
    public static String buildSkipDeletedSyncUrl(boolean skipDeleted) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/rest/content/trip/sync?skipDeleted=").append(skipDeleted);
        return url.toString();
    }

    /**
     * Sync for chosen trips; tripIds and uuid are appended as given.
     */
    public static String buildTripSyncByIdsUrl(Context context, String tripIds, String uuid) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/rest/content/trip/sync?tripIds=").append(tripIds);
        url.append("&keys=").append(uuid);
        return url.toString();
    }

    /**
     * Takes provider id and booking id from the itinerary as providerId and tripId;
     * buildCancelInfoUrl sends the same two values as provider and trip-id.
     */
    public static String buildCancelDetailsUrl(FlightItinerary itinerary) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/flights/booking/cancelDetails");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        url.append("&providerId=" + itinerary.getProviderId());
        url.append("&tripId=" + itinerary.getBookingId());
        return url.toString();
    }

    public static String buildCancelInfoUrl(FlightItinerary itinerary) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/cancelInfo/");
        url.append("?apiKey=" + NetworkClient.getInstance().getApiKey());
        url.append("&provider=" + itinerary.getProviderId());
        url.append("&trip-id=" + itinerary.getBookingId());
        return url.toString();
    }

    /**
     * Help content keyed by two ints, a provider id and a product type.
     */
    public static String buildHelpUrl(int providerId, int productType) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/help");
        url.append("?providerId=" + providerId);
        url.append("&productType=" + productType);
        return url.toString();
    }

    /**
     * Flight-status lookup by airline code, flight number and a depart date string used as given,
     * with fixed error and apiVersion values.
     */
    public static String buildTrackNumberUrl(Context context, String airline, String number, String departDate) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/track/number?");
        url.append("apiKey=").append(NetworkClient.getInstance().getApiKey());
        url.append("&error=jsonError");
        url.append("&airlineCode=" + airline);
        url.append("&flightNo=" + number);
        url.append("&departDt=" + departDate);
        url.append("&apiVersion=2.0");
        return url.toString();
    }

    /**
     * Offers list; product=1 is fixed.
     */
    public static String buildOffersUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/offers");
        url.append("?product=1");
        return url.toString();
    }

    /**
     * email and mobile are added only when non-empty. amount is a double, so 1500 prints as
     * 1500.0.
     */
    public static String buildCashbackCouponsUrl(String fareKey, int providerId, String bookingId,
                                                 double amount, String email, String mobile) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/cashback/coupons?");
        url.append("fareKey=").append(fareKey);
        url.append("&providerId=").append(providerId);
        url.append("&type=").append(bookingId);
        url.append("&originalAmount=").append(amount);

        if(StringUtils.isNotNullOrEmpty(email)) {
            url.append("&email=").append(email);
        }

        if(StringUtils.isNotNullOrEmpty(mobile)) {
            url.append("&mobile=").append(mobile);
        }

        url.append("&currency=").append(CurrencyFormatter.getInstance().getCurrencyCode());
        return url.toString();
    }

    /**
     * Apply-coupon endpoint with no query parameters.
     */
    public static String buildApplyCouponUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/cashback/coupons/apply");
        return url.toString();
    }

    /**
     * Cashback for one trip, sent as bookingId.
     */
    public static String buildTripCashbackUrl(String tripId) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/v2/trip/cashback?bookingId=").append(tripId);
        return url.toString();
    }

    /**
     * Booking status query built from the apiKey, provider id and booking id as trip-id;
     * buildBookingEmailUrl uses the same parameters.
     */
    public static String buildBookingStatusUrl(String bookingId, int providerId) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/booking/status?apiKey=").append(NetworkClient.getInstance().getApiKey());
        url.append("&provider=").append(providerId).append("&trip-id=").append(bookingId);
        return url.toString();
    }

    public static String buildBookingEmailUrl(String bookingId, int providerId) {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/booking/email?apiKey=").append(NetworkClient.getInstance().getApiKey());
        url.append("&provider=").append(providerId).append("&trip-id=").append(bookingId);
        return url.toString();
    }

    /**
     * Cancel endpoint; only the apiKey goes in the query.
     */
    public static String buildCancelTripUrl() {
        StringBuilder url = new StringBuilder(NetworkConfig.getBaseUrl());
        url.append("/api/flights/cancel?apiKey=").append(NetworkClient.getInstance().getApiKey());
        return url.toString();
    }
}
