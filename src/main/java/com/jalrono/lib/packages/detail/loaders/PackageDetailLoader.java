/*
 * Fetches one holiday package by its numeric id and maps the JSON document onto a HolidayPackage
 * with destinations, itineraries, hotels, prices, images and several string lists. loadPackage
 * does the work in a single pass on the loader thread: it reads the body as a string through
 * CacheManager, then walks the top-level keys and builds each nested list in its own loop. Keys
 * read with plain getters are required, and a missing or mistyped one raises JSONException, which
 * discards the whole package and returns null. Keys guarded by JsonUtils.hasValue or isNull are
 * optional and leave the entity's default when absent.
 */
package com.jalrono.lib.packages.detail.loaders;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.lib.packages.common.PackageUrls;
import com.jalrono.lib.packages.common.entity.HolidayPackage;
import com.jalrono.lib.packages.common.entity.Itinerary;
import com.jalrono.lib.packages.common.entity.PackageDestination;
import com.jalrono.lib.packages.common.entity.PackageDuration;
import com.jalrono.lib.packages.common.entity.PackageHotel;
import com.jalrono.lib.packages.common.entity.PackageImage;
import com.jalrono.lib.packages.common.entity.PackagePrice;
import com.jalrono.lib.packages.common.entity.ProviderCityImage;
import com.jalrono.lib.packages.common.entity.Transport;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageDetailLoader extends AsyncTaskLoader<HolidayPackage> {

    public static final String TAG = PackageDetailLoader.class.getSimpleName();
    /**
     * Numeric package id that is used only to build the request URL; no setter exists, so loading
     * another package needs a new loader.
     */
    private long packageId;

    public PackageDetailLoader(Context context, long packageId) {
        super(context);
        this.packageId = packageId;
    }

    /**
     * Returns the fully populated package, or null when the body is empty, the fetch throws
     * IOException, or any required key is missing or cannot be converted. Runtime exceptions other
     * than these two are not caught and reach the loader framework.
     */
    public HolidayPackage loadPackage() {
        String url = PackageUrls.getPackageOidUrl(packageId);

        try {
            // The body is requested as a String and parsed below, so a response that is not a JSON
            // object fails as a JSONException and gives null.
            String responseString = com.jalrono.lib.utils.http.CacheManager.getInstance().fetch(String.class, url, 1);

            // An empty or null body skips parsing and falls through to the final null return
            // rather than raising an error.
            if (StringUtils.isNotEmpty(responseString)) {

                JSONObject resp = new JSONObject(responseString);
                HolidayPackage pkg = new HolidayPackage();

                pkg.setTitle(resp.getString("title"));
                pkg.setBranch(resp.getString("branch"));

                // jalronoDestinationOid is optional; when hasValue rejects it, the package keeps
                // its default value.
                if (JsonUtils.hasValue(resp, "jalronoDestinationOid")) {
                    pkg.setJalronoDestinationOid(resp.getLong("jalronoDestinationOid"));
                }

                // parents must be present as an array; each list in this method is presized to the
                // JSON length and filled in order, so ["a","b"] becomes a two-element list with
                // "a" first.
                JSONArray parents = resp.getJSONArray("parents");
                int parentsLength = parents.length();
                List<String> destinationIds = new ArrayList<>(parentsLength);
                for (int i = 0; i < parentsLength; i++) {
                    destinationIds.add(parents.getString(i));
                }
                pkg.setParents(destinationIds);

                pkg.setShortDescription(resp.getString("shortDescription"));
                // The duration object itself is required, but both counts are optional: a body
                // with numDays 5 and no numNights yields 5 days and the default night count.
                PackageDuration packageDuration = new PackageDuration();
                JSONObject durationObject = resp.getJSONObject("duration");

                if (JsonUtils.hasValue(durationObject, "numDays")) {
                    packageDuration.setNumDays(durationObject.getInt("numDays"));
                }

                if (JsonUtils.hasValue(durationObject, "numNights")) {
                    packageDuration.setNumNights(durationObject.getInt("numNights"));
                }

                pkg.setPackageDuration(packageDuration);
                // inclusions is the only string list treated as optional here; when it is absent,
                // setInclusions is never called.
                if (JsonUtils.hasValue(resp, "inclusions")) {
                    JSONArray inclusionsJson = JsonUtils.getJsonArray(resp, "inclusions");

                    int inclusionsLength = inclusionsJson.length();
                    List<String> inclusions = new ArrayList<>(inclusionsLength);
                    for (int i = 0; i < inclusionsLength; i++) {
                        inclusions.add(inclusionsJson.getString(i));
                    }

                    pkg.setInclusions(inclusions);
                }

                // Every destination needs providerCityId, packageId, cityName, jalronoCityName,
                // jalronoUrl, countryName, description and additionalDescription. The two ids,
                // sequence, daysInDestination and the image list may be absent.
                JSONArray destinations = resp.getJSONArray("destinations");
                int destinationsLength = destinations.length();
                List<PackageDestination> packageDestinations = new ArrayList<>(destinationsLength);

                for (int i = 0; i < destinationsLength; i++) {
                    JSONObject destinationJson = destinations.getJSONObject(i);
                    PackageDestination packageDestination = new PackageDestination();
                    packageDestination.setProviderCityId(destinationJson.getString("providerCityId"));
                    packageDestination.setPackageId(destinationJson.getString("packageId"));
                    // isNull is true both for a missing key and for an explicit JSON null, so
                    // either case leaves the id unset instead of throwing.
                    if(!destinationJson.isNull("jalronoOId")) {
                        packageDestination.setJalronoOId(destinationJson.getLong("jalronoOId"));
                    }
                    packageDestination.setCityName(destinationJson.getString("cityName"));
                    packageDestination.setJalronoCityName(destinationJson.getString("jalronoCityName"));
                    if(!destinationJson.isNull("jalronoMongoId")) {
                        packageDestination.setJalronoMongoId(destinationJson.getString("jalronoMongoId"));
                    }
                    packageDestination.setJalronoUrl(destinationJson.getString("jalronoUrl"));
                    packageDestination.setCountryName(destinationJson.getString("countryName"));

                    if (JsonUtils.hasValue(destinationJson, "sequence")) {
                        packageDestination.setSequence(destinationJson.getInt("sequence"));
                    }

                    packageDestination.setDescription(destinationJson.getString("description"));
                    packageDestination.setAdditionalDescription(destinationJson.getString("additionalDescription"));

                    if (JsonUtils.hasValue(destinationJson, "daysInDestination")) {
                        packageDestination.setDaysInDestination(destinationJson.getInt("daysInDestination"));
                    }

                    // Each image goes through parseProviderCityImage, which throws on any missing
                    // image key and so drops the whole package, not just the image.
                    if(!destinationJson.isNull("providerCityImages")) {
                        JSONArray providerCityImages = destinationJson.getJSONArray("providerCityImages");
                        int providerCityImageCount = providerCityImages.length();
                        List<ProviderCityImage> images = new ArrayList<>(providerCityImageCount);
                        for (int j = 0; j < providerCityImageCount; j++) {
                            JSONObject providerCityJson = providerCityImages.getJSONObject(j);
                            ProviderCityImage providerCityImage = parseProviderCityImage(providerCityJson);
                            images.add(providerCityImage);
                        }
                        packageDestination.setProviderCityImages(images);
                    }
                    packageDestinations.add(packageDestination);
                }

                pkg.setDestinations(packageDestinations);

                // itineraries may be null or absent; each entry that is present still needs name,
                // description and meal, while order is optional.
                if(!resp.isNull("itineraries")) {
                    JSONArray itineraries = resp.getJSONArray("itineraries");
                    int itinerariesLength = itineraries.length();
                    List<Itinerary> itineraryList = new ArrayList<>(itinerariesLength);
                    for (int i = 0; i < itinerariesLength; i++) {
                        JSONObject entry = itineraries.getJSONObject(i);
                        Itinerary item = new Itinerary();

                        if (JsonUtils.hasValue(entry, "order")) {
                            item.setOrder(entry.getInt("order"));
                        }

                        item.setName(entry.getString("name"));
                        item.setDescription(entry.getString("description"));
                        item.setMeal(entry.getString("meal"));
                        itineraryList.add(item);
                    }
                    pkg.setItineraries(itineraryList);
                }

                // packageHotels is required. Every hotel field is read as a string, including
                // daysInDestination and providerImages, except the optional hotelName and the
                // optional integer starRating.
                JSONArray packageHotels = resp.getJSONArray("packageHotels");
                int packageHotelsLength = packageHotels.length();
                List<PackageHotel> packageHotelList = new ArrayList<>(packageHotelsLength);

                for (int i = 0; i < packageHotelsLength; i++) {
                    JSONObject packageHotel = packageHotels.getJSONObject(i);
                    PackageHotel packageHotelItem = new PackageHotel();
                    packageHotelItem.setProviderHotelCode(packageHotel.getString("providerHotelCode"));
                    packageHotelItem.setProviderHotelId(packageHotel.getString("providerHotelId"));
                    packageHotelItem.setProviderHotelDescription(packageHotel.getString("providerHotelDescription"));
                    packageHotelItem.setCityId(packageHotel.getString("cityId"));
                    packageHotelItem.setProviderImages(packageHotel.getString("providerImages"));

                    if (JsonUtils.hasValue(packageHotel, "hotelName")) {
                        packageHotelItem.setHotelName(packageHotel.getString("hotelName"));
                    }

                    packageHotelItem.setHoteltype(packageHotel.getString("hoteltype"));

                    if (JsonUtils.hasValue(packageHotel, "starRating")) {
                        packageHotelItem.setStarRating(packageHotel.getInt("starRating"));
                    }

                    packageHotelItem.setStayDuration(packageHotel.getString("stayDuration"));
                    packageHotelItem.setSeoUrl(packageHotel.getString("seoUrl"));
                    packageHotelItem.setIxiHotelId(packageHotel.getString("ixiHotelId"));
                    packageHotelItem.setJalronoCityName(packageHotel.getString("jalronoCityName"));
                    packageHotelItem.setDaysInDestination(packageHotel.getString("daysInDestination"));
                    packageHotelItem.setPackageClass(packageHotel.getString("packageClass"));
                    packageHotelItem.setHotelDesc(packageHotel.getString("hotelDesc"));
                    packageHotelItem.setHotelFacilities(packageHotel.getString("hotelFacilities"));
                    packageHotelItem.setRoomAmenities(packageHotel.getString("roomAmenities"));
                    packageHotelList.add(packageHotelItem);
                }

                pkg.setPackageHotels(packageHotelList);

                // The price list is required. Within each entry, the validity bounds, the
                // from-city oid and mongo id, the departure dates, the price and the transports
                // are optional, while the city ids, the city names and modeType must be present.
                JSONArray packagePricesJson = resp.getJSONArray("packagePrices");
                int packagePricesJsonLength = packagePricesJson.length();
                List<PackagePrice> packagePrices = new ArrayList<>(packagePricesJsonLength);
                for (int i = 0; i < packagePricesJsonLength; i++) {
                    JSONObject item = packagePricesJson.getJSONObject(i);
                    PackagePrice packagePrice = new PackagePrice();

                    if(!item.isNull("ratesValidFrom")) {
                        packagePrice.setRatesValidFrom(item.getLong("ratesValidFrom"));
                    }

                    if(!item.isNull("ratesValidTo")) {
                        packagePrice.setRatesValidTo(item.getLong("ratesValidTo"));
                    }

                    packagePrice.setFromCityId(item.getString("fromCityId"));

                    if (!item.isNull("fromCityJalronoOid")) {
                        packagePrice.setFromCityJalronoOid(item.getLong("fromCityJalronoOid"));
                    }

                    if(!item.isNull("fromCityMongoId")) {
                        packagePrice.setFromCityMongoId(item.getString("fromCityMongoId"));
                    }

                    packagePrice.setFromCityName(item.getString("fromCityName"));
                    packagePrice.setToCityId(item.getString("toCityId"));
                    packagePrice.setToCityName(item.getString("toCityName"));

                    // Departure dates are stored as longs, so each array element must be
                    // convertible to a long or the package is discarded.
                    if (!item.isNull("departureDates")) {
                        JSONArray departureDatesJson = item.getJSONArray("departureDates");

                        int departureDatesJsonLength = departureDatesJson.length();
                        List<Long> departureDates = new ArrayList<>(departureDatesJsonLength);
                        for (int j = 0; j < departureDatesJsonLength; j++) {
                            departureDates.add(departureDatesJson.getLong(j));
                        }

                        packagePrice.setDepartureDates(departureDates);
                    }

                    packagePrice.setModeType(item.getString("modeType"));

                    if (JsonUtils.hasValue(item, "price")) {
                        packagePrice.setPrice(item.getLong("price"));
                    }

                    // Transports are optional per price, but every transport that is present needs
                    // name, fromCity, type and toCity.
                    if(!item.isNull("transports")) {
                        JSONArray transportsJson = item.getJSONArray("transports");

                        int transportsLength = transportsJson.length();
                        List<Transport> transports = new ArrayList<>(transportsLength);
                        for (int k = 0; k < transportsLength; k++) {
                            JSONObject transportJson = transportsJson.getJSONObject(k);
                            Transport transport = new Transport();
                            transport.setName(transportJson.getString("name"));
                            transport.setFromCity(transportJson.getString("fromCity"));
                            transport.setType(transportJson.getString("type"));
                            transport.setToCity(transportJson.getString("toCity"));
                            transports.add(transport);
                        }

                        packagePrice.setTransports(transports);
                    }
                    packagePrices.add(packagePrice);
                }

                pkg.setPackagePrices(packagePrices);

                // holidayThemes, conditions, categories and cancellationPolicies follow the same
                // pattern as parents: they are required arrays copied element by element as
                // strings.
                JSONArray holidayThemes = resp.getJSONArray("holidayThemes");
                int holidayThemesLength = holidayThemes.length();
                List<String> themes = new ArrayList<>(holidayThemesLength);
                for (int i = 0; i < holidayThemesLength; i++) {
                    themes.add(holidayThemes.getString(i));
                }

                pkg.setHolidayThemes(themes);

                // Both packageImages and keyImage are optional and both go through
                // parsePackageImage, so every image inside them must carry all seven image keys.
                if(!resp.isNull("packageImages")) {
                    JSONArray packageImages = resp.getJSONArray("packageImages");
                    int packageImagesLength = packageImages.length();
                    List<PackageImage> images = new ArrayList<>(packageImagesLength);
                    for (int i = 0; i < packageImagesLength; i++) {
                        JSONObject packageImage = packageImages.getJSONObject(i);
                        PackageImage image = parsePackageImage(packageImage);
                        images.add(image);
                    }
                    pkg.setPackageImages(images);
                }

                // onlineDiscount, displayRates and upToStarRating are optional numbers that keep
                // the package defaults when hasValue rejects them.
                if (JsonUtils.hasValue(resp, "onlineDiscount")) {
                    pkg.setOnlineDiscount(resp.getLong("onlineDiscount"));
                }

                pkg.setCancellationPolicy(resp.getString("cancellationPolicy"));

                JSONArray conditions = resp.getJSONArray("conditions");
                int conditionsLength = conditions.length();
                List<String> conditionsList = new ArrayList<>(conditionsLength);
                for (int i = 0; i < conditionsLength; i++) {
                    conditionsList.add(conditions.getString(i));
                }

                pkg.setConditions(conditionsList);
                pkg.setProviderDeeplink(resp.getString("providerDeeplink"));
                // These flags and the run of flags further down use getBoolean, so each must be
                // present and readable as a boolean, or the whole package is discarded.
                pkg.setContainsFlight(resp.getBoolean("containsFlight"));
                pkg.setOnlyOnlineBookable(resp.getBoolean("onlyOnlineBookable"));
                pkg.setMealsDescription(resp.getString("mealsDescription"));
                pkg.setSightSeeingDescription(resp.getString("sightSeeingDescription"));
                pkg.setAirportTransferDescription(resp.getString("airportTransferDescription"));

                JSONArray categories = resp.getJSONArray("categories");
                int categoryLength = categories.length();
                List<String> categoryList = new ArrayList<>(categoryLength);
                for (int i = 0; i < categoryLength; i++) {
                    categoryList.add(categories.getString(i));
                }

                pkg.setCategories(categoryList);

                if(JsonUtils.hasValue(resp, "displayRates")) {
                    pkg.setDisplayRates(resp.getLong("displayRates"));
                }

                if(!resp.isNull("keyImage")) {
                    pkg.setKeyImage(parsePackageImage(resp.getJSONObject("keyImage")));
                }
                // The flags in this block have no guards, so a body without any one of them
                // produces null even after everything above has parsed.
                pkg.setAirportTaxesApplicable(resp.getBoolean("airportTaxesApplicable"));
                pkg.setAirportTransferIncluded(resp.getBoolean("airportTransferIncluded"));
                pkg.setBookableOnline(resp.getBoolean("bookableOnline"));
                pkg.setTourOperator(resp.getBoolean("tourOperator"));
                pkg.setHoneymoonPackage(resp.getBoolean("honeymoonPackage"));
                pkg.setMeals(resp.getBoolean("meals"));
                pkg.setSightSeeingIncluded(resp.getBoolean("sightSeeingIncluded"));
                pkg.setVisaOnArrival(resp.getBoolean("visaOnArrival"));
                pkg.setRecommendedByProvider(resp.getBoolean("recommendedByProvider"));
                pkg.setVisaChargesIncluded(resp.getBoolean("visaChargesIncluded"));
                pkg.setHoneymoonDeal(resp.getBoolean("honeymoonDeal"));
                pkg.setDestinations(packageDestinations);

                JSONArray cancPolicies = resp.getJSONArray("cancellationPolicies");
                int cancPoliciesLength = cancPolicies.length();
                List<String> cancPoliciesList = new ArrayList<>(cancPoliciesLength);
                for (int i = 0; i < cancPoliciesLength; i++) {
                    cancPoliciesList.add(cancPolicies.getString(i));
                }

                pkg.setCancellationPolicies(cancPoliciesList);

                if(JsonUtils.hasValue(resp, "upToStarRating")) {
                    pkg.setUpToStarRating(resp.getInt("upToStarRating"));
                }

                // id and oid use has, which only checks that the key exists, unlike the isNull and
                // hasValue guards used elsewhere.
                if(resp.has("id")) {
                    pkg.setId(resp.getString("id"));
                }

                if(resp.has("oid")) {
                    pkg.setOid(resp.getLong("oid"));
                }

                // The package is returned only after every required key has parsed; a failure at
                // any point gives null, never a partial package.
                return pkg;
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Maps one package image; all seven keys are required and main must read as a boolean. It
     * serves both the gallery list and the key image.
     */
    private PackageImage parsePackageImage(JSONObject packageImage) throws JSONException {
        PackageImage image = new PackageImage();
        image.setId(packageImage.getString("id"));
        image.setImageName(packageImage.getString("imageName"));
        image.setImageAlt(packageImage.getString("imageAlt"));
        image.setImageUrl(packageImage.getString("imageUrl"));

        image.setDescription(packageImage.getString("description"));
        image.setTitle(packageImage.getString("title"));
        image.setMainImage(packageImage.getBoolean("main"));
        return image;
    }

    /**
     * Reads the same seven keys as parsePackageImage but builds a ProviderCityImage for a
     * destination's image list.
     */
    private ProviderCityImage parseProviderCityImage(JSONObject packageImage) throws JSONException {
        ProviderCityImage image = new ProviderCityImage();
        image.setId(packageImage.getString("id"));
        image.setImageName(packageImage.getString("imageName"));
        image.setImageAlt(packageImage.getString("imageAlt"));
        image.setImageUrl(packageImage.getString("imageUrl"));

        image.setDescription(packageImage.getString("description"));
        image.setTitle(packageImage.getString("title"));
        image.setMainImage(packageImage.getBoolean("main"));
        return image;
    }

    /**
     * AsyncTaskLoader calls this on a worker thread, so the fetch and the long parse stay off the
     * main thread.
     */
    @Override
    public HolidayPackage loadInBackground() {
        return loadPackage();
    }
}
