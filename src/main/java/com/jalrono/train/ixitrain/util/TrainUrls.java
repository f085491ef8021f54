/*
 * Builds endpoint URL strings for train, station, review, hotel, ads, transit, availability, fare
 * and ticket-prediction services; nothing here performs a request. Most methods start from
 * NetworkUtils.getBaseUrl() and append a fixed path plus query parameters in a set order, while
 * the two story methods use a fixed host instead. Only the station search, lat/lon, hotel-id
 * lookup and reverse-lookup methods encode their input. Every other argument is appended exactly
 * as passed, so callers must supply values that are already URL-safe. The class is abstract and
 * holds only static members and no state.
 */
package com.jalrono.train.ixitrain.util;

import android.content.Context;

import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.LocaleUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public abstract class TrainUrls {

    public static final String TAG = TrainUrls.class.getSimpleName();

    /**
     * The value is percent-encoded as UTF-8, so a pair like "28.6,77.2" is sent as "28.6%2C77.2".
     * The catch falls back to the one-argument encode, which uses the platform's default charset.
     */
    public static String getTrainStationLatLonUrl(String latLon) {
        StringBuffer url = new StringBuffer();
        url.append(NetworkUtils.getBaseUrl() + "/action/content/trainstation?searchFor=trainstationsLatLon&anchor=false&value=");
        try {
            url.append(URLEncoder.encode(latLon, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(URLEncoder.encode(latLon));
        }
        return url.toString();
    }

    /**
     * Applies the same encoding to free text: a query "new delhi" becomes "new+delhi", since
     * URLEncoder turns spaces into plus signs.
     */
    public static String getTrainStationSearchUrl(String query) {
        StringBuffer url = new StringBuffer();
        url.append(NetworkUtils.getBaseUrl() + "/action/content/trainstation?searchFor=trainstations&anchor=false&value=");
        try {
            url.append(URLEncoder.encode(query, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(URLEncoder.encode(query));
        }
        return url.toString();
    }

    /**
     * displayMode and query are joined with no separator and no encoding, so any "&name=" needed
     * between them must already be part of query.
     */
    public static String getContentSearchUrl(String displayMode, String query) {
        StringBuffer url = new StringBuffer();
        url.append(NetworkUtils.getBaseUrl() + "/action/content/?searchFor=");
        url.append(displayMode);
        url.append(query);
        return url.toString();
    }

    /**
     * Worked example: ("Train", "ABC", "date", 0, 10) gives base +
     * "/rest/content/train/fetchTrainReviews/?trainNumber=abc&limit=10&skip=0&sort=date". Any type
     * other than "train" (case-insensitive) selects the station endpoint and the stationCode
     * parameter. A null type, code or sort throws a NullPointerException.
     */
    public static String getTrainReviewsUrl(String type, String code, String sort, int skip,
            int limit) {
        StringBuffer url = new StringBuffer();
        url.append(NetworkUtils.getBaseUrl() + "/rest/content/train/");
        if (type.equalsIgnoreCase("train")) {
            url.append("fetchTrainReviews/");
        } else {
            url.append("fetchTrainStationReviews/");
        }
        url.append("?");
        if (type.equalsIgnoreCase("train")) {
            url.append("trainNumber=");
        } else {
            url.append("stationCode=");
        }
        // Lower-casing uses the default locale, so the code is always sent in lower case whatever
        // the caller passes.
        url.append(code.toLowerCase());
        url.append("&limit=");
        url.append(limit);
        url.append("&skip=");
        url.append(skip);
        // Only the two known sort keys are forwarded; any other value, including an empty string,
        // adds no sort parameter.
        if (sort.equalsIgnoreCase("rating") || sort.equalsIgnoreCase("date")) {
            url.append("&sort=");
            url.append(sort);
        }

        return url.toString();
    }

    /**
     * methodName and key are appended back to back, so the caller supplies any slash or query
     * marker between them.
     */
    public static String getTrainContentUrl(String methodName, String key) {
        StringBuffer url = new StringBuffer();
        url.append(NetworkUtils.getBaseUrl() + "/rest/content/train/");
        url.append(methodName);
        url.append(key);
        return url.toString();
    }

    public static String getAddTrainRatingUrl() {
        return NetworkUtils.getBaseUrl() + "/rest/content/train/addTrainRating";
    }

    public static String getAddTrainStationRatingUrl() {
        return NetworkUtils.getBaseUrl() + "/rest/content/train/addTrainStationRating";
    }

    public static String getUpdateTrainReviewUrl() {
        return NetworkUtils.getBaseUrl() + "/rest/content/train/updateTrainReview";
    }

    public static String getUpdateTrainStationReviewUrl() {
        return NetworkUtils.getBaseUrl() + "/rest/content/train/updateTrainStationReview";
    }

    /**
     * pageUrl goes in unencoded and requests the "_id" key, whereas getHotelMidLookupUrl encodes
     * its path and requests "id".
     */
    public static String getHotelSearchByUrl(String pageUrl) {
        return NetworkUtils.getBaseUrl() + "/rest/hotels/searchbyurl?keys=_id&pageurl=" + pageUrl;
    }

    /** The hotel (its "id") whose page is at the given path. */
    public static String getHotelMidLookupUrl(String path) {
        return NetworkUtils.getBaseUrl() + "/rest/hotels/searchbyurl?keys=id&pageurl=" + UrlUtils.encode(path);
    }

    public static String getA2bUrl(String source, String destination) {
        return NetworkUtils.getBaseUrl() + "/v2/api/a2b/" + source + "/" + destination + "?mode=train";
    }

    /**
     * A null city leaves the URL without a query string, while an empty one still adds "?city=".
     */
    public static String getTrainAdsUrl(String city) {
        String url = NetworkUtils.getBaseUrl() + "/apis/v3/ads/train/home";
        if (city != null) {
            url += "?" + "city=" + city;
        }

        return url;
    }
    public static String getTrainAdsByCategoryUrl(int category) {
        return NetworkUtils.getBaseUrl() + "/apis/v3/ads/train/home?category="+category;
    }

    public static String getPnrPredictionUrl() {
        return NetworkUtils.getBaseUrl() + "/pnrprediction/";
    }

    public static String getTrainDelayUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/delay";
    }

    public static String getReverseLookupUrl(Context context, String originalUrl) {
        return NetworkUtils.getBaseUrl() + "/reverse/lookup?url=" + UrlUtils.encode(originalUrl);
    }

    public static String getTrainPlatformUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/platform";
    }

    public static String getMetroRoutesUrl(String source, String destination) {
        return NetworkUtils.getBaseUrl() + "/ixi-api/metro/routes?source=" + source + "&destination=" + destination;
    }

    public static String getLocalTrainsUrl(String source, String destination) {
        return NetworkUtils.getBaseUrl() + "/ixi-api/v2/local/trains?source=" + source + "&destination=" + destination;
    }

    public static String getLocalRouteUrl(String train, String source, String destination) {
        return NetworkUtils.getBaseUrl() + "/ixi-api/v2/local/route?train=" + train + "&source=" + source
                + "&destination=" + destination;
    }

    public static String getMetroStationsUrl(String city) {
        // MessageFormat fills {0} and {1} from the arguments. Because the base URL is passed as an
        // argument rather than as part of the pattern, quotes or braces in it are not interpreted.
        return MessageFormat.format("{0}/ixi-api/metro/stations?city={1}", NetworkUtils.getBaseUrl(), city);
    }

    public static String getLocalStationsUrl(String city) {
        return MessageFormat.format("{0}/ixi-api/v2/local/stations?city={1}", NetworkUtils.getBaseUrl(), city);
    }

    public static String getNamedEntityUrl(String entity, String keys) {
        String url = MessageFormat.format("{0}/api/v2/namedentity/keys/{1}",
                NetworkUtils.getBaseUrl(), entity);
        // keys is added only when StringUtils.hasText accepts it; otherwise the URL ends at the
        // bare entity path.
        if(StringUtils.hasText(keys)) {
            url += "?keys=" + keys;
        }
        return url;
    }

    /**
     * Uses a fixed host rather than getBaseUrl() and requests five posts per page. The page number
     * is appended exactly as the caller passes it.
     */
    public static String getTrainStoriesUrl(int page) {
        String url = "http://cms.example/?json=get_category_posts&slug=train-stories&status=publish&count=5";
        url += "&page=" + page;
        return url;
    }

    public static String getWordpressPostUrl(String postId) {
        String url = "http://cms.example/?json=get_post";
        url += "&id=" + postId;
        return url;
    }

    public static String getCancellationChargeUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/cancellationCharge";
    }

    public static String getAvailabilityUrl() {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/availability";
    }

    /**
     * quota and bookingClass are optional and added only when StringUtils.isNotEmpty passes them.
     * The origin and destination are always written, and a null one appears as the text "null"
     * through string concatenation.
     */
    public static String getMonthlyAvailabilityUrl(String originCode,
            String destinationCode, String classType, String quote, String bookingClass) {

        StringBuilder urlString = new StringBuilder(
                NetworkUtils.getBaseUrl() + "/api/v2/trains/availability/month?");
        urlString.append("originCode=" + originCode);
        urlString.append("&destinationCode=" + destinationCode);
        urlString.append("&trainNumber=" + classType);
        if (StringUtils.isNotEmpty(quote)) {
            urlString.append("&quota=" + quote);
        }
        if (StringUtils.isNotEmpty(bookingClass)) {
            urlString.append("&bookingClass=" + bookingClass);
        }

        return urlString.toString();
    }

    /**
     * Only originCode and destinationCode are always present; each later parameter is skipped when
     * empty. A call with just the two codes "X" and "Y" yields base +
     * "/api/v2/trains/availability?originCode=X&destinationCode=Y".
     */
    public static String getAvailabilitySearchUrl(String originCode,
            String destinationCode, String trainNumber, String classType,
            String quote, String date) {

        StringBuilder urlString = new StringBuilder(
                NetworkUtils.getBaseUrl() + "/api/v2/trains/availability?");
        urlString.append("originCode=" + originCode);
        urlString.append("&destinationCode=" + destinationCode);
        if (StringUtils.isNotEmpty(trainNumber)) {
            urlString.append("&trainNumber=" + trainNumber);
        }
        if (StringUtils.isNotEmpty(classType)) {
            urlString.append("&quota=" + classType);
        }
        if (StringUtils.isNotEmpty(quote)) {
            urlString.append("&bookingClass=" + quote);
        }
        if (StringUtils.isNotEmpty(date)) {
            urlString.append("&travelDate=" + date);
        }

        return urlString.toString();
    }

    public static String getCabTokenUrl() {
		return NetworkUtils.getBaseUrl() + "/api/v2/cabs/token";
    }

    /**
     * The travel date is written as day/month/four-digit year with slashes and left unencoded. The
     * parameter names orgCode, destCode and trainNo differ from those used by the availability
     * URLs.
     */
    public static String getFareUrl(String originCode, String destinationCode,
            Date date, String trainNumber) {
        StringBuffer urlString = new StringBuffer(
                NetworkUtils.getBaseUrl() + "/api/v2/trains/fare?");
        urlString.append("orgCode=" + originCode);
        urlString.append("&destCode=" + destinationCode);
        urlString.append("&travelDate=" + DateUtils.formatDate(date, "dd/MM/yyyy"));
        urlString.append("&trainNo=" + trainNumber);

        return urlString.toString();
    }

    public static String getTrainInfoUrl(Context context, String trainNumber) {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/info/" + trainNumber
                + "?languageCode=" + LocaleUtils.getLanguageCode(context);
    }

    /**
     * The train number goes into the path and the language code from LocaleUtils goes into the
     * query, as in the info and detailed-info URLs beside it.
     */
    public static String getTrainScheduleUrl(Context context, String trainNumber) {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/schedule/" + trainNumber
                + "?languageCode=" + LocaleUtils.getLanguageCode(context);
    }

    public static String getDetailedTrainInfoUrl(Context context, String trainNumber) {
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/detailedInfo/" + trainNumber
                + "?languageCode=" + LocaleUtils.getLanguageCode(context);
    }

    /**
     * date is optional, but languageCode is always appended last, so the query always carries at
     * least origin, destination and languageCode.
     */
    public static String getBetweenStationsUrl(Context context, String source,
            String detination, String date) {
        StringBuilder sbURL = new StringBuilder(NetworkUtils.getBaseUrl());
        sbURL.append("/api/v2/trains/between/stations?");
        sbURL.append("origin=");
        sbURL.append(source);
        sbURL.append("&destination=");
        sbURL.append(detination);

        if (StringUtils.isNotEmpty(date)) {
            sbURL.append("&date=");
            sbURL.append(date);
        }
        sbURL.append("&languageCode=" + LocaleUtils.getLanguageCode(context));
        return sbURL.toString();
    }

    public static String getOffersUrl(){

        StringBuilder sbURL = new StringBuilder(NetworkUtils.getBaseUrl());
        sbURL.append("/api/v2/offers?product=3");
        return sbURL.toString();
    }

    public static String getRunningHistoryUrl(){
        return NetworkUtils.getBaseUrl() + "/api/v2/trains/runningHistory";
    }

    /**
     * Each value is read from the itinerary or passenger and inserted through String.format's %s,
     * which writes null as "null" and does no encoding. The trip start date uses dashes
     * (dd-MM-yyyy), unlike the slashes in getFareUrl.
     */
    public static String getSimilarTicketsUrl(TrainItinerary trainItinerary, TrainPax trainPax) {
        StringBuilder urlBuilder = new StringBuilder(NetworkUtils.getBaseUrl());
        urlBuilder.append(String.format("/api/v1/pnrprediction/similarTickets?"));
        urlBuilder.append(String.format(Locale.US, "train=%s", trainItinerary
                .getTrainNumber()));
        urlBuilder.append(String.format(Locale.US, "&src=%s", trainItinerary
                .getBoardingStationCode()));
        urlBuilder.append(String.format(Locale.US, "&dstn=%s", trainItinerary
                .getDeboardingStationCode()));
        urlBuilder.append(String.format(Locale.US, "&class=%s", trainItinerary
                .getClassType().type()));
        String trainPaxStatus = trainPax.getStatus();
        urlBuilder.append(String.format("&currentStatus=%s", trainPaxStatus));
        urlBuilder.append(String.format("&bookingStatus=%s", trainPax.getSeat()));
        urlBuilder.append(String.format("&date=%s", DateUtils.formatDate(trainItinerary
                .getTripStartDate(), "dd-MM-yyyy")));
        return urlBuilder.toString();
    }

    /**
     * Codes are joined with commas: ["A", "B", "C"] gives "codes=A,B,C&language=...", and an empty
     * list gives "codes=&language=...". A null list throws on size().
     */
    public static String getStationsByCodesUrl(Context context,
            ArrayList<String> stationCodes) {

        StringBuilder urlBuilder = new StringBuilder(
                NetworkUtils.getBaseUrl() + "/ixi-api/train/stations?codes=");

        for (int index = 0; index < stationCodes.size(); index++) {
            urlBuilder.append(stationCodes.get(index));
            // The index check skips the comma after the last code, so the list has no trailing
            // separator.
            if (index < stationCodes.size() - 1) {
                urlBuilder.append(",");
            }
        }

        urlBuilder.append("&language=" + LocaleUtils.getLanguageCode(context));

        return urlBuilder.toString();
    }
}
