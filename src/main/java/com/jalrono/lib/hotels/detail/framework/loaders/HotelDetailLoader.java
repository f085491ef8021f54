/*
 * Loads one hotel's full detail record on a background thread and turns the server's JSON into a
 * Hotel. loadInBackground builds the detail URL from the id given to the constructor, fetches the
 * JSON, and hands the "data" object to parseHotelsData. That method fills the Hotel section by
 * section: identity, rating, price, amenities, location, contact numbers, descriptions, images and
 * the first external-ratings entry. The loader yields null when the fetch fails, when the response
 * has no "data" key, or when any JSONException occurs while parsing.
 */
package com.jalrono.lib.hotels.detail.framework.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.hotels.common.entity.TripAdvisorReview;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.HttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDetailLoader extends AsyncTaskLoader<Hotel> {

    /**
     * Hotel id supplied by the caller; it builds the request URL and is also copied onto the
     * resulting Hotel.
     */
    private String id;

    public static final String TAG = HotelDetailLoader.class.getSimpleName();

    public HotelDetailLoader(Context context, String id) {
        super(context);
        this.id = id;
    }

    @Override
    public Hotel loadInBackground() {
        // The URL depends only on the id, so each loader instance always requests the same hotel.
        String url = UrlBuilder.getHotelDetailUrl(id);

        try {
            JSONObject jsonObject = HttpClient.getInstance().fetch(JSONObject.class, url);
            // A response without a "data" wrapper falls through to the null return below, just
            // like a network failure.
            if (JsonUtils.has(jsonObject, "data")) {
                jsonObject = JsonUtils.getJsonObject(jsonObject, "data");
                return parseHotelsData(jsonObject);
            }
        } catch (IOException e) {
            // IOException from the fetch is only logged; the caller sees null and cannot tell it
            // apart from a missing "data" key.
            e.printStackTrace();
        }

        // error while fetching hotels
        return null;
    }

    /**
     * Optional sections are guarded with has() checks, but "enabledDescriptions" and
     * "enabledImages" are read directly; any JSONException anywhere aborts the whole parse and
     * yields null instead of a partial Hotel.
     */
    private Hotel parseHotelsData(JSONObject hotelObject) {

        Hotel hotel;
        try {
            hotel = new Hotel();

            // The id is taken from the constructor argument, not from the response.
            hotel.setId(id);
            hotel.setXId(JsonUtils.getInteger(hotelObject, "xid"));
            hotel.setName(JsonUtils.getString(hotelObject, "name"));

            if (JsonUtils.has(hotelObject, "starRating")) {
                JSONObject starRatingObject = JsonUtils.getJsonObject(hotelObject, "starRating");
                if (JsonUtils.has(starRatingObject, "actual")) {
                    hotel.setStarRating(JsonUtils.getInteger(starRatingObject, "actual"));
                }
            }

            if (JsonUtils.has(hotelObject, "priceInfo")) {
                JSONObject priceInfo = JsonUtils.getJsonObject(hotelObject, "priceInfo");
                // The rate under "lowRate" is stored as the hotel's inactive price.
                hotel.setInactivePrice(JsonUtils.getInteger(priceInfo, "lowRate"));
            }

            hotel.setAmenities(JsonUtils.getString(hotelObject, "fullAmenities"));

            if (JsonUtils.has(hotelObject, "location")) {
                // Latitude and longitude are read only when a "location" object exists; otherwise
                // they stay at whatever Hotel defaults to.
                hotel.setLatitude(JsonUtils.getDouble(JsonUtils.getJsonObject(hotelObject, "location"), "latitude"));
                hotel.setLongitude(JsonUtils.getDouble(JsonUtils.getJsonObject(hotelObject, "location"), "longitude"));
            }

            hotel.setCheckIn(JsonUtils.getString(hotelObject, "checkIn"));
            hotel.setCheckOut(JsonUtils.getString(hotelObject, "checkOut"));

            if (JsonUtils.has(hotelObject, "contactDetails")) {
                JSONObject contactDetails = JsonUtils.getJsonObject(hotelObject, "contactDetails");

                if (JsonUtils.has(contactDetails, "contactNumbers")) {
                    JSONArray contactNumbersJSONArray = JsonUtils.getJsonArray(contactDetails, "contactNumbers");

                    List<String> contactNubmers = new ArrayList<>();

                    for (int i = 0; i < contactNumbersJSONArray.length(); i++) {
                        JSONObject contactNumbersObject = contactNumbersJSONArray.getJSONObject(i);

                        // Entries whose type is exactly "Knowlarity Number" go to a single
                        // dedicated field, so if several such entries appear the last one wins.
                        // Every entry needs both "prefix" and "number" to be kept.
                        if ("Knowlarity Number".equals(JsonUtils.getString(contactNumbersObject, "type")) && JsonUtils.has(contactNumbersObject, "prefix") && JsonUtils.has(contactNumbersObject, "number")) {
                            // The stored number is prefix and number joined with no separator,
                            // e.g. prefix "+1" and number "5550100" give "+15550100".
                            hotel.setKnowlarityNumber(JsonUtils.getString(contactNumbersObject, "prefix").concat(JsonUtils.getString(contactNumbersObject, "number")));
                        } else if (JsonUtils.has(contactNumbersObject, "prefix") && JsonUtils.has(contactNumbersObject, "number")) {
                            // Entries of any other type, or of the special type without a full
                            // prefix/number pair, land here when both parts exist; entries lacking
                            // either part are dropped silently.
                            contactNubmers.add(JsonUtils.getString(contactNumbersObject, "prefix").concat(JsonUtils.getString(contactNumbersObject, "number")));
                        }
                    }

                    // Set even when empty, so a present but empty "contactNumbers" array yields an
                    // empty list.
                    hotel.setContactNumbers(contactNubmers);
                }
            }

            if (JsonUtils.has(hotelObject, "cityId")) {
                hotel.setCityXId(JsonUtils.getInteger(hotelObject, "cityId"));
            }

            hotel.setUrl(JsonUtils.getString(hotelObject, "pageUrl"));

            JSONArray descriptionsJSONArray = JsonUtils.getJsonArray(hotelObject, "enabledDescriptions");
            List<String> descriptions = new ArrayList<>();
            for (int i = 0; i < descriptionsJSONArray.length(); i++) {
                JSONObject descriptionObject = descriptionsJSONArray.getJSONObject(i);
                // Only descriptions whose type is "general" are kept; other description types are
                // ignored.
                if (JsonUtils.has(descriptionObject, "type") && "general".equals(JsonUtils.getString(descriptionObject, "type"))) {
                    descriptions.add(JsonUtils.getString(descriptionObject, "text"));
                }
            }
            // The descriptions are appended to the Hotel's existing list rather than replacing it.
            hotel.getDescriptions().addAll(descriptions);

            JSONArray imagesJSONArray = JsonUtils.getJsonArray(hotelObject, "enabledImages");
            List<String> images = new ArrayList<>();
            for (int i = 0; i < imagesJSONArray.length(); i++) {
                JSONObject imageObject = imagesJSONArray.getJSONObject(i);
                // Each image contributes its "uniqueId" value, in array order, to the list stored
                // as image URLs.
                images.add(JsonUtils.getString(imageObject, "uniqueId"));
            }
            hotel.setImagesUrls(images);

            if (JsonUtils.has(hotelObject, "externalRatings")) {
                TripAdvisorData tripAdvisorData = new TripAdvisorData();
                JSONArray jsonArray = JsonUtils.getJsonArray(hotelObject, "externalRatings");

                // Only the first entry of "externalRatings" is read; if the array is empty or that
                // entry lacks "travellerRatingsReviews", no rating data is attached to the hotel.
                if (jsonArray.length() > 0 && JsonUtils.has(jsonArray.getJSONObject(0), "travellerRatingsReviews")) {
                    JSONObject tripAdvisor = JsonUtils.getJsonObject(jsonArray.getJSONObject(0), "travellerRatingsReviews");

                    tripAdvisorData.setReviewCount(JsonUtils.getInteger(tripAdvisor, "reviewCount"));
                    tripAdvisorData.setRankingInfo(JsonUtils.getString(tripAdvisor, "rankingInfo"));
                    tripAdvisorData.setRating(JsonUtils.getDouble(tripAdvisor, "totalRating"));

                    if (JsonUtils.has(tripAdvisor, "ratingBasedCounts")) {
                        JSONArray ratingNumbers = JsonUtils.getJsonArray(tripAdvisor, "ratingBasedCounts");
                        List<Integer> integers = new ArrayList<>();
                        for (int i = 0; i < ratingNumbers.length(); i++) {
                            // getInt throws JSONException for a non-numeric element, which
                            // discards the whole Hotel.
                            integers.add(ratingNumbers.getInt(i));
                        }
                        tripAdvisorData.setRatingBasedCounts(integers);
                    }

                    if (JsonUtils.has(tripAdvisor, "travellerReviews")) {
                        JSONArray reviewsJSONArray = JsonUtils.getJsonArray(tripAdvisor, "travellerReviews");
                        List<TripAdvisorReview> tripAdvisorReviews = new ArrayList<>();
                        for (int i = 0; i < reviewsJSONArray.length(); i++) {
                            TripAdvisorReview advisorReview = new TripAdvisorReview();
                            JSONObject reviewObject = reviewsJSONArray.getJSONObject(i);
                            advisorReview.setReviewTitle(JsonUtils.getString(reviewObject, "title"));
                            advisorReview.setReviewText(JsonUtils.getString(reviewObject, "review"));
                            advisorReview.setUserName(JsonUtils.getString(reviewObject, "userName"));
                            advisorReview.setPublishDate(JsonUtils.getString(reviewObject, "publishedDate"));
                            String ratingUrl = JsonUtils.getString(reviewObject, "ratingImg");
                            // The per-review rating is taken from the rating image's file name:
                            // the text between the last "/" and ".png". For "img/r/4.5.png" that
                            // is "4.5", parsed to 4.5.
                            int indexOfRatingSuffix = ratingUrl.indexOf(".png");
                            int indexOfSlash = ratingUrl.lastIndexOf("/");
                            Double rating = null;
                            try {
                                // When ".png" is absent, indexOf returns -1 and substring throws
                                // StringIndexOutOfBoundsException; that and a non-numeric name are
                                // swallowed, leaving the rating null instead of failing the parse.
                                rating = Double.parseDouble(ratingUrl.substring(indexOfSlash + 1, indexOfRatingSuffix));
                            } catch (NumberFormatException | StringIndexOutOfBoundsException e) {
                            }
                            advisorReview.setRating(rating);

                            tripAdvisorReviews.add(advisorReview);
                        }

                        tripAdvisorData.setTripAdvisorReviews(tripAdvisorReviews);
                    }

                    tripAdvisorData.setAllReviewsUrl(JsonUtils.getString(tripAdvisor, "allReviewsPageUrl"));
                    tripAdvisorData.setRatingImageUrl(JsonUtils.getString(tripAdvisor, "totalRatingImg"));

                    // Attached only after the whole block parsed, so a failure inside it never
                    // leaves a half-filled rating object on the hotel.
                    hotel.setTripAdvisorData(tripAdvisorData);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Nulling the result means a malformed section discards every field already parsed.
            hotel = null;
        }
        return hotel;
    }

}
