/*
 * Builds the request URL strings for the hotel features: search, polling, hotel details,
 * landmarks, wishlists, bookings, amenity icons and map and place lookups. Each static method
 * starts from a base URL taken from NetworkUtils, or from a fixed maps host, then appends a path
 * and query parameters in a fixed order. The class holds no mutable state, and each date formatter
 * is created inside the call that uses it. getHotelSearchUrl picks a location suffix by search
 * mode and adds it to the shared availability query from getHotelSearchCommonUrl. Only the city
 * autocompleter, the reverse lookup and the place autocomplete encode their inputs, so callers
 * must pass values for every other method that are already safe in a URL.
 */
package com.jalrono.lib.hotels.common;

import android.content.Context;
import android.text.TextUtils;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.entity.WishlistedHotelsRequest;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.hotels.detail.framework.loaders.SimilarHotelsLoader;
import com.jalrono.lib.hotels.searchresults.HotelFilters;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UrlBuilder {

    /**
     * Limit used when a caller passes a null limit to the near-me, station or airport lookups.
     */
    private static final int DEFAULT_HOTEL_COUNT = 250;

    /**
     * Sent as the key parameter by both place URLs.
     */
    private static final String GOOGLE_PLACES_API_KEY = "YOUR_GOOGLE_PLACES_API_KEY";

    /**
     * The id goes in as given. skip=0 and limit=2500 are fixed. keys are joined with commas, so
     * ("name", "stars") gives keys=name,stars, and no keys gives an empty keys= value.
     */
    public static String getHotelStaticDataUrl(String hotelId, String... keys) {
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels?").append("id=" + hotelId).append("&apiKey=YOUR_API_KEY&mobile=true&version=2.0&skip=0&limit=2500&keys=").append(TextUtils.join(",", keys)).toString();
    }

    /**
     * Gives the same string as the String overload, with the id printed in decimal.
     */
    public static String getHotelStaticDataUrl(int hotelId, String... keys) {
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels?").append("id=" + hotelId).append("&apiKey=YOUR_API_KEY&mobile=true&version=2.0&skip=0&limit=2500&keys=").append(TextUtils.join(",", keys)).toString();
    }

    /**
     * Uses the v3 biased endpoint and always asks for exclusive hotels only. It sends no api key
     * and no limit, unlike the v2 lookups above.
     */
    public static String getHotelStaticDataBiasedUrl(int cityId, String... keys){
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v3/hotels/biased?oyoExclusive=true&cityId=").append(cityId).append("&isBiased=true&mobile=true&keys=").append(TextUtils.join(",", keys)).toString();
    }

    public static String getNearMeHotelStaticDataUrl(Context context, double latitude, double longitude, Integer skip, Integer limit, String... keys){
        // StringBuilder.append(double) writes Double.toString, so coordinates always use '.' as
        // the decimal point, whatever the device locale. For example, 28.61 becomes
        // latitude=28.61.
        StringBuilder stringBuilder = new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v3/hotels/near/city?")
                .append("latitude=").append(latitude)
                .append("&longitude=").append(longitude).append("&mobile=true");
        // A null limit falls back to DEFAULT_HOTEL_COUNT, so the query always carries a limit.
        if (limit != null) {
            stringBuilder.append("&limit=").append(limit);
        } else {
            stringBuilder.append("&limit=").append(DEFAULT_HOTEL_COUNT);
        }
        // Results are requested sorted by distance from the given point.
        stringBuilder.append("&sort=dist");
        stringBuilder.append("&keys=").append(TextUtils.join(",", keys));

        // The exclusive flag is added only when the calling app's package name equals this
        // literal. Other apps get the unfiltered list. context must be non-null.
        if ("com.jalrono.train.ixitrain".equals(context.getPackageName())) {
            stringBuilder.append("&oyoExclusive=true");
        }
        return stringBuilder.toString();

    }

    public static String getHotelsAroundStationUrl(String stationCode, Integer price, Integer limit, String... keys){

        // Looks up hotels by station code on the same v3 near endpoint as the coordinate lookup,
        // but without distance sorting.
        StringBuilder stringBuilder = new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v3/hotels/near/city?")
                .append("stationcode=").append(stationCode)
                .append("&mobile=true");
        // price is optional and left out entirely when null.
        if (price != null)
            stringBuilder.append("&price=").append(price);
        if (limit != null) {
            stringBuilder.append("&limit=").append(limit);
        } else {
            stringBuilder.append("&limit=").append(DEFAULT_HOTEL_COUNT);
        }
        stringBuilder.append("&keys=").append(TextUtils.join(",", keys));

        return stringBuilder.toString();
    }

    public static String getHotelsByAirportCodeUrl(String airportCode, Integer limit, String... keys){
        // Airport lookup uses the v2 hotels endpoint with the airport code as given.
        StringBuilder stringBuilder = new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels?").append("airportCode=").append(airportCode)
                .append("&mobile=true");
        if (limit != null) {
            stringBuilder.append("&limit=").append(limit);
        } else {
            stringBuilder.append("&limit=").append(DEFAULT_HOTEL_COUNT);
        }
        stringBuilder.append("&keys=").append(TextUtils.join(",", keys));

        return stringBuilder.toString();
    }

    /**
	 * 
	 * @param providerIds
	 *            the provider ids to poll for, joined with commas
	 * @param searchId
	 *            the search id for which results are needed
	 * @param poll
	 *            whether to add the poll parameter to the url
	 */
	public static String getHotelPollingUrl(final ArrayList<String> providerIds, final String searchId, boolean poll) {
		// For example, provider ids ["3", "7"] become searchProviderIds=3,7.
		String providers = TextUtils.join(",", providerIds);
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalroNoBaseUrl());
        // The search id is a path segment, not a query parameter, so it must not contain '/' or
        // '?'.
        sb.append("/api/hotels/search/poll/").append(searchId).append("?searchProviderIds=").append(providers).append("&apiKey=YOUR_API_KEY&version=2.0");
		// Only a true flag adds poll=1. With false the parameter is left out, not sent as 0.
		if (poll) {
			sb.append("&poll=1");
		}
		return sb.toString();
	}

	public static String getCityListingUrl(String cityId, String keys, int limit, int skip) {
		StringBuilder sb = new StringBuilder(NetworkUtils.getJalroNoBaseUrl());
		sb.append("/rest/content/namedentity/v2/city/id?");
		// Sort field, order, entityId and type are fixed. keys is a single preformatted string
		// here, not varargs. limit and skip page the list, so limit 20 with skip 40 asks for the
		// third page of twenty.
		sb.append("sort=po&order=dsc&entityId=1&cityId=").append(cityId).append("&type=Destination&keys=").append(keys).append("&limit=").append(limit).append("&skip=").append(skip);
		return sb.toString();
	}

	public static String getSponsoredHotelsByCityMId(String cityId) {
		// Top sponsored hotel ads for a city id. The station-code variant below differs only in
		// the last parameter.
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/rest/ads/top?category=hotel&isApp=true&cityId=").append(cityId).toString();
	}

	public static String getSponsoredHotelsByStationCode(String stationCode) {
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/rest/ads/top?category=hotel&isApp=true&stationCode=").append(stationCode).toString();
	}

	public static String getHotelDetailByXid(int xid) {
		// Same request as getHotelDetailUrl, with an int id in place of a String.
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels/").append(xid).append("?description=true&mobile=true&apiKey=YOUR_API_KEY&locale=en").toString();
	}

    public static String getHotelDetailUrl (String hotelId) {
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels/").append(hotelId).append("?description=true&mobile=true&apiKey=YOUR_API_KEY&locale=en").toString();
    }

    /**
     * Starts a polling search (the answer's token is then polled, see getHotelPollingUrl): the city,
     * dates and guests asked, and the hotels whose prices are wanted first.
     */
    public static String getHotelSearchRequestUrl(Context context, HotelSearchRequest hotelSearchRequest, List<Integer> hotelIds) {
        // A new formatter per call, because SimpleDateFormat keeps internal state. The English
        // locale keeps the digits ASCII, so each date becomes a four-digit year, two-digit month
        // and two-digit day joined by hyphens.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        StringBuilder sbUrl = new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/hotels/search?");
        // This search uses the city's X id. getHotelSearchUrl uses the city M id.
        sbUrl.append("cityId=").append(hotelSearchRequest.getCityXId());
        sbUrl.append("&checkIn=").append(sdf.format(hotelSearchRequest.getCheckInDate()));
        sbUrl.append("&checkOut=").append(sdf.format(hotelSearchRequest.getCheckOutDate()));
        // Sends totals, not per-room lists. Two rooms with 2 and 1 adults give rooms=2 and
        // adults=3, where the availability URL would send adults=2,1.
        sbUrl.append("&rooms=").append(hotelSearchRequest.getRoomList().size());
        sbUrl.append("&adults=").append(RoomListUtils.getTotalAdultCount(hotelSearchRequest.getRoomList()));
        sbUrl.append("&childs=").append(RoomListUtils.getTotalChildCount(hotelSearchRequest.getRoomList()));
        // The hotels whose prices are wanted first, comma-joined. An empty list leaves hotelIds
        // empty.
        sbUrl.append("&hotelIds=").append(TextUtils.join(",", hotelIds));
        sbUrl.append("&apiKey=YOUR_API_KEY&version=2.0");
        return sbUrl.toString();
    }

    /** The review topics of one hotel, by trip type. */
    public static String getTrustYouAPiUrl(String hotelId) {
        // The hotel id is a path segment, appended by plain concatenation.
        return NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/reviews/" + hotelId;
    }

	public static String getEntityTipsById(String entityId, int skip, int limit) {
		// Pages the tips of one entity: skip is the number already loaded and limit is the page
		// size.
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/rest/content/tip/entity/").append(entityId).append("?skip=").append(skip).append("&limit=").append(limit).append("&apiKey=YOUR_API_KEY&locale=en").toString();
	}

	public static String getProviderLogoUrl(Context context, int providerId) {
		// Logo files are named by provider id on the static resources host, so id 12 gives
		// /img/providers/provider_12.png.
		StringBuilder sb = new StringBuilder(NetworkUtils.getStaticResourcesBaseUrl());
        sb.append("/img/providers/provider_").append(providerId);
        sb.append(".png");

		return sb.toString();
	}

    public static String getProviderLogoUrl2(int providerId) {
        // A second logo location with a triple-density file, so id 12 gives provider_12_3x.png.
        String baseUrl = NetworkUtils.getStaticResourcesBaseUrl();
        StringBuilder sb = new StringBuilder(baseUrl);
        sb.append("/rt-seo/pc/img/hotel/provider_").append(providerId);
        sb.append("_3x.png");
        return sb.toString();
    }

	/** The coming holidays and events, listed beside the stay calendar. */
	public static String getCalendarEventsUrl() {
		// Fixed endpoint with no parameters.
		return NetworkUtils.getJalroNoBaseUrl() + "/api/v2/utilities/calendar/events/upcoming";
	}

	public static String getHotelAutoCompleterUrl(String query) {
        String url = null;

        try {
            // URLEncoder form-encodes the query, so "new delhi" is sent as new+delhi and '&'
            // cannot end the value early.
            url = new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/action/content/city?searchFor=hotelCity&value=").append(URLEncoder.encode(query, "UTF-8")).toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

		return url;
	}

	public static String getSimilarHotels(int starRating, int cityId, int hotelId, int limit){
		// Older similar-hotels endpoint: the hotel id is the path, and the city id goes as cid.
		// getSimilarHotelsUrl further down uses the v1 endpoint with dates and guests.
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/rest/hotels/similar/").append(hotelId).append("?cid=").append(cityId).append("&starRating=").append(starRating).append("&limit=").append(limit).toString();
	}

	// Hotel Promotions
	public final static String getHotelPromotions(String hotelId) {
		// Promotions for one hotel, with the id as a path segment.
		return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/rest/hotels/promotions/").append(hotelId).toString();
	}

    public final static String getBookingFeedbackUrl() {
        // This and the following booking, status, cancel and OTP builders return fixed endpoints
        // with no query parameters.
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/knowlarities/feedback").toString();
    }

    /* Booking urls */
    public static String getBookingUrl(){
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels/book").toString();
    }

    public static String getBookingStatusUrl(){
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels/status").toString();
    }

    public static String getBookingCancellationUrl(){
        return new StringBuilder(NetworkUtils.getJalroNoBaseUrl()).append("/api/v2/hotels/cancel").toString();
    }

    public static String getOtpUrl(){
        return (new StringBuilder(NetworkUtils.getJalroNoBaseUrl())).append("/api/v2/users/smsotp").toString();
    }

    public static String getOtpVerifyUrl(){
        return (new StringBuilder(NetworkUtils.getJalroNoBaseUrl())).append("/rest/user/verifyotp").toString();
    }

    /*
        Social Properties Module
     */
    public static final String getSocialDetailUrl(String id, boolean isHotel){
        // The boolean is printed as true or false.
        return NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/socialDetails?id=" + id + "&isHotel=" + isHotel;
    }
    public static final String getAddToWishlistUrl(String id, boolean isHotel){
        // Hotels are tagged with category=Accommodation. Other entities get type=ne and the host
        // from NetworkUtils.getHost() instead.
        return isHotel ? NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/addToWishlist?id=" + id + "&category=Accommodation" : NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/addToWishlist?id=" + id + "&type=ne&host=" + NetworkUtils.getHost();
    }

    public static final String getUndoWishlistUrl(String id, boolean isHotel){
        // Mirrors getAddToWishlistUrl. For non-hotels only the id is sent, with no type or host.
        return isHotel ? NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/undoWishlist?id=" + id + "&category=Accommodation" : NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/undoWishlist?id=" + id;
    }

    public static final String getSavedHotelsForCity(int cityId){
        // Saved hotels filtered by city id.
        return NetworkUtils.getJalroNoBaseUrl() + "/api/v2/lists/wishlist/hotels?cityId=" + cityId;
    }

    public static final String getUserTripsUrl(Integer skip, Integer limit, String keys){
        // Builds the query by hand. skip and limit each add "name=value&", and keys, if present,
        // is added last with no trailing '&'.
        String url = NetworkUtils.getJalroNoBaseUrl() + "/rest/content/lists/getTripByLabel";
        String params = "?";

        // For example, skip 0, limit 10 and keys null give "?skip=0&limit=10&". All three null
        // give a bare "?". Only keys "a,b" gives "?keys=a,b".
        if(skip != null || limit != null) {
            if (skip != null) {
                params += "skip=" + skip + "&";
            }
            if (limit != null) {
                params += "limit=" + limit + "&";
            }
        }
        if (keys != null){
            params += "keys=" + keys;
        }

        return  url + params;
    }

    public static final String getClaimsUrl(){
        return NetworkUtils.getJalroNoBaseUrl() + "/api/v2/lists/claims";
    }

	public static String getHotelDetailByPathUrl(Context context, String pageUrl, String keys) {
		StringBuilder sb = new StringBuilder(NetworkUtils.getJalroNoBaseUrl());
		// pageUrl is appended without encoding, so a page URL with its own '?' or '&' would merge
		// into this query. getReverseLookupUrl encodes instead.
		sb.append("/rest/hotels/searchbyurl?pageurl=").append(pageUrl).append("&keys=").append(keys);

		return sb.toString();
	}

    public static String getReverseLookupUrl(Context context, String originalUrl) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalroNoBaseUrl());
        // The whole target URL is encoded, so its own '?', '&' and '=' stay inside the url
        // parameter.
        sb.append("/reverse/lookup?url=").append(UrlUtils.encode(originalUrl));
        return sb.toString();
    }

    public static String getNamedEntityByMongoIdUrl (String mongoId, String keys) {
        StringBuilder sb = new StringBuilder(NetworkUtils.getJalroNoBaseUrl());
        sb.append("/api/v2/namedentity/keys/").append(mongoId);

        // The query string is added only when StringUtils.isNotEmpty accepts keys. Otherwise the
        // URL ends at the mongo id.
        if (StringUtils.isNotEmpty(keys)) {
            sb.append("?keys=").append(keys);
        }

        return sb.toString();
    }

    // ******************
    // Hotel Module
    // ******************
    private static String getHotelSearchCommonUrl(final HotelSearchRequest hotelSearchRequest, HotelFilters filters,
                                                  int pageNumber, int pageSize) {
        // Shared availability query for every search mode. It adds dates, paging, traveller type,
        // room counts and, when filters is non-null, the filter parameters. Callers then append
        // the location part: locationId, latitudeLongitude or hotelIds.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        final StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(NetworkUtils.getJalroNoBaseUrl()).append("/hotels/v1/availability?");
        sbUrl.append("&checkIn=").append(sdf.format(hotelSearchRequest.getCheckInDate()));
        sbUrl.append("&checkOut=").append(sdf.format(hotelSearchRequest.getCheckOutDate()));
        // pageNumber and pageSize are passed through unchanged. Any base or bounds check is left
        // to the server.
        sbUrl.append("&pageNumber=").append(pageNumber);
        sbUrl.append("&pageSize=").append(pageSize);
        // The traveller type comes from the first room only. The room list must be non-empty, or
        // get(0) throws IndexOutOfBoundsException.
        sbUrl.append("&travellerTypes=").append(hotelSearchRequest.getRoomList().get(0).getPersona());
        sbUrl.append("&rooms=").append(hotelSearchRequest.getRoomList().size());
        List<Integer> adultCountList = new ArrayList<>();
        List<Integer> childCountList = new ArrayList<>();
        // Sends one count per room in room order. Rooms with (2 adults, 0 children) and (1 adult,
        // 2 children) give adults=2,1 and childs=0,2.
        for (Room room : hotelSearchRequest.getRoomList()) {
            adultCountList.add(room.getAdultCount());
            childCountList.add(room.getChildCount());
        }
        sbUrl.append("&adults=").append(TextUtils.join(",", adultCountList));
        sbUrl.append("&childs=").append(TextUtils.join(",", childCountList));

        if (filters != null) {
            // Checks the available price bounds but sends the selected ones, so the range is left
            // out whenever either available bound is null.
            if (filters.getMinPrice() != null && filters.getMaxPrice() != null) {
                sbUrl.append("&priceRange=").append(filters.getMinSelectedPrice()).append(",").append(filters.getMaxSelectedPrice());
            }

            // Always present when filters is non-null, even with no ratings selected, which gives
            // an empty starRatings value. getSortingCriteria must be non-null.
            sbUrl.append("&starRatings=").append(TextUtils.join(",", filters.getSelectedRatings()));
            sbUrl.append("&sortType=").append(filters.getSortingCriteria().toString());

            // A minimum of 1 means no external rating filter. Otherwise every rating from the
            // minimum up to 5 is listed: a minimum of 3 gives externalRatings=3,4,5. A minimum
            // above 5 leaves the list empty.
            if (filters.getMinTripAdvisorRating() != 1) {
                List<Integer> tripAdvisorRatings = new ArrayList<>();
                for (int i = filters.getMinTripAdvisorRating(); i <= 5; i++) {
                    tripAdvisorRatings.add(i);
                }
                sbUrl.append("&externalRatings=").append(TextUtils.join(",", tripAdvisorRatings));
            }

            // Only true flags are sent. A false flag leaves the parameter out and does not send
            // false.
            if (filters.isFreeCancellation())
                sbUrl.append("&showRefundableOnly=true");

            if (filters.isFreeBreakfast())
                sbUrl.append("&showFreeBreakfastOnly=true");

            // amenities, sent as one '0'/'1' flag per amenity position
            if (filters.getAmenities() != null && !filters.getAmenities().isEmpty()) {
                StringBuilder sbAmenities = new StringBuilder("");
                // Always 64 characters long. The character at index i stands for the amenity at
                // 1-based position i + 1. With only positions 1 and 3 selected, the value is "101"
                // followed by 61 zeros.
                int maxTypeCount = 64;
                for (int index = 0; index < maxTypeCount; index++) {
                    HotelAmenity hotelAmenity = HotelAmenity.getAmenityFromPosition(index + 1);
                    if (filters.getAmenities().contains(hotelAmenity)) {
                        sbAmenities.append('1');
                    } else {
                        sbAmenities.append('0');
                    }
                }
                sbUrl.append("&amenities=").append(sbAmenities);
            }
        }

        return sbUrl.toString();
    }

    private static String getHotelSearchAroundLandmarkUrl(final HotelSearchRequest hotelSearchRequest, HotelFilters filters, final Landmark landmark, int pageNumber, int pageSize) {
        // filters must be non-null here. Without a maximum distance only the landmark's
        // coordinates are added. With one, distanceRange runs from 0 to that maximum, so a maximum
        // of 5 gives distanceRange=0,5. Integer.parseInt throws NumberFormatException unless the
        // value's toString is a plain integer.
        if (filters.getMaximumDistance() == null)
            return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&latitudeLongitude=" + landmark.getLatitude() + "," + landmark.getLongitude();
        else
            return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&latitudeLongitude=" + landmark.getLatitude() + "," + landmark.getLongitude() + "&distanceRange=0," + Integer.parseInt(filters.getMaximumDistance().toString());
    }

    public static String getHotelSearchUrl(final HotelSearchRequest hotelSearchRequest, HotelFilters filters, int pageNumber, int pageSize) {
        // Switching on a null search mode throws NullPointerException. Any mode not listed below
        // reaches the default branch and throws IllegalArgumentException with no message.
        switch (hotelSearchRequest.getSearchMode()) {
            case CITY_DATED:
            case CITY_DATED_BIASED:
                // A non-default landmark in the filters replaces the city with the landmark's
                // coordinates. filters may be null here, but when it is not, getLandmark must
                // return non-null.
                if (filters != null && !filters.getLandmark().isDefault(hotelSearchRequest))
                    return getHotelSearchAroundLandmarkUrl(hotelSearchRequest, filters, filters.getLandmark(), pageNumber, pageSize);
                else
                    return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&locationId=" + hotelSearchRequest.getCityMId();
            // Coordinate and airport searches use the request's own latitude and longitude unless
            // a non-default landmark is chosen.
            case LAT_LNG:
            case AROUND_AIRPORT:
                if (filters != null && !filters.getLandmark().isDefault(hotelSearchRequest))
                    return getHotelSearchAroundLandmarkUrl(hotelSearchRequest, filters, filters.getLandmark(), pageNumber, pageSize);
                else
                    return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&latitudeLongitude=" + hotelSearchRequest.getLatitude() + "," + hotelSearchRequest.getLongitude();
            // A single-hotel search ignores any landmark. It sends the hotel's M id and
            // showAvailableOnly=false.
            case SINGLE_HOTEL_DATED:
                return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&hotelIds=" + hotelSearchRequest.getHotelMId() + "&showAvailableOnly=false";
            // Same as the coordinate case: the station search relies on the request carrying the
            // station's latitude and longitude.
            case AROUND_STATION:
                if (filters != null && !filters.getLandmark().isDefault(hotelSearchRequest))
                    return getHotelSearchAroundLandmarkUrl(hotelSearchRequest, filters, filters.getLandmark(), pageNumber, pageSize);
                else
                    return getHotelSearchCommonUrl(hotelSearchRequest, filters, pageNumber, pageSize) + "&latitudeLongitude=" + hotelSearchRequest.getLatitude() + "," + hotelSearchRequest.getLongitude();
            default:
                throw new IllegalArgumentException();
        }
    }

    public static String getAddToWishlistUrl() {
        // Same path as getWishlistedHotelsUrl(). This overload has no parameters, which is how it
        // differs from the social-module getAddToWishlistUrl(String, boolean).
        return NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/users/wishlist";
    }

    public static String getWishlistedHotelsUrl() {
        return NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/users/wishlist";
    }

    public static String getWishlistedHotelsUrl(WishlistedHotelsRequest request) {
        String url;
        // Loading by city sends locationId. Loading by position sends latitudeLongitude as
        // "lat,lng". Any other mode throws IllegalArgumentException.
        switch (request.getMode()) {
            case LOAD_FROM_CITY_ID:
                url = NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/users/wishlist?locationId=" + request.getCityId();
                break;
            case LOAD_FROM_LAT_LNG:
                url = NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/users/wishlist?&latitudeLongitude=" + request.getLat() + "," + request.getLng();
                break;
            default:
                throw new IllegalArgumentException();
        }
        return url;
    }

    public static String getCityDetailsFromCityIdUrl(String cityId) {
        // City details by id, with the id as a path segment.
        return NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/namedentity/" + cityId;
    }

    public static String getAirportDetailUrl(String airportCode) {
        // Airport and station details both use the locations api key. The airport code is a query
        // value, while the station code is a path segment.
        return NetworkUtils.getJalroNoBaseUrl() + "/api/v3/locations/airport?code=" + airportCode + "&apiKey=YOUR_LOCATIONS_API_KEY";
    }

    public static String getRailwayStationDetailUrl(String stationCode) {
        return NetworkUtils.getJalroNoBaseUrl() + "/api/v2/trains/" + stationCode + "?apiKey=YOUR_LOCATIONS_API_KEY";
    }

    public static String getPopularPlacesUrl() {
        return NetworkUtils.getJalroNoBaseUrl() + "/hotels/v1/namedentity/cities/popular";
    }

    /**
     * Homepage suggestions for one room. rooms is fixed at 1, and the traveller type is sent as
     * the persona's enum constant name.
     */
    public static String getHotelsForYouUrl(Room room, Date checkInDate, Date checkoutDate) {
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        final StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(NetworkUtils.getJalroNoBaseUrl()).append("/hotels/v1/homepage?");
        sbUrl.append("travellerTypes=").append(room.getPersona().name());
        sbUrl.append("&rooms=").append(1);
        sbUrl.append("&adults=").append(room.getAdultCount());
        sbUrl.append("&childs=").append(room.getChildCount());
        sbUrl.append("&checkIn=").append(sdf.format(checkInDate));
        sbUrl.append("&checkOut=").append(sdf.format(checkoutDate));
        return sbUrl.toString();

    }

    /**
     * Asks the server for a provider redirect for one chosen room price. Guests are sent as totals
     * across rooms, as in getHotelSearchRequestUrl.
     */
    public static String getRedirectionParamsUrl(final HotelSearchRequest hotelSearchRequest, Hotel hotel, Provider provider, RoomPrice roomPrice) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(NetworkUtils.getJalroNoBaseUrl()).append("/hotels/v1/provider/redirect?");
        sbUrl.append("providerId=").append(provider.getId());
        sbUrl.append("&hotelId=").append(hotel.getId());
        sbUrl.append("&rooms=").append(hotelSearchRequest.getRoomList().size());
        sbUrl.append("&adults=").append(RoomListUtils.getTotalAdultCount(hotelSearchRequest.getRoomList()));
        sbUrl.append("&childs=").append(RoomListUtils.getTotalChildCount(hotelSearchRequest.getRoomList()));
        sbUrl.append("&checkIn=").append(sdf.format(hotelSearchRequest.getCheckInDate()));
        sbUrl.append("&checkOut=").append(sdf.format(hotelSearchRequest.getCheckOutDate()));
        // A null provider room id is sent as an empty value, so the parameter is always present.
        sbUrl.append("&providerRoomId=").append(roomPrice.getProviderRoomId() != null ? roomPrice.getProviderRoomId() : "");
        sbUrl.append("&roomPrice=").append(roomPrice.getPrice());
        // currencyCode and redirectionParameters are always sent with empty values.
        sbUrl.append("&currencyCode=");
        sbUrl.append("&redirectionParameters=");

        return sbUrl.toString();


    }

    public static String getHotelDetailMapImageUrl(Context context, Hotel hotel) {
        // Uses the Google Maps Static API: a 150 by 150 pixel image at zoom 19, centred on the
        // hotel, with one red marker labelled H. %7C is the encoded '|' that separates the
        // marker's style parts.
        return "https://maps.googleapis.com/maps/api/staticmap?center=" + hotel.getLatitude() + "," + hotel.getLongitude() + "&zoom=19&size=150x150&markers=color:red%7Clabel:H%7C" + hotel.getLatitude() + "," + hotel.getLongitude();
    }

    public static String getTripAdvisorRatingImageUrl(double rating) {
        // "#.0" always prints exactly one decimal, using '.' because of the English symbols. For
        // example, 4 gives "4.0" and 4.5 gives "4.5". A zero integer part is dropped, so 0.5 gives
        // ".5". The default half-even rounding turns 4.25 into "4.2".
        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        return NetworkUtils.getStaticResourcesBaseUrl() + "/rt-seo/pc/img/hotel/tripadvisor_rating_" + df.format(rating) + ".png";
    }

    public static String getGooglePlacesAutoCompleteUrl(String keyword, double latitude, double longitude, int radius, boolean strictbounds) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://maps.googleapis.com/maps/api/place/autocomplete/json?");
        // Unlike placeid below, the typed keyword is encoded, because it can contain spaces and
        // '&'.
        sb.append("input=").append(UrlUtils.encode(keyword));
        sb.append("&key=").append(GOOGLE_PLACES_API_KEY);
        sb.append("&location=").append(latitude).append(",").append(longitude);
        // In the Places API the radius is in meters. strictbounds=true keeps results inside that
        // circle rather than only favouring it.
        sb.append("&radius=").append(radius);
        sb.append("&strictbounds=").append(strictbounds);
        return sb.toString();
    }

    public static String getGooglePlaceDetailUrl(String placeid) {
        StringBuilder sb = new StringBuilder();
        sb.append("https://maps.googleapis.com/maps/api/place/details/json?");
        // placeid is appended as given.
        sb.append("placeid=").append(placeid);
        sb.append("&key=").append(GOOGLE_PLACES_API_KEY);
        return sb.toString();
    }

    // Amenities
    public static String getImageUrlFromAmenityName(String amenityName) {
        final StringBuilder sbUrl = new StringBuilder();
        // Icons named by amenity: "wifi" gives <user data base>/wifi.png.
        sbUrl.append(NetworkUtils.getUserDataBaseUrl()).append("/").append(amenityName).append(".png");
        return sbUrl.toString();
    }

    public static String getAmenityIcons(HotelAmenity hotelAmenity) {
        String amenityIcons = null;

        // Switching on a null amenity throws NullPointerException. A constant with no case leaves
        // amenityIcons null, and StringBuilder then appends the text null as the file name.
        switch (hotelAmenity) {
            case HIGH_SPEED_INTERNET:
                amenityIcons = "ic_htl_wifi.png";
                break;
            case PARKING:
                amenityIcons = "ic_htl_parking.png";
                break;
            case SWIMMING_POOL:
                amenityIcons = "ic_htl_swimming_pool.png";
                break;
            case BAR_LOUNGE:
                amenityIcons = "ic_htl_bar_and_lounge.png";
                break;
            case SPA_BATH_JACUZZI:
                amenityIcons = "ic_htl_jacuzzi.png";
                break;
            case GYMNASIUM:
                amenityIcons = "ic_htl_gym.png";
                break;
            case BUSINESS_CENTRE:
                amenityIcons = "ic_htl_business_centre.png";
                break;
            case RESTAURANT:
                amenityIcons = "ic_htl_restaurant.png";
                break;
            case AIRPORT_SHUTTLE:
                amenityIcons = "ic_htl_airport_shuttle.png";
                break;
            case HANDICAP_ACCESSIBLE:
                amenityIcons = "ic_htl_disabled.png";
                break;
            case CONCIERGE:
                amenityIcons = "ic_htl_concierge.png";
                break;
            case VALET_PARKING:
                amenityIcons = "ic_htl_valet_parking.png";
                break;
            case TOUR_DESK:
                amenityIcons = "ic_htl_tour_desk.png";
                break;
            case MASSAGE_BEAUTY_CENTRE:
                amenityIcons = "ic_htl_massage_beauty_centre.png";
                break;
            case ROOM_SERVICE:
                amenityIcons = "ic_htl_room_service.png";
                break;
            case FITNESS_ROOM:
                amenityIcons = "ic_htl_fitness_room.png";
                break;
            case ELEVATOR_LIFT:
                amenityIcons = "ic_htl_elevator_lift.png";
                break;
            case RECEPTION_24_HOUR:
                amenityIcons = "ic_htl_reception24hrs.png";
                break;
            case DRY_CLEANING:
                amenityIcons = "ic_htl_dry_cleaning.png";
                break;
            case BABYSITTING_CHILD_SERVICES:
                amenityIcons = "ic_htl_babysitting.png";
                break;
            case AIR_CONDITIONED:
                amenityIcons = "ic_htl_air_conditioner.png";
                break;
            case NON_SMOKING_ROOMS:
                amenityIcons = "ic_htl_no_smoking.png";
                break;
            case TENNIS_COURTS:
                amenityIcons = "ic_htl_tennis_court.png";
                break;
            case CONVENTION_CENTRE:
                amenityIcons = "ic_htl_convention_centre.png";
                break;
            case INTERIOR_CORRIDORS:
                amenityIcons = "ic_htl_interior_corridors.png";
                break;
            case FREE_BREAKFAST:
                amenityIcons = "ic_htl_free_breakfast.png";
                break;
            case GOLF_COURSE:
                amenityIcons = "ic_htl_golf_course.png";
                break;
            case HOUSEKEEPING:
                amenityIcons = "ic_htl_house_keeping.png";
                break;
            case BANQUET_FACILITIES:
                amenityIcons = "ic_htl_banquet_facilities.png";
                break;
            case CONFERENCE_ROOMS:
                amenityIcons = "ic_htl_conference_room.png";
                break;
            case CURRENCY_EXCHANGE:
                amenityIcons = "ic_htl_currency_exchange.png";
                break;
            case MEDICAL_ASSISTANCE_AVAILABLE:
                amenityIcons = "ic_htl_medicle_assistance.png";
                break;
            case MULTILINGUAL_STAFF:
                amenityIcons = "ic_htl_multi_lingual.png";
                break;
            case SAFE_DEPOSIT_BOX:
                amenityIcons = "ic_htl_safe_deposit_box.png";
                break;
            case SAUNA:
                amenityIcons = "ic_htl_sauna_bath.png";
                break;
            case SECURITY_GUARD:
                amenityIcons = "ic_htl_security_guard.png";
                break;
            case NEWS_STAND:
                amenityIcons = "ic_htl_news_stand.png";
                break;
            case ATM_CASH_MACHINE:
                amenityIcons = "ic_htl_atm_cash_machine.png";
                break;
            case MINI_BAR:
                amenityIcons = "ic_htl_mini_bar.png";
                break;
            case REFRIGERATOR:
                amenityIcons = "ic_htl_refrigerator.png";
                break;
            case CABLE_SATELLITE_TV:
                amenityIcons = "ic_htl_cable_satellite.png";
                break;
            case SECRETARIAL_SERVICE:
                amenityIcons = "ic_htl_secretarial_service.png";
                break;
            case IN_ROOM_MOVIES:
                amenityIcons = "ic_htl_in_room_movies.png";
                break;
            case CONNECTING_ROOMS:
                amenityIcons = "ic_htl_connecting_rooms.png";
                break;
            case BATH_HOT_TUB:
                amenityIcons = "ic_htl_hot_tub.png";
                break;
            case PORTERS:
                amenityIcons = "ic_htl_porters.png";
                break;
            case WAKE_UP_SERVICE:
                amenityIcons = "ic_htl_wake_up_service.png";
                break;
            case FLORIST:
                amenityIcons = "ic_htl_florist.png";
                break;
            case MEETING_ROOMS:
                amenityIcons = "ic_htl_meeting_room.png";
                break;
            case KITCHENETTE:
                amenityIcons = "ic_htl_kitchenette.png";
                break;
            case COFFEE_TEA_MAKER:
                amenityIcons = "ic_htl_coffee_maker.png";
                break;
            case MICROWAVE:
                amenityIcons = "ic_htl_microwave.png";
                break;
            case HAIR_DRYER:
                amenityIcons = "ic_htl_hair_dryer.png";
                break;
            case COMPLIMENTARY_TOILETRIES:
                amenityIcons = "ic_htl_Complimentary_toiletries.png";
                break;
            case MODEM_DATA_PORT:
                amenityIcons = "ic_htl_modem_data_port.png";
                break;
            case TV:
                amenityIcons = "ic_htl_tv.png";
                break;
            case CD_PLAYER:
                amenityIcons = "ic_htl_cd_player.png";
                break;
            case DVD_PLAYER:
                amenityIcons = "ic_htl_dvd_player.png";
                break;
            case PRIVATE_BEACH:
                amenityIcons = "ic_htl_private_beach.png";
                break;
            case LAUNDRY_SERVICE:
                amenityIcons = "ic_htl_laundry.png";
                break;
            case PETS_ALLOWED:
                amenityIcons = "ic_htl_pets_allowed.png";
                break;
        }

        final StringBuilder sbUrl = new StringBuilder();
        // Every icon file sits in one folder on the static resources host.
        sbUrl.append(NetworkUtils.getStaticResourcesBaseUrl()).append("/rt-seo/mobi/img/hotel/amenities_android/").append(amenityIcons);

        return sbUrl.toString();
    }

    public static String getSimilarHotelsUrl(SimilarHotelsLoader.Arguments arguments) {
        // The v1 similar-hotels query. The traveller type comes from the first room, so the room
        // list must be non-empty. Guests are sent as totals across rooms, not per room.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        final StringBuilder sbUrl = new StringBuilder();
        sbUrl.append(NetworkUtils.getJalroNoBaseUrl()).append("/hotels/v1/similar?");
        sbUrl.append("hotelId=").append(arguments.getHotelId());
        sbUrl.append("&travellerTypes=").append(arguments.getRoomList().get(0).getPersona());
        sbUrl.append("&checkIn=").append(sdf.format(arguments.getCheckInDate()));
        sbUrl.append("&checkOut=").append(sdf.format(arguments.getCheckOutDate()));
        sbUrl.append("&rooms=").append(arguments.getRoomList().size());
        sbUrl.append("&adults=").append(RoomListUtils.getTotalAdultCount(arguments.getRoomList()));
        sbUrl.append("&childs=").append(RoomListUtils.getTotalChildCount(arguments.getRoomList()));

        return sbUrl.toString();
    }
}
