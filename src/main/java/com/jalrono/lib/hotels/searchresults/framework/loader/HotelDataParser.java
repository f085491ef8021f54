/*
 * Converts a hotel search response string into a HotelResultPage holding page metadata, summary
 * statistics and the parsed hotels. parseData reads the "metadata" block first, so the search
 * state is known before the "data" array is walked; each element goes through parseHotel, which
 * drops a hotel by returning null on JSONException or IllegalArgumentException. A JSONException
 * raised in parseData itself, outside parseHotel, becomes a HotelParsingException with a fixed
 * message. Most keys are optional, and a missing key leaves the matching setter uncalled.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelResultPage;
import com.jalrono.lib.hotels.common.entity.MetaData;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.Room;
import com.jalrono.lib.hotels.common.entity.RoomPrice;
import com.jalrono.lib.hotels.common.entity.TripAdvisorData;
import com.jalrono.lib.hotels.common.entity.TripAdvisorReview;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelDataParser {

    /**
     * The input must be the text of a JSON object, otherwise the constructor throws JSONException
     * and the caller gets HotelParsingException. A response with neither "metadata" nor "data"
     * yields a page on which neither setter is called.
     */
    public static HotelResultPage parseData(String hotelString) throws HotelParsingException {
        try {
            HotelResultPage hotelResultPage = new HotelResultPage();

            // metaData is created even when the response has no "metadata" block, so the COMPLETED
            // check in the hotel loop always has an object to query; in that case it is never
            // attached to the page.
            MetaData metaData = new MetaData();
            JSONObject mainObject = new JSONObject(hotelString);

            if (JsonUtils.has(mainObject, "metadata")) {
                JSONObject metaObject = JsonUtils.getObject(mainObject, "metadata");

                // Paging values are copied as ints and each is optional; for example, pageNumber 2
                // and totalPages 5 with no totalCount leaves the hotel count unset.
                if (JsonUtils.has(metaObject, "pageNumber")) {
                    metaData.setPageNumber(JsonUtils.getInt(metaObject, "pageNumber"));
                }
                if (JsonUtils.has(metaObject, "pageSize")) {
                    metaData.setPageSize(JsonUtils.getInt(metaObject, "pageSize"));
                }
                if (JsonUtils.has(metaObject, "totalPages")) {
                    metaData.setTotalPageCount(JsonUtils.getInt(metaObject, "totalPages"));
                }
                if (JsonUtils.has(metaObject, "totalCount")) {
                    metaData.setTotalHotelCount(JsonUtils.getInt(metaObject, "totalCount"));
                }
                // Stats sit inside metadata; without a "stats" key the page still gets its paging
                // values but no state, counts or ranges.
                if (JsonUtils.has(metaObject, "stats")) {
                    JSONObject statJsonObject = JsonUtils.getObject(metaObject, "stats");
                    if (JsonUtils.has(statJsonObject, "state")) {
                        // The raw state text goes through MetaData.State.parse, and a COMPLETED
                        // result later marks every kept hotel as search-complete.
                        metaData.setState(MetaData.State.parse(JsonUtils.getString(statJsonObject, "state")));
                    }

                    // One reflective ArrayList<Integer> type serves the four Gson conversions
                    // below; each array is turned back into JSON text because Gson parses the
                    // string, not the org.json object.
                    Type type = new TypeToken<ArrayList<Integer>>() {
                    }.getType();

                    // setting star rating count
                    if (JsonUtils.has(statJsonObject, "starRatings")) {
                        // Gson yields the counts in array order; a non-numeric element makes Gson
                        // throw its own exception, which is not a JSONException and so is not
                        // turned into HotelParsingException.
                        List<Integer> starRatingCounts = new Gson().fromJson(JsonUtils.getArray(statJsonObject, "starRatings").toString(), type);
                        metaData.setStarRatingCounts(starRatingCounts);
                    }

                    // setting external rating count
                    if (JsonUtils.has(statJsonObject, "externalRatings")) {
                        List<Integer> externalRatingCounts = new Gson().fromJson(JsonUtils.getArray(statJsonObject, "externalRatings").toString(), type);
                        metaData.setExternalRatingCounts(externalRatingCounts);
                    }

                    // setting cumulative external rating count
                    if (JsonUtils.has(statJsonObject, "cumulativeExternalRatings")) {
                        List<Integer> cumulativeExternalRatingCounts = new Gson().fromJson(JsonUtils.getArray(statJsonObject, "cumulativeExternalRatings").toString(), type);
                        metaData.setCumulativeExternalRatingCounts(cumulativeExternalRatingCounts);
                    }

                    // setting amenities count
                    if (JsonUtils.has(statJsonObject, "amenities")) {
                        List<Integer> amenitiesCounts = new Gson().fromJson(JsonUtils.getArray(statJsonObject, "amenities").toString(), type);
                        metaData.setAmenitiesCounts(amenitiesCounts);
                    }

                    // setting price range of hotels present in this api call
                    if (JsonUtils.has(statJsonObject, "priceRange")) {
                        // priceRange and distanceRange are read as two-element arrays, index 0 the
                        // minimum and index 1 the maximum; for example [1200, 8500] gives min 1200
                        // and max 8500. A shorter array makes getInt throw JSONException, which
                        // fails the whole page.
                        metaData.setMinHotelPrice(JsonUtils.getArray(statJsonObject, "priceRange").getInt(0));
                        metaData.setMaxHotelPrice(JsonUtils.getArray(statJsonObject, "priceRange").getInt(1));
                    }

                    // setting distance range of hotels present in this api call
                    if (JsonUtils.has(statJsonObject, "distanceRange")) {
                        metaData.setMinDistance(JsonUtils.getArray(statJsonObject, "distanceRange").getInt(0));
                        metaData.setMaxDistance(JsonUtils.getArray(statJsonObject, "distanceRange").getInt(1));
                    }

                    // Refundable and free-breakfast room counts are plain ints taken straight from
                    // stats.
                    if (JsonUtils.has(statJsonObject, "refundableRooms")) {
                        metaData.setRefundableRoomCount(JsonUtils.getInt(statJsonObject, "refundableRooms"));
                    }

                    if (JsonUtils.has(statJsonObject, "freeBreakfastRooms")) {
                        metaData.setFreeBreakfastRoomCount(JsonUtils.getInt(statJsonObject, "freeBreakfastRooms"));
                    }
                }

                hotelResultPage.setMetaData(metaData);
            }

            List<Hotel> hotels = new ArrayList<>();
            if (JsonUtils.has(mainObject, "data")) {
                JSONArray hotelArray = JsonUtils.getArray(mainObject, "data");
                for (int i = 0; i < hotelArray.length(); i++) {
                    // Each element must be an object; a non-object throws JSONException here,
                    // outside parseHotel's catch, and fails the whole page.
                    JSONObject hotelJson = hotelArray.getJSONObject(i);
                    Hotel hotel = parseHotel(hotelJson);
                    // A null from parseHotel means that hotel failed to parse; it is left out and
                    // the rest of the page still loads.
                    if (hotel != null) {
                        // This relies on metadata having been parsed before the loop; a page whose
                        // state is anything but COMPLETED leaves the flag untouched.
                        if (metaData.getState() == MetaData.State.COMPLETED) {
                            hotel.setSearchComplete(true);
                        }
                        hotels.add(hotel);
                    }
                }

                // With "data" present but empty, the page gets an empty list rather than none.
                hotelResultPage.setHotels(hotels);
            }

            return hotelResultPage;
        } catch (JSONException e) {
            e.printStackTrace();
            throw new HotelParsingException();
        }
    }

    /**
     * Parses one hotel. JSONException and IllegalArgumentException are turned into null; other
     * exceptions propagate out of both parse methods.
     */
    public static Hotel parseHotel(JSONObject hotelObject) {
        Hotel hotel = null;

        try {
            // The Hotel is built field by field; a JSONException or IllegalArgumentException
            // thrown at any later step discards it entirely, not just the failing field.
            hotel = new Hotel();

            if (JsonUtils.has(hotelObject, "id")) {
                hotel.setId(JsonUtils.getString(hotelObject, "id"));
            }

            if (JsonUtils.has(hotelObject, "distance")) {
                hotel.setDistanceFromReferenceLocation(JsonUtils.getDouble(hotelObject, "distance"));
            }

            if (JsonUtils.has(hotelObject, "name")) {
                hotel.setName(JsonUtils.getString(hotelObject, "name"));
            }

            // The star rating is the integer under starRating.actual; a starRating object without
            // it leaves the rating unset.
            if (JsonUtils.has(hotelObject, "starRating")) {
                JSONObject starRatingObject = JsonUtils.getObject(hotelObject, "starRating");
                if (JsonUtils.has(starRatingObject, "actual")) {
                    hotel.setStarRating(JsonUtils.getInt(starRatingObject, "actual"));
                }
            }

            if (JsonUtils.has(hotelObject, "fullAmenities")) {
                // Amenities are stored as one string, not split into a list.
                hotel.setAmenities(JsonUtils.getString(hotelObject, "fullAmenities"));
            }

            if (JsonUtils.has(hotelObject, "location")) {
                JSONObject locationObject = JsonUtils.getObject(hotelObject, "location");
                // Latitude and longitude are checked separately, so a location with only one of
                // them sets just that coordinate.
                if (JsonUtils.has(locationObject, "latitude")) {
                    hotel.setLatitude(JsonUtils.getDouble(locationObject, "latitude"));
                }
                if (JsonUtils.has(locationObject, "longitude")) {
                    hotel.setLongitude(JsonUtils.getDouble(locationObject, "longitude"));
                }
            }

            // Only lowRate from priceInfo is kept, stored as the inactive price.
            if (JsonUtils.has(hotelObject, "priceInfo")) {
                JSONObject priceInfoObject = JsonUtils.getObject(hotelObject, "priceInfo");
                if (JsonUtils.has(priceInfoObject, "lowRate")) {
                    hotel.setInactivePrice(JsonUtils.getInt(priceInfoObject, "lowRate"));
                }
            }

            if (JsonUtils.has(hotelObject, "address")) {
                JSONObject addressObject = JsonUtils.getObject(hotelObject, "address");
                if (JsonUtils.has(addressObject, "completeAddress")) {
                    // Address parts pass through StringUtils.clean, unlike the hotel name, which
                    // is stored as received.
                    hotel.setAddress(StringUtils.clean(JsonUtils.getString(addressObject, "completeAddress")));
                }

                if (JsonUtils.has(addressObject, "locality")) {
                    hotel.setLocality(StringUtils.clean(JsonUtils.getString(addressObject, "locality")));
                }

                if (JsonUtils.has(addressObject, "cityName")) {
                    hotel.setCityName(StringUtils.clean(JsonUtils.getString(addressObject, "cityName")));
                }
            }

            // Check-in and check-out are kept as the raw strings from the response.
            if (JsonUtils.has(hotelObject, "checkIn")) {
                hotel.setCheckIn(JsonUtils.getString(hotelObject, "checkIn"));
            }

            if (JsonUtils.has(hotelObject, "checkOut")) {
                hotel.setCheckOut(JsonUtils.getString(hotelObject, "checkOut"));
            }

            // Each entry must be an object; its text is appended to the list returned by
            // getDescriptions, so that list must already exist on a new Hotel.
            if (JsonUtils.has(hotelObject, "descriptions")) {
                JSONArray descriptionArray = JsonUtils.getArray(hotelObject, "descriptions");
                for (int i = 0; i < descriptionArray.length(); i++) {
                    JSONObject descriptionObject = descriptionArray.getJSONObject(i);
                    hotel.getDescriptions().add(JsonUtils.getString(descriptionObject, "text"));
                }
            }

            // Each image entry contributes its uniqueId value, in array order, and the whole list
            // replaces any earlier one.
            if (JsonUtils.has(hotelObject, "images")) {
                JSONArray imageArray = JsonUtils.getArray(hotelObject, "images");
                List<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < imageArray.length(); i++) {
                    JSONObject imageObject = imageArray.getJSONObject(i);
                    imageUrls.add(JsonUtils.getString(imageObject, "uniqueId"));
                }

                hotel.setImagesUrls(imageUrls);
            }

            if (JsonUtils.has(hotelObject, "travellerTypes")) {
                JSONArray travellersArray = JsonUtils.getArray(hotelObject, "travellerTypes");
                List<Room.Persona> personas = new ArrayList<>();
                for (int i = 0; i < travellersArray.length(); i++) {
                    // Traveller type strings are upper-cased to look up Room.Persona by constant
                    // name. A name with no matching constant throws IllegalArgumentException,
                    // which drops this hotel.
                    Room.Persona persona = Room.Persona.valueOf(travellersArray.get(i).toString().toUpperCase());
                    personas.add(persona);
                }

                hotel.setRecommendedPersonas(personas);
            }

            // After this loop the hotel holds every provider in mapping order; an empty
            // hotelMapping array never calls setProviders, so providers stay unset.
            if (JsonUtils.has(hotelObject, "hotelMapping")) {
                JSONArray hotelMappingArray = JsonUtils.getArray(hotelObject, "hotelMapping");
                List<Provider> providers = new ArrayList<>();
                for (int i = 0; i < hotelMappingArray.length(); i++) {
                    // Provider fields are all optional; the redirectionType text is turned into an
                    // enum by Provider.RedirectionType.parse.
                    Provider provider = new Provider();
                    JSONObject providerMappingObj = hotelMappingArray.getJSONObject(i);
                    if (JsonUtils.has(providerMappingObj, "providerId")) {
                        provider.setId(JsonUtils.getInt(providerMappingObj, "providerId"));
                    }

                    if (JsonUtils.has(providerMappingObj, "providerName")) {
                        provider.setName(JsonUtils.getString(providerMappingObj, "providerName"));
                    }

                    if (JsonUtils.has(providerMappingObj, "redirectionType")) {
                        provider.setRedirectionType(Provider.RedirectionType.parse(JsonUtils.getString(providerMappingObj, "redirectionType")));
                    }

                    // Room prices are collected per provider in array order; every key is
                    // optional, and absent ones leave the RoomPrice defaults.
                    if (JsonUtils.has(providerMappingObj, "providerRoomPrices")) {
                        JSONArray priceArray = JsonUtils.getArray(providerMappingObj, "providerRoomPrices");
                        List<RoomPrice> prices = new ArrayList<>();

                        for (int j = 0; j < priceArray.length(); j++) {
                            // A fresh RoomPrice is added for every array entry, even one that has
                            // none of the known keys.
                            RoomPrice roomPrice = new RoomPrice();
                            JSONObject priceObject = priceArray.getJSONObject(j);

                            if (JsonUtils.has(priceObject, "type")) {
                                roomPrice.setRoomType(JsonUtils.getString(priceObject, "type"));
                            }

                            if (JsonUtils.has(priceObject, "isBfIncluded")) {
                                roomPrice.setBreakfastIncluded(JsonUtils.getBoolean(priceObject, "isBfIncluded"));
                            }

                            if (JsonUtils.has(priceObject, "isRefundable")) {
                                roomPrice.setRefundable(JsonUtils.getBoolean(priceObject, "isRefundable"));
                            }

                            if (JsonUtils.has(priceObject, "roomsAvailable")) {
                                roomPrice.setRoomsAvailable(JsonUtils.getInt(priceObject, "roomsAvailable"));
                            }

                            if (JsonUtils.has(priceObject, "postpaidBookingAvailable")) {
                                roomPrice.setPayAtHotel(JsonUtils.getBoolean(priceObject, "postpaidBookingAvailable"));
                            }

                            if (JsonUtils.has(priceObject, "isLowAvailability")) {
                                roomPrice.setLowAvailability(JsonUtils.getBoolean(priceObject, "isLowAvailability"));
                            }

                            if (JsonUtils.has(priceObject, "inHighDemand")) {
                                roomPrice.setInHighDemand(JsonUtils.getBoolean(priceObject, "inHighDemand"));
                            }

                            if (JsonUtils.has(priceObject, "providerRoomId")) {
                                roomPrice.setProviderRoomId(JsonUtils.getString(priceObject, "providerRoomId"));
                            }

                            // Plain amounts (totalAmt, cashBackAmt) and their all-nights
                            // counterparts each go to their own setter; no amount is computed from
                            // another here.
                            if (JsonUtils.has(priceObject, "totalAmtAfterCashBack")) {
                                roomPrice.setPriceAfterCashback(JsonUtils.getInt(priceObject, "totalAmtAfterCashBack"));
                            }

                            if (JsonUtils.has(priceObject, "cashBackAmtAllNights")) {
                                roomPrice.setCashbackAllNights(JsonUtils.getInt(priceObject, "cashBackAmtAllNights"));
                            }

                            if (JsonUtils.has(priceObject, "cashBackAmt")) {
                                roomPrice.setCashback(JsonUtils.getInt(priceObject, "cashBackAmt"));
                            }

                            if (JsonUtils.has(priceObject, "totalAmtAllNights")) {
                                roomPrice.setPriceAllNights(JsonUtils.getInt(priceObject, "totalAmtAllNights"));
                            }

                            if (JsonUtils.has(priceObject, "totalAmt")) {
                                roomPrice.setPrice(JsonUtils.getInt(priceObject, "totalAmt"));
                            }

                            prices.add(roomPrice);
                        }

                        provider.setRoomPrices(prices);
                    }

                    providers.add(provider);
                    hotel.setProviders(providers);
                }
            }

            // Only the first externalRatings entry is used, and only if it has
            // travellerRatingsReviews; an empty array or an entry without that key leaves no
            // rating data on the hotel.
            if (JsonUtils.has(hotelObject, "externalRatings")) {
                TripAdvisorData tripAdvisorData = new TripAdvisorData();
                JSONArray ratingArray = JsonUtils.getArray(hotelObject, "externalRatings");
                if (ratingArray.length() > 0 && JsonUtils.has(ratingArray.getJSONObject(0), "travellerRatingsReviews")) {
                    JSONObject tripAdvisorDataObject = JsonUtils.getObject(ratingArray.getJSONObject(0), "travellerRatingsReviews");

                    // These three fields, like the two URLs set at the end, are read without a has
                    // check, unlike writeReviewPageUrl and the two lists.
                    tripAdvisorData.setReviewCount(JsonUtils.getInt(tripAdvisorDataObject, "reviewCount"));
                    tripAdvisorData.setRankingInfo(JsonUtils.getString(tripAdvisorDataObject, "rankingInfo"));
                    tripAdvisorData.setRating(JsonUtils.getDouble(tripAdvisorDataObject, "totalRating"));

                    if (JsonUtils.has(tripAdvisorDataObject, "ratingBasedCounts")) {
                        JSONArray countArray = JsonUtils.getArray(tripAdvisorDataObject, "ratingBasedCounts");
                        List<Integer> counts = new ArrayList<>();
                        for (int i = 0; i < countArray.length(); i++) {
                            // Counts are copied in response order; a non-numeric entry throws
                            // JSONException and drops the hotel.
                            counts.add(countArray.getInt(i));
                        }

                        tripAdvisorData.setRatingBasedCounts(counts);
                    }

                    if (JsonUtils.has(tripAdvisorDataObject, "travellerReviews")) {
                        JSONArray reviewArray = JsonUtils.getArray(tripAdvisorDataObject, "travellerReviews");
                        List<TripAdvisorReview> tripAdvisorReviews = new ArrayList<>();
                        // Each review reads title, review, userName, publishedDate and rating
                        // without has checks, and reviews keep the response order.
                        for (int i = 0; i < reviewArray.length(); i++) {
                            TripAdvisorReview tripAdvisorReview = new TripAdvisorReview();
                            JSONObject reviewObject = reviewArray.getJSONObject(i);

                            tripAdvisorReview.setReviewTitle(JsonUtils.getString(reviewObject, "title"));
                            tripAdvisorReview.setReviewText(JsonUtils.getString(reviewObject, "review"));
                            tripAdvisorReview.setUserName(JsonUtils.getString(reviewObject, "userName"));
                            tripAdvisorReview.setPublishDate(JsonUtils.getString(reviewObject, "publishedDate"));
                            tripAdvisorReview.setRating(JsonUtils.getDouble(reviewObject, "rating"));

                            tripAdvisorReviews.add(tripAdvisorReview);
                        }

                        tripAdvisorData.setTripAdvisorReviews(tripAdvisorReviews);
                    }

                    // writeReviewPageUrl is the one review-page link read only when present.
                    if (JsonUtils.has(tripAdvisorDataObject, "writeReviewPageUrl")) {
                        tripAdvisorData.setWriteReviewPageUrl(JsonUtils.getString(tripAdvisorDataObject, "writeReviewPageUrl"));
                    }

                    tripAdvisorData.setAllReviewsUrl(JsonUtils.getString(tripAdvisorDataObject, "allReviewsPageUrl"));
                    tripAdvisorData.setRatingImageUrl(JsonUtils.getString(tripAdvisorDataObject, "totalRatingImg"));

                    hotel.setTripAdvisorData(tripAdvisorData);
                }
            }

            // When isWishlisted is absent, the hotel keeps its default wishlist value.
            if (JsonUtils.has(hotelObject, "isWishlisted")) {
                hotel.setWishlisted(JsonUtils.getBoolean(hotelObject, "isWishlisted"));
            }

        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }

        // Reaching here means every present field parsed; the hotel is returned even if none of
        // the known keys existed.
        return hotel;
    }

    /**
     * Thrown by parseData for a JSONException outside parseHotel; it carries a fixed message and
     * no cause, so the original error appears only in the printed stack trace.
     */
    public static class HotelParsingException extends Exception {
        public HotelParsingException() {
            super("Unable to parse hotels json");
        }
    }
}
