/*
 * Fetches static data for the hotels of one search in the background and streams the JSON into a
 * HotelStaticResponse. doInBackground picks the endpoint from the request's search mode and hands
 * the body stream to parseHotelStaticResponse. It then marks the hotels the logged-in user has
 * wishlisted. Parsing goes down through parseData into per-hotel and per-field helpers that share
 * one JsonReader; each helper consumes exactly the value it is positioned on and skips unknown
 * keys. While hotels are read, the first 50 are sent early as a synchronous local broadcast, and
 * cancellation is checked between items so a cancelled task leaves parseData early.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.JsonReader;
import android.util.JsonToken;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.WishlistedHotelsHelper;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.HotelStaticResponse;
import com.jalrono.lib.hotels.common.entity.Landmark;
import com.jalrono.lib.hotels.common.entity.Station;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.utils.http.HttpClient;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.okhttp.internal.Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotelStaticDataTask extends AsyncTask<String, String, HotelStaticResponse> {

    private static final String TAG = HotelStaticDataTask.class.getSimpleName();

    /**
     * Action of the local broadcast that carries the first 50 parsed hotels together with the
     * current landmark list; KEY_STATIC_HOTELS and KEY_LANDMARKS name its two Serializable extras.
     */
    public static final String BROADCAST_HOTEL_STATIC_DATA = "BROADCAST_HOTEL_STATIC_DATA";
    public static final String KEY_STATIC_HOTELS = "KEY_STATIC_HOTELS";
    public static final String KEY_LANDMARKS = "KEY_LANDMARKS";

    private Context context;
    private HotelSearchRequest searchRequest;
    private CurrencyUtils currencyUtils;

    /**
     * Keeps the context for the broadcast manager and the near-me URL, and keeps the request whose
     * search mode steers both the URL choice and the JSON shape expected during parsing.
     */
    protected HotelStaticDataTask(Context context, HotelSearchRequest searchRequest) {
        this.context = context;
        this.searchRequest = searchRequest;
        this.currencyUtils = CurrencyUtils.getInstance();
    }

    /**
     * Builds the URL for the request's search mode, parses the response and then applies wishlist
     * marks. Returns null when the GET yields no stream or throws IOException; otherwise it
     * returns a response object even if parsing stopped part way.
     */
    @Override
    protected HotelStaticResponse doInBackground(String... params) {

        // Field names sent with every endpoint so the server returns only these hotel attributes;
        // the parser reads a subset of them and skips the rest by key.
        String[] staticParams = new String[]{"xid", "name", "propertyType",
                "starRating", "chainCode", "priceInfo", "online",
                "pageUrl", "thumbImage", "location", "hotelAmenities",
                "address", "contactDetails", "checkIn", "checkOut",
                "metaCityId", "popularity", "externalRatings", "knowlarityId",
                "id", "priority", "promo"};

        String url = null;
        // For a CITY_DATED search the city's M id is preferred over its X id. If neither is set,
        // or the mode matches none of these branches, url stays null.
        if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED) {

            if (searchRequest.getCityMId() != null) {
                url = UrlBuilder.getHotelStaticDataUrl(searchRequest.getCityMId(), staticParams);
            } else if (searchRequest.getCityXId() != null) {
                url = UrlBuilder.getHotelStaticDataUrl(searchRequest.getCityXId(), staticParams);
            }
        } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {
            url = UrlBuilder.getHotelStaticDataBiasedUrl(searchRequest.getCityXId(), staticParams);
        } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.LAT_LNG) {
            url = UrlBuilder.getNearMeHotelStaticDataUrl(context, searchRequest.getLatitude(),
                    searchRequest.getLongitude(), searchRequest.getPriceRange(),
                    searchRequest.getLimit(), staticParams);
        } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_STATION) {
            url = UrlBuilder.getHotelsAroundStationUrl(searchRequest.getStationCode(),
                    searchRequest.getPriceRange(), searchRequest.getLimit(), staticParams);
        } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_AIRPORT) {
            url = UrlBuilder.getHotelsByAirportCodeUrl(searchRequest.getAirportCode(),
                    searchRequest.getLimit(), staticParams);
        }

        InputStream jsonInputStream = null;
        HotelStaticResponse response = null;
        try {
            // The GET returns the raw body as a stream; a null stream skips parsing and leaves
            // response null.
            jsonInputStream = HttpClient.getInstance().executeGet(InputStream.class, url);
            if (jsonInputStream != null) {
                response = parseHotelStaticResponse(jsonInputStream);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed here as well so the stream is released when the GET or the parsing throws.
            Util.closeQuietly(jsonInputStream);
        }

        if (response != null) {
            // Wishlist marks are applied only for a logged-in user. Each wishlisted xid that
            // appears in the parsed id map has its Hotel flagged, and ids outside this result are
            // ignored.
            if (IxiAuth.getInstance().isLoggedIn()) {
                try {
                    List<Integer> wishlistedXids = WishlistedHotelsHelper
                            .getCityWiseWishlistedHotels().getHotelXidList();

                    for (Integer xid : wishlistedXids) {
                        if (response.getHotelIdToHotel().containsKey(xid))
                            response.getHotelIdToHotel().get(xid).setWishlisted(true);
                    }
                } catch (Exception e) {
                    // Any failure while reading or applying the wishlist is printed and swallowed,
                    // so the response is still returned, only without wishlist marks.
                    e.printStackTrace();
                }
            }
        }

        return response;

    }

    /**
     * Reads the top-level object key by key, sending "metadata" to parseMetaData and "data" to
     * parseData. Any exception is printed, and whatever was parsed up to that point is still
     * returned. The hotel list and id map are attached only when at least one hotel was read, so
     * an empty or failed result leaves the response's own defaults in place.
     */
    private HotelStaticResponse parseHotelStaticResponse(InputStream jsonInputStream) {

        HotelStaticResponse response = new HotelStaticResponse();

        // hotelList keeps server order, duplicates included, while hotelIdToHotel is keyed on xid,
        // so a repeated xid maps to the last hotel read.
        List<Hotel> hotelList = new ArrayList<>();
        HashMap<Integer, Hotel> hotelIdToHotel = new HashMap<>();

        JsonReader reader = null;
        try {
            // A streaming reader is used, so hotels are built one at a time and the partial
            // broadcast can go out before the whole array has arrived.
            reader = new JsonReader(new InputStreamReader(jsonInputStream, "UTF-8"));
            reader.beginObject();

            // These search modes wrap the payload in one more object
            if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.LAT_LNG
                    || searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED
                    || searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_STATION) {
                // Only the first wrapper key's name is consumed and its object entered, so the
                // loop below reads the inner object; if the outer object is empty, nothing is
                // unwrapped.
                if (reader.hasNext()) {
                    reader.nextName();
                    reader.beginObject();
                }
            }

            // Keys may arrive in any order; metadata and data are dispatched by name.
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "metadata": {
                        // The count is the metadata "count" value, or 0 when that key is absent.
                        response.setCount(parseMetaData(reader));
                        break;
                    }
                    case "data": {
                        parseData(reader, response, hotelList, hotelIdToHotel);
                        break;
                    }
                    default: {
                        // Unknown keys are skipped whole, so the reader stays positioned at the
                        // next key.
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (jsonInputStream != null) {
                try {
                    jsonInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!hotelList.isEmpty()) {
            response.setHotelIdToHotel(hotelIdToHotel);
            response.setHotels(hotelList);
        }

        return response;
    }

    /**
     * Reads the metadata object and returns its integer "count"; for example, {"count": 120,
     * "page": 1} gives 120, with "page" skipped.
     */
    private int parseMetaData(JsonReader reader) throws IOException {
        reader.beginObject();
        int count = 0;
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("count")) {
                count = reader.nextInt();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return count;
    }

    /**
     * Sets the response's city id, coordinates, country code and landmarks, and appends each hotel
     * to both collections, all in the order the keys arrive. Returns false as soon as the task is
     * cancelled, leaving the reader inside the data object, and true once the data object is fully
     * consumed.
     */
    private boolean parseData(JsonReader reader, HotelStaticResponse response,
                              List<Hotel> hotelList, Map<Integer, Hotel> hotelIdToHotel)
            throws IOException {

        reader.beginObject();

        while (reader.hasNext()) {
            if (isCancelled()) {
                return false;
            }

            switch (reader.nextName()) {
                case "cityId": {
                    response.setCityXId(reader.nextInt());
                    break;
                }

                case "lat": {
                    response.setLatitude(reader.nextDouble());
                    break;
                }

                case "lng": {
                    response.setLongitude(reader.nextDouble());
                    break;
                }

                case "cc": {
                    response.setCountryCode(reader.nextString());
                    break;
                }

                // The array is always read to the end to keep the reader in step, even when the
                // landmarks are then dropped.
                case "landmarks": {

                    List<Landmark> landmarks = new ArrayList<Landmark>();

                    reader.beginArray();
                    while (reader.hasNext()) {
                        if (isCancelled()) {
                            return false;
                        }

                        landmarks.add(parseLandmark(reader));
                    }

                    // Around searches drop these landmarks; other modes append them to the list
                    // the response already holds, which later gets a city centre prepended.
                    if (!searchRequest.isAroundSearch()) {
                        response.getLandmarks().addAll(landmarks);
                    }

                    reader.endArray();
                    break;
                }

                // A station becomes the only landmark, replacing any earlier list, and takes the
                // station's name and coordinates.
                case "station": {
                    Station station = parseStation(reader);
                    Landmark landmark = new Landmark(station.getName(), station.getLat(),
                            station.getLng());

                    List<Landmark> landmarks = new ArrayList<>();
                    landmarks.add(landmark);
                    response.setLandmarks(landmarks);
                    break;
                }

                case "hotels": {
                    // The landmark list is settled before any hotel is read, because the partial
                    // broadcast at 50 hotels sends it. LAT_LNG gets a default landmark built from
                    // the request. The two city modes prepend a "City Centre" landmark. Airport
                    // mode replaces the list with that city centre alone, and station mode keeps
                    // what the "station" key set.
                    if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.LAT_LNG) {
                        List<Landmark> landmarks = new ArrayList<>();
                        landmarks.add(Landmark.buildDefault(searchRequest));
                        response.setLandmarks(landmarks);
                    } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED
                            || searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {
                        // Uses the response's latitude and longitude, which are set only if "lat"
                        // and "lng" came before "hotels" in the data object; otherwise the city
                        // centre gets whatever values the response holds by default.
                        Landmark landmark = new Landmark("City Centre",
                                response.getLatitude(), response.getLongitude());
                        response.getLandmarks().add(0, landmark);
                    } else if (searchRequest.getSearchMode() == HotelSearchRequest.SearchMode.AROUND_AIRPORT) {
                        List<Landmark> landmarks = new ArrayList<>();
                        landmarks.add(new Landmark("City Centre",
                                response.getLatitude(), response.getLongitude()));
                        response.setLandmarks(landmarks);
                    }

                    reader.beginArray();
                    // Each hotel is stored in both collections before the cancel check, so the
                    // last hotel parsed is kept even when the task is cancelled.
                    while (reader.hasNext()) {
                        Hotel hotel = parseHotel(reader);
                        hotelList.add(hotel);
                        hotelIdToHotel.put(hotel.getXId(), hotel);

                        if (isCancelled()) {
                            return false;
                        }

                        // Publish the first batch early, before the whole list is parsed
                        if (hotelList.size() == 50) {
                            List<Landmark> landmarks = response.getLandmarks();
                            // No partial broadcast is sent if the response has no landmark list.
                            if (landmarks != null) {
                                Intent intent = new Intent(BROADCAST_HOTEL_STATIC_DATA);
                                intent.putExtra(KEY_STATIC_HOTELS, (Serializable) hotelList);
                                intent.putExtra(KEY_LANDMARKS, (Serializable) landmarks);

                                LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
                                if (broadcastManager != null) {
                                    broadcastManager.sendBroadcastSync(intent);
                                }

                                new StringBuilder("Partial Hotel Broadcast Size: ").append(hotelList.size());
                            }
                        }
                    }
                    reader.endArray();
                    break;
                }
                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
        return true;
    }

    /**
     * Reads one landmark object; keys that are absent leave the Landmark's defaults.
     */
    private Landmark parseLandmark(JsonReader reader) throws IOException {
        Landmark landmark = new Landmark();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "name": {
                    landmark.setName(reader.nextString());
                    break;
                }

                case "latitude": {
                    landmark.setLatitude(reader.nextDouble());
                    break;
                }

                case "longitude": {
                    landmark.setLongitude(reader.nextDouble());
                    break;
                }

                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        return landmark;
    }

    /**
     * Reads the station's name, code and coordinates; the caller uses only the name, lat and lng
     * to build a landmark.
     */
    private Station parseStation(JsonReader reader) throws IOException {
        Station station = new Station();

        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "name": {
                    station.setName(reader.nextString());
                    break;
                }

                case "code": {
                    station.setCode(reader.nextString());
                    break;
                }

                case "lat": {
                    station.setLat(reader.nextDouble());
                    break;
                }

                case "lng": {
                    station.setLng(reader.nextDouble());
                    break;
                }

                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();

        return station;
    }

    /**
     * Fills a Hotel from one JSON object, handing nested objects to the helpers below and setting
     * plain strings and ints directly; unknown keys are skipped.
     */
    private Hotel parseHotel(JsonReader reader) throws IOException {
        Hotel hotel = new Hotel();
        reader.beginObject();

        String name;
        while (reader.hasNext()) {
            name = reader.nextName();

            switch (name) {
                case "id": {
                    hotel.setId(reader.nextString());
                    break;
                }

                case "xid": {
                    hotel.setXId(reader.nextInt());
                    break;
                }

                case "name": {
                    hotel.setName(reader.nextString());
                    break;
                }

                case "starRating": {
                    hotel.setStarRating(parseStarRating(reader));
                    break;
                }

                case "fullAmenities": {
                    hotel.setAmenities(reader.nextString());
                    break;
                }

                case "location": {
                    parseLocation(reader, hotel);
                    break;
                }

                case "address": {
                    parseAddress(reader, hotel);
                    break;
                }

                case "contactDetails": {
                    parseContactDetails(reader, hotel);
                    break;
                }

                case "externalRatings": {
                    parseTripAdvisorRating(reader, hotel);
                    break;
                }

                case "checkIn": {
                    hotel.setCheckIn(reader.nextString());
                    break;
                }

                case "checkOut": {
                    hotel.setCheckOut(reader.nextString());
                    break;
                }

                case "priceInfo": {
                    parsePriceInfo(reader, hotel);
                    break;
                }

                case "cityId": {
                    hotel.setCityXId(reader.nextInt());
                    break;
                }

                case "pageUrl": {
                    hotel.setUrl(reader.nextString());
                    break;
                }

                default: {
                    reader.skipValue();
                }

            }
        }
        reader.endObject();

        hotel.setInactivePrice(hotel.getMinPrice());
        return hotel;
    }

    /**
     * Returns the "actual" star rating truncated toward zero, so 3.5 becomes 3; a null or missing
     * value gives 0.
     */
    private int parseStarRating(JsonReader reader) throws IOException {
        int rating = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("actual") && reader.peek() != JsonToken.NULL) {
                rating = (int) reader.nextDouble();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return rating;
    }

    /**
     * Copies the latitude and longitude from the location object and skips any other key.
     */
    private void parseLocation(JsonReader reader, Hotel hotel) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "longitude": {
                    hotel.setLongitude(reader.nextDouble());
                    break;
                }

                case "latitude": {
                    hotel.setLatitude(reader.nextDouble());
                    break;
                }

                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Joins the address lines in the order they arrive, putting ", " before address2 and address3;
     * for example, "12 Main St" and "Near Park" become "12 Main St, Near Park". The address is set
     * after the object closes, so it is set even when no line key appears.
     */
    private void parseAddress(JsonReader reader, Hotel hotel) throws IOException {
        reader.beginObject();

        StringBuilder address = new StringBuilder();
        while (reader.hasNext()) {

            switch (reader.nextName()) {
                case "address1": {
                    address.append(reader.nextString());
                    break;
                }

                case "address2": {
                    address.append(", ").append(reader.nextString());
                    break;
                }

                case "address3": {
                    address.append(", ").append(reader.nextString());
                    break;
                }

                case "cityName": {
                    hotel.setCityName(StringUtils.normalize(reader.nextString()));
                    break;
                }

                default: {
                    reader.skipValue();
                }

            }
        }

        reader.endObject();
        hotel.setAddress(StringUtils.normalize(address.toString()));
    }

    /**
     * Only "contactNumbers" is read; other contact keys are skipped.
     */
    private void parseContactDetails(JsonReader reader, Hotel hotel) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "contactNumbers": {
                    parseNumbers(reader, hotel);
                    break;
                }

                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

    /**
     * Each entry is formatted as "prefix - number", so prefix "+1" and number "5550100" give "+1 -
     * 5550100", and a missing prefix gives " - 5550100". An entry whose type equals "Knowlarity
     * Number", ignoring case, goes to its own field instead of the list, and a later one
     * overwrites an earlier one. The list replaces the hotel's numbers even when it is empty.
     */
    private void parseNumbers(JsonReader reader, Hotel hotel) throws IOException {
        reader.beginArray();

        List<String> phoneNumbers = new ArrayList<>();
        while (reader.hasNext()) {
            String prefix = "", number = "";
            boolean isKnowlarity = false;
            reader.beginObject();
            while (reader.hasNext()) {
                switch (reader.nextName()) {
                    case "type": {
                        String type = reader.nextString();
                        if ("Knowlarity Number".equalsIgnoreCase(type)) {
                            isKnowlarity = true;
                        }
                        break;
                    }

                    case "prefix": {
                        prefix = reader.nextString();
                        break;
                    }

                    case "number": {
                        number = reader.nextString();
                        break;
                    }

                    default: {
                        reader.skipValue();
                    }
                }
            }
            reader.endObject();

            if (isKnowlarity) {
                hotel.setKnowlarityNumber(prefix + " - " + number);
            } else {
                phoneNumbers.add(prefix + " - " + number);
            }
        }
        reader.endArray();

        hotel.setContactNumbers(phoneNumbers);
    }

    /**
     * Reads an array of rating sources that share one TripAdvisorData. Each
     * "travellerRatingsReviews" object overwrites its image URL and rating, so the last one wins.
     * The hotel gets this data only when at least one such object appears.
     */
    private void parseTripAdvisorRating(JsonReader reader, Hotel hotel) throws IOException {
        String name;
        TripAdvisorData tripAdvisorData = new TripAdvisorData();

        reader.beginArray();
        while (reader.hasNext()) {
            reader.beginObject();
            while (reader.hasNext()) {
                name = reader.nextName();

                if (name.equals("travellerRatingsReviews")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        name = reader.nextName();
                        if (name.equals("totalRatingImg")) {

                            tripAdvisorData.setRatingImageUrl(reader.nextString());
                        } else if (name.equals("totalRating")) {
                            tripAdvisorData.setRating(reader.nextDouble());
                        } else {
                            reader.skipValue();
                        }
                    }
                    reader.endObject();
                    hotel.setTripAdvisorData(tripAdvisorData);
                } else {
                    reader.skipValue();
                }
            }

            reader.endObject();
        }

        reader.endArray();
    }

    /**
     * Reads "lowRate" truncated to an int, so 2499.9 becomes 2499, and stores it as the inactive
     * price; other price keys are skipped.
     */
    private void parsePriceInfo(JsonReader reader, Hotel hotel) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "lowRate": {
                    hotel.setInactivePrice((int) reader.nextDouble());
                    break;
                }

                default: {
                    reader.skipValue();
                }
            }
        }
        reader.endObject();
    }

}
