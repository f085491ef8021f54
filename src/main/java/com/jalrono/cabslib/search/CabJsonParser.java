/*
 * Turns the JSON returned by the cab search, booking and fare-estimate server calls into the
 * library's model objects. parseSearchResponse reads the root filter tree first. It then hands
 * every offline and online provider to parseProvider, which builds each product through
 * parseProduct and parseRates and ties the product's cab types to those already-parsed filters, so
 * filters must be read before providers. parseBooking fills a new or caller-supplied Booking key
 * by key, reuses parseProvider for an embedded provider, and leaves the money fields to
 * parseBookingFares and its helpers. The class keeps no fields of its own, but parseProvider
 * writes two providers' auth URLs into AuthTokenManager's static setters.
 */
package com.jalrono.cabslib.search;

import android.net.Uri;

import com.crashlytics.android.Crashlytics;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.Rider;
import com.jalrono.cabslib.booking.models.WayPoint;
import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.search.filter.CabFilterHelper;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabProviderContact;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchFilters;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.CountryToContactNumber;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.Product;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.models.PromotionalInfo;
import com.jalrono.cabslib.search.models.Rates;
import com.jalrono.cabslib.search.models.Rating;
import com.jalrono.cabslib.search.models.Surcharge;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields, so each result depends only on the arguments and on the static singletons it
 * reads (IxiAuth, CurrencyConverter) or writes (AuthTokenManager).
 */
public final class CabJsonParser {


    public CabJsonParser() {
    }

    /**
     * Parse the search response JSON returned
     * by the server and transform the JSON into
     * the model objects {@link com.jalrono.cabslib.search.models.CabSearchFilters} and {@link com.jalrono.cabslib.search.models.CabProvider}
     *
     * @return CabSearchFilters, or null if the response has no data or no filters
     */
    public CabSearchFilters parseSearchResponse(String strResponse,
                                                CabSearchRequest request) {
        // A null or empty body returns null before any JSON parsing, the same result a body
        // without filters gives.
        if (StringUtils.isEmpty(strResponse)) {
            return null;
        }
        // Stays null unless the whole path through filters, searchProviders and searchToken
        // completes; a JSONException midway leaves it null even though data was partly filled.
        CabSearchFilters searchFilters = null;
        try {
            JSONObject jsonObject = new JSONObject(strResponse);
            if (jsonObject.has("data")) {
                CabSearchFilters data = new CabSearchFilters();
                // From here on jsonObject is the inner data object, and countryCode, providers,
                // searchProviders and searchToken are all looked up relative to it.
                jsonObject = jsonObject.getJSONObject("data");

                // Null here means the filters key was absent; an empty filters array gives an
                // empty list instead, and the search still goes on to parse providers.
                List<CabFilter> filterList = null;
                if (JsonUtils.hasValue(jsonObject, "filters")) {
                    // Filter List
                    JSONArray jsonFiltersArray = JsonUtils.getJsonArray(jsonObject, "filters");

                    filterList = new ArrayList<CabFilter>();
                    for (int j = 0; j < jsonFiltersArray.length(); j++) {
                        JSONObject jsonFilterObj = jsonFiltersArray.getJSONObject(j);
                        // Root filters get a null parent, so their parentFilterType is null and a
                        // root without its own mapIcon gets a null one.
                        CabFilter cabFilter = parseFilter(jsonFilterObj, null);
                        if (cabFilter != null) {
                            filterList.add(cabFilter);
                        }
                    }
                    data.setFilters(filterList);
                }
                // Without filters the method skips providers entirely and returns null without
                // logging anything, unlike the missing-data and missing-providers cases.
                if (filterList != null) {
                    // Providers
                    if (jsonObject.has("providers")) {
                        //"providers":[]
                        List<CabProvider> results = new ArrayList<CabProvider>();
                        // Providers are read as an object that may hold an offline array and an
                        // online array; a value of any other JSON type throws JSONException and
                        // the whole method returns null.
                        JSONObject jsonProviders = jsonObject.getJSONObject("providers");
                        // country code
                        if (JsonUtils.hasValue(jsonObject, "countryCode")) {
                            // Upper-cased because parseProvider uses it as the exact,
                            // case-sensitive key into each provider's countryToContactNumber
                            // object; for example "in" becomes "IN".
                            data.setCountryCode(jsonObject.getString("countryCode").toUpperCase());
                        } else {
                            // An absent countryCode falls back to "IN", which then selects that
                            // key's contact numbers for every provider.
                            data.setCountryCode("IN");
                        }
                        // offline array
                        if (jsonProviders.has("offline")) {
                            JSONArray jsonOfflineResults = jsonProviders.getJSONArray("offline");
                            if ((jsonOfflineResults != null)
                                    && (jsonOfflineResults.length() > 0)) {
                                for (int i = 0; i < jsonOfflineResults.length(); i++) {
                                    JSONObject jsonResult = jsonOfflineResults.getJSONObject(i);
                                    // Offline providers are parsed with isOffline true; filterList
                                    // is passed so each product can map its cab types onto the
                                    // root filters just parsed.
                                    CabProvider result = parseProvider(jsonResult, data.getCountryCode(),
                                            true, filterList);
                                    // A provider whose products carried no termsAndConditions
                                    // takes the search-level value held by data instead.
                                    if (StringUtils.isEmpty(result.getTermsAndConditions())) {
                                        result.setTermsAndConditions(data.getTermsAndConditions());
                                    }
                                    // Offline providers are appended before online ones, so the
                                    // final list is every offline provider followed by every
                                    // online provider, each group in server order.
                                    results.add(result);
                                }
                            }
                        }
                        // online array
                        if (jsonProviders.has("online")) {
                            JSONArray jsonOnlineResults = jsonProviders.getJSONArray("online");
                            if ((jsonOnlineResults != null)
                                    && (jsonOnlineResults.length() > 0)) {
                                for (int i = 0; i < jsonOnlineResults.length(); i++) {
                                    JSONObject jsonResult = jsonOnlineResults.getJSONObject(i);
                                    // Same handling as the offline loop, except isOffline is
                                    // false.
                                    CabProvider result = parseProvider(jsonResult, data.getCountryCode(), false, filterList);
                                    if (StringUtils.isEmpty(result.getTermsAndConditions())) {
                                        result.setTermsAndConditions(data.getTermsAndConditions());
                                    }
                                    results.add(result);
                                }
                            }
                        }
                        // Only reached when the providers key exists; otherwise the provider list
                        // on data is never set.
                        data.setProviders(results);
                    } else {
                        // Records a non-fatal report carrying the raw response and the request's
                        // id, coordinates and product type name, so request and its product type
                        // are dereferenced on this path.
                        Crashlytics.logException(new Exception("No Providers:"+strResponse+"..Search request"
                                +request.getSearchId() +"Latitude:"+request.getLatitude() +"Longitude:"+request.getLongitude() +"productype"+request.getProductType().getProductTypeName()));
                    }
                    // searchProviders array
                    JSONArray jsonResults = jsonObject.getJSONArray("searchProviders");
                    int length = jsonResults.length();
                    // An empty searchProviders array leaves the product ids unset rather than
                    // setting an empty list.
                    if (length > 0) {
                        List<Integer> productIds = new ArrayList<>(length);
                        for (int i = 0; i < length; i++) {
                            // Each entry is read with getInt, so one non-numeric entry aborts the
                            // whole parse through the JSONException handler.
                            productIds.add(jsonResults.getInt(i));
                        }
                        data.setProductIds(productIds);
                    }
                    //session
                    data.setSessionId(jsonObject.getString("searchToken"));
                    // Assigned only after searchToken was read, so a response lacking searchToken
                    // also yields null.
                    searchFilters = data;
                }
            }else{
                // The body parsed but has no data object; after logging the same report, the
                // method returns null.
                Crashlytics.logException(new Exception("No Providers:"+strResponse+"..Search request"
                        +request.getSearchId() +"Latitude:"+request.getLatitude() +"Longitude:"+request.getLongitude() +"productype"+request.getProductType().getProductTypeName()));
            }
        } catch (final JSONException e) {
            // JSON errors are only printed, so callers see null and cannot tell a malformed body
            // from one without filters.
            e.printStackTrace();
        }
        return searchFilters;
    }

    /**
     * Parses a filter json object together with its sub filters
     *
     * @param jsonFilter   the filter json
     * @param parentFilter the filter this one is nested in, or null for a root filter
     * @return the parsed filter, or null if the json is null or malformed
     */
    private CabFilter parseFilter(JSONObject jsonFilter, CabFilter parentFilter) {
        // A null filter JSON returns null, and every caller skips null results instead of adding
        // them.
        if (jsonFilter != null) {
            try {
                CabFilter cabFilter = new CabFilter();
                // Only the parent's type string is recorded, not the parent object; it is null for
                // root filters.
                cabFilter.setParentFilterType(parentFilter != null ? (parentFilter.getType()) : null);
                if (JsonUtils.hasValue(jsonFilter, "type")) {
                    cabFilter.setType(JsonUtils.getString(jsonFilter, "type"));
                }
                // When meta is absent, none of icon, unselectedIcon, displayName or mapIcon is
                // set, so no mapIcon is inherited from the parent either.
                if (JsonUtils.hasValue(jsonFilter, "meta")) {
                    JSONObject metaObject = JsonUtils.getJsonObject(jsonFilter, "meta");
                    if (JsonUtils.hasValue(metaObject, "icon")) {
                        cabFilter.setIcon(JsonUtils.getString(metaObject, "icon"));
                    }

                    if (JsonUtils.hasValue(metaObject, "unselectedIcon")) {
                        cabFilter.setUnselectedIcon(JsonUtils.getString(metaObject, "unselectedIcon"));
                    }
                    if (JsonUtils.hasValue(metaObject, "value")) {
                        cabFilter.setDisplayName(JsonUtils.getString(metaObject, "value"));
                    }
                    // A sub filter without its own mapIcon takes its parent's, which may itself be
                    // inherited; for example root A with mapIcon "x", child B and grandchild C
                    // both without one, gives B and C the icon "x".
                    if (JsonUtils.hasValue(metaObject, "mapIcon")) {
                        cabFilter.setMapIcon(JsonUtils.getString(metaObject, "mapIcon"));
                    } else {
                        if (parentFilter != null) {
                            cabFilter.setMapIcon(parentFilter.getMapIcon());
                        } else {
                            cabFilter.setMapIcon(null);
                        }
                    }
                }
                // Sub filters are parsed after meta so that cabFilter already holds its type and
                // mapIcon when it is passed down as their parent; recursion depth follows the JSON
                // nesting.
                if (JsonUtils.hasValue(jsonFilter, "subFilters")) {
                    // Filter List
                    JSONArray jsonFiltersArray = JsonUtils.getJsonArray(jsonFilter, "subFilters");

                    List<CabFilter> filterList = new ArrayList<CabFilter>();
                    for (int j = 0; j < jsonFiltersArray.length(); j++) {
                        JSONObject jsonFilterObj = jsonFiltersArray.getJSONObject(j);

                        // A sub filter that fails to parse comes back as null and is dropped,
                        // while its siblings are kept.
                        CabFilter subCabFilter = parseFilter(jsonFilterObj, cabFilter);
                        if (subCabFilter != null) {
                            filterList.add(subCabFilter);
                        }
                    }
                    cabFilter.setSubFilterList(filterList);
                }
                return cabFilter;

            } catch (final JSONException e) {
                // A JSONException at this level discards this filter together with everything
                // under it, and null is returned to the caller.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Create the {@link CabProvider} object from the
     * json passed
     *
     * @param jsonObject     the provider json
     * @param countryCode    key of the contact numbers to use
     * @param isOffline      whether the provider came from the offline list
     * @param rootFilterList filters of the search, may be null
     * @return the parsed provider
     * @throws org.json.JSONException
     */
    public CabProvider parseProvider(JSONObject jsonObject,
                                      String countryCode,
                                      boolean isOffline,
                                      List<CabFilter> rootFilterList) throws JSONException {

        final CabProvider result = new CabProvider();
        // "_id" takes precedence over "id"; if neither key exists the provider id is left unset,
        // which matters because later branches compare it with fixed ids.
        if (jsonObject.has("_id")) {
            result.setCabProviderId(jsonObject.getLong("_id"));
        } else if (jsonObject.has("id")) {
            result.setCabProviderId(jsonObject.getLong("id"));
        }
        if (JsonUtils.hasValue(jsonObject, "name")) {
            result.setCabProviderName(jsonObject.getString("name"));
        }
        // Only the contact numbers listed under the given country code are kept; entries for other
        // countries are ignored, and a country code with no entry leaves the contact info unset.
        if (JsonUtils.hasValue(jsonObject, "countryToContactNumber")) {
            final JSONObject contactNumberJson = jsonObject.getJSONObject("countryToContactNumber");
            if (contactNumberJson.has(countryCode)) {
                final JSONArray contactNumberArray = contactNumberJson.getJSONArray(countryCode);

                if (contactNumberArray != null) {
                    final int length = contactNumberArray.length();
                    List<CabProviderContact> cabProviderContactList = new ArrayList<>(length);
                    CabProviderContact cabProviderContact;
                    JSONObject contactJson;

                    // Contacts keep server order; type, number and prefix are each optional, so a
                    // contact may be added with some of them unset.
                    for (int i = 0; i < length; i++) {
                        contactJson = contactNumberArray.getJSONObject(i);
                        cabProviderContact = new CabProviderContact();

                        if (JsonUtils.hasValue(contactJson, "type")) {
                            cabProviderContact.setType(contactJson.getString("type"));
                        }
                        if (JsonUtils.hasValue(contactJson, "number")) {
                            cabProviderContact.setNumber(contactJson.getString("number"));
                        }
                        if (JsonUtils.hasValue(contactJson, "prefix")) {
                            cabProviderContact.setPrefix(contactJson.getString("prefix"));
                        }
                        cabProviderContactList.add(cabProviderContact);
                    }

                    CountryToContactNumber countryToContactNumber = new CountryToContactNumber();
                    countryToContactNumber.setCabProviderContactList(cabProviderContactList);
                    result.setCountryToContactNumber(countryToContactNumber);
                }
            }
        }
        // playStoreUrls is optional; only its android entry is used.
        if (jsonObject.has("playStoreUrls")) {
            JSONObject playStoreUrlsJson = jsonObject.getJSONObject("playStoreUrls");
            if (playStoreUrlsJson.has("android")) {
                result.setPlayStoreUrl(playStoreUrlsJson.getString("android"));

                // For provider 1531 with a logged-in user, the URL is rebuilt with the URL-encoded
                // mobile number and email appended as "&"-joined parameters, so the base URL is
                // expected to carry a query string already; this check relies on the id being
                // parsed first.
                if (result.getCabProviderId() == 1531 && IxiAuth.getInstance().isUserLoggedIn()) {
                    result.setPlayStoreUrl(playStoreUrlsJson.getString("android") + "&cellNumber=" + Uri.encode(IxiAuth.getInstance().getMobileNumber()) + "&email=" +
                            Uri.encode(IxiAuth.getInstance().getEmail()));
                }

            }
        }
        // packageNames is mandatory: getJSONObject throws when it is missing, and the exception
        // leaves this method.
        JSONObject packageNamesJson = jsonObject.getJSONObject("packageNames");

        // An empty packageNames object leaves the package map unset; otherwise each key is copied
        // with its value read as a string.
        if (packageNamesJson.length() > 0) {
            Map<String, String> packageMap = new HashMap<String, String>(packageNamesJson.length());
            String packageKey;
            final Iterator keys = packageNamesJson.keys();
            while (keys.hasNext()) {
                packageKey = (String) keys.next();
                packageMap.put(packageKey, packageNamesJson.getString(packageKey));
            }
            result.setPackageNames(packageMap);
        }
        //products
        JSONArray jsonResults = jsonObject.getJSONArray("products");

        // products is also mandatory, since getJSONArray throws when it is absent; an empty array
        // just leaves the product map unset.
        if ((jsonResults != null) && (jsonResults.length() > 0)) {
            final int length = jsonResults.length();
            // LinkedHashMap keeps server order keyed by product id; a repeated id replaces the
            // earlier product while keeping the earlier position.
            Map<Integer, Product> productMap = new LinkedHashMap<Integer, Product>(length);
            Product product;
            JSONObject productJson;
            for (int i = 0; i < length; i++) {
                productJson = jsonResults.getJSONObject(i);
                product = parseProduct(productJson, result.getCabProviderId(), rootFilterList);
                productMap.put(product.getId(), product);
                // Each product with terms overwrites the provider's value, so the last one wins;
                // products A with "t1" then B with "t2" leave "t2".
                if (JsonUtils.hasValue(productJson, "termsAndConditions")) {
                    result.setTermsAndConditions(JsonUtils.getString(productJson, "termsAndConditions"));
                }
            }
            result.setProductMap(productMap);
        }
        // online
        result.setOnline(jsonObject.getBoolean("online"));
        // isoffline
        result.setOffline(isOffline);
        // mobileScraping
        result.setMobileScraping(jsonObject.getBoolean("mobileScraping"));
        // Like online and mobileScraping just above, enabled is read with getBoolean and is
        // mandatory, so a missing key throws JSONException out of parseProvider.
        result.setEnabled(jsonObject.getBoolean("enabled"));

        if (jsonObject.has("logo")) {
            result.setProviderIcon(jsonObject.getString("logo"));
        }
        // serverBookingSupported is mandatory in the same way.
        result.setServerBookingSupported(jsonObject.getBoolean("serverBookingSupported"));
        if (jsonObject.has("authURL")) {
            result.setAuthUrl(jsonObject.getString("authURL"));
            // Each parse of provider 202 or 208 that carries an authURL overwrites the static
            // value in AuthTokenManager, so the most recently parsed provider wins, including
            // providers embedded in bookings.
            if (result.getCabProviderId() == 202L) {
                AuthTokenManager.setOlaAuthUrl(result.getAuthUrl());
            }
            if (result.getCabProviderId() == 208L) {
                AuthTokenManager.setUberAuthUrl(result.getAuthUrl());
            }
        }
        result.setRefundable(true); // refundable unless otherAttributes says otherwise
        // Without otherAttributes none of the flags below are touched, and neither the surcharge
        // confirm UI type nor the promotional info is set, since their POPUP and empty defaults
        // are only applied inside this block.
        if (JsonUtils.hasValue(jsonObject, "otherAttributes")) {
            JSONObject otherAttributeObject = jsonObject.getJSONObject("otherAttributes");
            if (otherAttributeObject.has("rideNow")) {
                result.setRideNow(otherAttributeObject.getBoolean("rideNow"));
            }
            if (otherAttributeObject.has("rideLater")) {
                result.setRideLater(otherAttributeObject.getBoolean("rideLater"));
            }
            if (otherAttributeObject.has("tncUrl")) {
                result.setCancellationUrl(otherAttributeObject.getString("tncUrl"));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "refundable")) {
                result.setRefundable(otherAttributeObject.getBoolean("refundable"));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "paymentMethodsSupported")) {
                result.setPaymentMethodSupported(otherAttributeObject.getBoolean("paymentMethodsSupported"));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "cancellationReasonRequired")) {
                result.setCancellationReasonRequired(JsonUtils.getBoolean(otherAttributeObject, "cancellationReasonRequired"));
            }
            // Matching ignores case and any unknown value falls to DEEPLINK, e.g. "web" becomes
            // DEEPLINK; provider 208 is then forced to DEEPLINK whatever the server sent, but only
            // when a bookingType key exists at all.
            if (otherAttributeObject.has("bookingType")) {
                String bookingType = otherAttributeObject.getString("bookingType");
                if (bookingType.equalsIgnoreCase("SERVER")) {
                    result.setBookingType(CabProvider.BookingType.SERVER);
                } else if (bookingType.equalsIgnoreCase("APP")) {
                    result.setBookingType(CabProvider.BookingType.APP);
                } else if (bookingType.equalsIgnoreCase("WEBVIEW")) {
                    result.setBookingType(CabProvider.BookingType.WEBVIEW);
                } else {
                    result.setBookingType(CabProvider.BookingType.DEEPLINK);
                }
                if (result.getCabProviderId() == 208) {
                    result.setBookingType(CabProvider.BookingType.DEEPLINK);
                }
            }
            if (otherAttributeObject.has("myfSearch")) {
                result.setMyfSearch(otherAttributeObject.getBoolean("myfSearch"));
            }
            // Only a value equal to "WEBVIEW" in any case selects the web view; any other value,
            // or no value, selects POPUP.
            if (JsonUtils.hasValue(otherAttributeObject, "surgeConfirmType")) {
                String surchargeConfirmType = otherAttributeObject.getString("surgeConfirmType");
                if (StringUtils.isNotEmpty(surchargeConfirmType) && ("WEBVIEW".equalsIgnoreCase(surchargeConfirmType))) {
                    result.setSurchargeConfirmUIType(CabProvider.SurchargeConfirmUIType.WEBVIEW);
                } else {
                    result.setSurchargeConfirmUIType(CabProvider.SurchargeConfirmUIType.POPUP);
                }
            } else {
                result.setSurchargeConfirmUIType(CabProvider.SurchargeConfirmUIType.POPUP);
            }

            if (otherAttributeObject.has("couponsSupported")) {
                result.setCouponSupported(otherAttributeObject.getBoolean("couponsSupported"));
            }

            // A PromotionalInfo is always attached once otherAttributes exists, even when none of
            // promotionText, startDate or endDate is present.
            PromotionalInfo promotionalInfo = new PromotionalInfo();
            if (JsonUtils.hasValue(otherAttributeObject, "promotionText")) {
                promotionalInfo.setPromotionText(JsonUtils.getString(otherAttributeObject, "promotionText"));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "startDate")) {
                // Start and end dates are read with the day-month-year pattern dd-MM-yyyy.
                promotionalInfo.setStartDate(DateUtils.parseDateOrNull("dd-MM-yyyy", JsonUtils.getString(otherAttributeObject, "startDate")));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "endDate")) {
                promotionalInfo.setEndDate(DateUtils.parseDateOrNull("dd-MM-yyyy", JsonUtils.getString(otherAttributeObject, "endDate")));
            }
            result.setPromotionalInfo(promotionalInfo);

            if (JsonUtils.hasValue(otherAttributeObject, "rideTrackingSupported")) {
                result.setRideTrackingSupported(otherAttributeObject.getBoolean("rideTrackingSupported"));
            }
            if (JsonUtils.hasValue(otherAttributeObject, "premium")) {
                result.setPremium(otherAttributeObject.getBoolean("premium"));
            }
        }
        return result;
    }

    /**
     * parse the product json
     *
     * @param jsonObject     the product json
     * @param providerID     id of the provider the product belongs to
     * @param rootFilterList filters of the search, may be null
     * @return the parsed product
     * @throws org.json.JSONException
     */
    private Product parseProduct(JSONObject jsonObject, long providerID, List<CabFilter> rootFilterList) throws JSONException {
        Product product = new Product();
        if (JsonUtils.hasValue(jsonObject, "id")) {
            product.setId(jsonObject.getInt("id"));
            // The product type is derived from the numeric id, so a product without an id gets
            // neither an id nor a type.
            product.setProductType(ProductType.fromProductType(product.getId()));
        }
        if (JsonUtils.hasValue(jsonObject, "enabled")) {
            product.setEnabled(jsonObject.getBoolean("enabled"));
        }
        if (JsonUtils.hasValue(jsonObject, "name")) {
            product.setName(jsonObject.getString("name"));
        }
        if (JsonUtils.hasValue(jsonObject, "totalRatings")) {
            product.setTotalRatings(jsonObject.getLong("totalRatings"));
        }
        // When rating is present, all five quality values are required; a missing one throws and
        // the entire provider fails to parse.
        if (jsonObject.has("rating")) {
            final JSONObject ratingJson = jsonObject.getJSONObject("rating");

            if (ratingJson != null) {
                final Rating rating = new Rating();
                rating.setOverallQuality(ratingJson.getDouble("overallQuality"));
                rating.setCarQuality(ratingJson.getDouble("carQuality"));
                rating.setDriverQuality(ratingJson.getDouble("driverQuality"));
                rating.setPunctualityQuality(ratingJson.getDouble("punctualityQuality"));
                rating.setCleanlinessQuality(ratingJson.getDouble("cleanlinessQuality"));
                product.setRating(rating);
            }
        }
        if (jsonObject.has("rates")) {
            //"rates":[],
            final JSONArray jsonResults = jsonObject.getJSONArray("rates");
            // Rates keep server order; an empty rates array leaves the rates map unset.
            if ((jsonResults != null) && (jsonResults.length() > 0)) {
                final int length = jsonResults.length();
                Map<String, Rates> ratesMap = new LinkedHashMap<String, Rates>(length);

                JSONObject ratesJson;
                Rates rates;
                for (int i = 0; i < length; i++) {
                    ratesJson = jsonResults.getJSONObject(i);
                    rates = parseRates(ratesJson);

                    // The key is the upper-cased display name, or the car type's string form
                    // without one; for example displayName "Sedan" is stored under "SEDAN", and
                    // two rates with the same key leave only the later one.
                    if (StringUtils.isNotEmpty(rates.getDisplayName())) {
                        ratesMap.put(rates.getDisplayName().toUpperCase(), rates);
                    } else {
                        ratesMap.put(rates.getCarType().toString(), rates);
                    }
                }
                product.setRatesMap(ratesMap);
            }
        }
        // The cab type map is built only when the product has filters and a root list was
        // supplied; parseBooking passes null, so providers embedded in bookings never get one.
        if (JsonUtils.hasValue(jsonObject, "filters") && (rootFilterList != null)) {
            JSONObject typesJson = JsonUtils.getJsonObject(jsonObject, "filters");
            Iterator cabTypeItr = typesJson.keys();
            Map<String, CabFilter> cabFilterMap = new LinkedHashMap<>();
            while (cabTypeItr.hasNext()) {
                String cabTypeKey = (String) cabTypeItr.next();
                CabFilter cabFilter = null;
                // For each cab type key, the filter's type is looked up in the root list; when the
                // type is absent or not found, the helper's default filter is used, so every key
                // always gets an entry, e.g. {"mini": {"type": "T"}} maps "mini" to the root
                // filter found for "T".
                JSONObject filter = JsonUtils.getJsonObject(typesJson, cabTypeKey);
                if (JsonUtils.hasValue(filter, "type")) {
                    String filterType = JsonUtils.getString(filter, "type");
                    cabFilter = CabFilterHelper.findFilter(filterType, rootFilterList);
                }
                if (cabFilter == null) {
                    cabFilter = CabFilterHelper.defaultFilter(rootFilterList);
                }
                cabFilterMap.put(cabTypeKey, cabFilter);
            }
            product.setCabTypeMap(cabFilterMap);
        }
        return product;
    }

    /**
     * parse a single rates json
     *
     * @param ratesJson the rates json
     * @return the parsed rates
     * @throws org.json.JSONException
     */
    private Rates parseRates(final JSONObject ratesJson) throws JSONException {
        Rates rates = new Rates();

        if (JsonUtils.hasValue(ratesJson, "carType")) {
            rates.setCarType(ratesJson.getString("carType"));
        }
        if (JsonUtils.hasValue(ratesJson, "displayName")) {
            rates.setDisplayName(ratesJson.getString("displayName"));
        }

        // fixedCostPerHour and fixedCostPerKm are mandatory objects whose keys must be integer
        // strings; {"4": 800} puts 4 mapped to 800.0 into the map Rates already holds, and a
        // non-numeric key throws NumberFormatException, which is not a JSONException.
        JSONObject fixedCostPerHourJson = ratesJson.getJSONObject("fixedCostPerHour");
        if (fixedCostPerHourJson.length() > 0) {

            Iterator keys = fixedCostPerHourJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                double value = fixedCostPerHourJson.getDouble(key);
                rates.getFixedCostPerHour().put(Integer.parseInt(key), value);
            }
        }
        JSONObject fixedCostPerKmJson = ratesJson.getJSONObject("fixedCostPerKm");
        if (fixedCostPerKmJson.length() > 0) {

            Iterator keys = fixedCostPerKmJson.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                double value = fixedCostPerKmJson.getDouble(key);
                rates.getFixedCostPerKm().put(Integer.parseInt(key), value);
            }
        }
        // Both day per-km prices are mandatory, while the night prices and night charges below are
        // optional.
        rates.setAcPerKm(ratesJson.getDouble("acPerKm"));
        rates.setNonAcPerKm(ratesJson.getDouble("nonAcPerKm"));
        if (JsonUtils.hasValue(ratesJson, "acPerKmNight")) {
            rates.setAcPerKmNight(ratesJson.getDouble("acPerKmNight"));
        }
        if (JsonUtils.hasValue(ratesJson, "nonAcPerKmNight")) {
            rates.setNonAcPerKmNight(ratesJson.getDouble("nonAcPerKmNight"));
        }
        if (JsonUtils.hasValue(ratesJson, "nightCharges")) {
            rates.setNightCharges(ratesJson.getDouble("nightCharges"));
        }

        // These six fields are mandatory; any missing key throws JSONException and fails the whole
        // provider.
        rates.setIncludedTollTax(ratesJson.getBoolean("includedTollTax"));
        rates.setIncludedParking(ratesJson.getBoolean("includedParking"));
        rates.setDriverCharges(ratesJson.getDouble("driverCharges"));
        rates.setEstimatedFare(ratesJson.getDouble("estimatedFare"));
        rates.setCancellationCharge(ratesJson.getDouble("cancellationCharge"));
        rates.setOtherCharges(ratesJson.getDouble("otherCharges"));
        if (JsonUtils.hasValue(ratesJson, "currency")) {
            rates.setCurrency(ratesJson.getString("currency"));
        }

        // Night fixed-cost maps are optional, but when present they follow the same integer-key
        // rule as the day maps.
        if (JsonUtils.hasValue(ratesJson, "fixedCostPerKmNight")) {
            JSONObject fixedCostPerKmNightJson = ratesJson.getJSONObject("fixedCostPerKmNight");
            if (fixedCostPerKmNightJson.length() > 0) {

                Iterator keys = fixedCostPerKmNightJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    double value = fixedCostPerKmNightJson.getDouble(key);
                    rates.getFixedCostPerKmNight().put(Integer.parseInt(key), value);
                }
            }
        }
        if (JsonUtils.hasValue(ratesJson, "fixedCostPerHourNight")) {
            JSONObject fixedCostPerHourNightJson = ratesJson.getJSONObject("fixedCostPerHourNight");
            if (fixedCostPerHourNightJson.length() > 0) {

                Iterator keys = fixedCostPerHourNightJson.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    double value = fixedCostPerHourNightJson.getDouble(key);
                    rates.getFixedCostPerHourNight().put(Integer.parseInt(key), value);
                }
            }
        }
        if (JsonUtils.hasValue(ratesJson, "waitingCharges")) {
            rates.setWaitingChanges(ratesJson.getDouble("waitingCharges"));
        }
        if (JsonUtils.hasValue(ratesJson, "waitingChargesNight")) {
            rates.setWaitingChargesNight(ratesJson.getDouble("waitingChargesNight"));
        }
        // nightFrom and nightTo are kept as raw strings, without any time parsing here.
        if (JsonUtils.hasValue(ratesJson, "nightFrom")) {
            rates.setNightFrom(ratesJson.getString("nightFrom"));
        }
        if (JsonUtils.hasValue(ratesJson, "nightTo")) {
            rates.setNightTo(ratesJson.getString("nightTo"));
        }
        if (JsonUtils.hasValue(ratesJson, "minChargeableKm")) {
            rates.setMinChargeableKm(ratesJson.getDouble("minChargeableKm"));
        }
        if (JsonUtils.hasValue(ratesJson, "includedKms")) {
            rates.setIncludedKilometres(ratesJson.getDouble("includedKms"));
        }

        if (JsonUtils.hasValue(ratesJson, "baseFare")) {
            rates.setBaseFare(ratesJson.getDouble("baseFare"));
        }
        if (JsonUtils.hasValue(ratesJson, "costPerMin")) {
            rates.setCostPerMin(ratesJson.getDouble("costPerMin"));
        }
        if (JsonUtils.hasValue(ratesJson, "logo")) {
            rates.setLogo(ratesJson.getString("logo"));
        }

        if (JsonUtils.hasValue(ratesJson, "logo")) {
            rates.setLogo(ratesJson.getString("logo"));
        }
        if (JsonUtils.hasValue(ratesJson, "noOfSeats")) {
            rates.setNoOfSeats(ratesJson.getInt("noOfSeats"));
        }
        if (JsonUtils.hasValue(ratesJson, "tripDistance")) {
            // The JSON key tripDistance is stored as the round trip distance.
            rates.setRoundTripDistance(ratesJson.getDouble("tripDistance"));
        }
        if (JsonUtils.hasValue(ratesJson, "advanceAmount")) {
            rates.setAdvanceAmount((JsonUtils.getDouble(ratesJson, "advanceAmount")));
        }
        if (JsonUtils.hasValue(ratesJson, "payment_link")) {
            rates.setPaymentLink(JsonUtils.getString(ratesJson, "payment_link"));
        }
        if (JsonUtils.hasValue(ratesJson, "refundableAmount")) {
            rates.setRefundableAmount((JsonUtils.getDouble(ratesJson, "refundableAmount")));
        }

        return rates;
    }

    //Booking cab

    /**
     * parse a jsonobject to create a booking object
     * @param bookingJson  the booking json
     * @param bookingParam booking to fill, or null to create a new one
     * @return the filled booking, or null if it was not found or the json is malformed
     */
    public Booking parseBooking(JSONObject bookingJson, Booking bookingParam) {
        // Stays null unless every step succeeds, so any JSONException yields null to the caller.
        Booking parsedBooking = null;
        try {
            // A "NOT_FOUND" code, in any case, returns null before bookingParam is touched.
            if (JsonUtils.hasValue(bookingJson, "code") && bookingJson
                    .getString("code").equalsIgnoreCase("NOT_FOUND")) {
                return null;
            }
            Booking booking;
            // A passed-in booking is updated in place, so keys absent from this JSON keep their
            // earlier values; after a JSONException it may be left partly updated while null is
            // returned.
            if (bookingParam == null) {
                booking = new Booking();
            } else {
                booking = bookingParam;
            }
            if (JsonUtils.hasValue(bookingJson, "status")) {
                String bookingStatus = JsonUtils.getString(bookingJson, "status");
                // The status string is mapped to the enum through BookingStatus.fromStatusCode; it
                // later decides whether the booking counts as active.
                booking.setBookingStatus(Booking.BookingStatus.fromStatusCode(bookingStatus));
            }
            if (JsonUtils.hasValue(bookingJson, "id")) {
                booking.setId(JsonUtils.getString(bookingJson, "id"));
            }
            if (JsonUtils.hasValue(bookingJson, "email")) {
                booking.setEmail(JsonUtils.getString(bookingJson, "email"));
            }
            if (JsonUtils.hasValue(bookingJson, "mobile")) {
                booking.setMobile(JsonUtils.getString(bookingJson, "mobile"));
            }
            if (JsonUtils.hasValue(bookingJson, "bookingId")) {
                booking.setBookingId(JsonUtils.getString(bookingJson, "bookingId"));
            }
            if (JsonUtils.hasValue(bookingJson, "callId")) {
                booking.setCallId(JsonUtils.getString(bookingJson, "callId"));
            }
            if (JsonUtils.hasValue(bookingJson, "providerMongoId")) {
                booking.setProviderMongoId(JsonUtils.getString(bookingJson, "providerMongoId"));
            }
            if (JsonUtils.hasValue(bookingJson, "message")) {
                booking.setMessage(JsonUtils.getString(bookingJson, "message"));
            }
            if (JsonUtils.hasValue(bookingJson, "error")) {
                booking.setError(JsonUtils.getBoolean(bookingJson, "error"));
            }
            if (JsonUtils.hasValue(bookingJson, "bookingConfirmed")) {
                booking.setBookingConfirmed(JsonUtils.getBoolean(bookingJson, "bookingConfirmed"));
            }
            if (JsonUtils.hasValue(bookingJson, "providerId")) {
                booking.setProviderId(JsonUtils.getInteger(bookingJson, "providerId"));
            }
            if (JsonUtils.hasValue(bookingJson, "driverName")) {
                booking.setDriverName(JsonUtils.getString(bookingJson, "driverName"));
            }
            if (JsonUtils.hasValue(bookingJson, "cabNumber")) {
                booking.setCabNumber(JsonUtils.getString(bookingJson, "cabNumber"));
            }
            if (JsonUtils.hasValue(bookingJson, "driverNumber")) {
                booking.setDriverNumber(JsonUtils.getString(bookingJson, "driverNumber"));
            }
            if (JsonUtils.hasValue(bookingJson, "bookingDate")) {
                booking.setBookingDate(JsonUtils.getLong(bookingJson, "bookingDate").longValue());
            }
            if (JsonUtils.hasValue(bookingJson, "pickupAddress")) {
                booking.setPickupAddress(JsonUtils.getString(bookingJson, "pickupAddress"));
            }
            if (JsonUtils.hasValue(bookingJson, "pickupLocation")) {
                // pickupLocation must be an array of at least two numbers; elements 0 and 1 are
                // stored in that order, and a shorter array throws.
                JSONArray json = bookingJson.getJSONArray("pickupLocation");
                booking.setPickUpLocation(new double[]{
                        json.getDouble(0), json.getDouble(1)
                });
            }
            if (JsonUtils.hasValue(bookingJson, "dropAddress")) {
                booking.setDropAddress(JsonUtils.getString(bookingJson, "dropAddress"));
            }
            if (JsonUtils.hasValue(bookingJson, "tripStartOtp")) {
                booking.setTripStartOtp(JsonUtils.getString(bookingJson, "tripStartOtp"));
            }
            if (JsonUtils.hasValue(bookingJson, "originCity")) {
                booking.setOriginCity(JsonUtils.getString(bookingJson, "originCity"));
            }
            if (JsonUtils.hasValue(bookingJson, "originCityId")) {
                booking.setOriginCityId(JsonUtils.getLong(bookingJson, "originCityId"));
            }
            if (JsonUtils.hasValue(bookingJson, "destinationCity")) {
                booking.setDestinationCity(JsonUtils.getString(bookingJson, "destinationCity"));
            }
            if (JsonUtils.hasValue(bookingJson, "destinationCityId")) {
                booking.setDestinationCityId(JsonUtils.getLong(bookingJson, "destinationCityId"));
            }
            if (JsonUtils.hasValue(bookingJson, "dropLocation")) {
                JSONArray json = bookingJson.getJSONArray("dropLocation");
                booking.setDropLocation(new double[]{
                        json.getDouble(0), json.getDouble(1)
                });
            }
            if (JsonUtils.hasValue(bookingJson, "redirectParams")) {
                JSONObject mParamsHeaders = bookingJson.getJSONObject("redirectParams");
                // The redirect URL depends on the provider id, which is why providerId is read
                // earlier in this method; on a reused booking without providerId in the JSON, the
                // old id is used.
                booking.setRedirectionUrl(CabUrls.getRedirectUrl(mParamsHeaders, booking.getProviderId()));
            }
            if (JsonUtils.hasValue(bookingJson, "cancelType")) {
                booking.setCancellationType(Booking.CancellationType.fromCancelType(bookingJson.getString("cancelType")));
            }
            if (JsonUtils.hasValue(bookingJson, "dropDate")) {
                booking.setDropDate(Long.valueOf(bookingJson.getLong("dropDate")));
            }
            if (JsonUtils.hasValue(bookingJson, "queryDate")) {
                booking.setQueryDate(bookingJson.getLong("queryDate"));
            }

            if (JsonUtils.hasValue(bookingJson, "driverImageUrl")) {
                booking.setDriverPic(bookingJson.getString("driverImageUrl"));
            }
            if (JsonUtils.hasValue(bookingJson, "driverRating")) {
                booking.setDriverRating(bookingJson.getDouble("driverRating"));
            }
            // Via cities keep server order and replace any earlier list.
            if (JsonUtils.hasValue(bookingJson, "viaCities")) {
                JSONArray jsonArray = bookingJson.getJSONArray("viaCities");
                if (jsonArray != null) {
                    List<String> listViaCities = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        listViaCities.add(jsonArray.getString(i));
                    }
                    booking.setViaCities(listViaCities);
                }
            }
            // A missing or zero productSubType falls back to INTRACITY; any other value goes
            // through ProductType.fromProductType.
            if (JsonUtils.hasValue(bookingJson, "productSubType") && bookingJson.getInt("productSubType") != 0) {
                booking.setProductType(ProductType.fromProductType(bookingJson.getInt("productSubType")));
            } else {
                booking.setProductType(ProductType.INTRACITY);
            }
            if (JsonUtils.hasValue(bookingJson, "providerNumber")) {
                booking.setProviderNumber(bookingJson.getString("providerNumber"));
            }
            if (JsonUtils.hasValue(bookingJson, "providerName")) {
                booking.setProviderName(bookingJson.getString("providerName"));
            }
            if (JsonUtils.hasValue(bookingJson, "providerAttributes")) {
                JSONObject json = JsonUtils.getJsonObject(bookingJson, "providerAttributes");
                if (JsonUtils.hasValue(json, "myfSearch")) {
                    booking.setMyfSearch(JsonUtils.getBoolean(json, "myfSearch"));
                }
                if (JsonUtils.hasValue(json, "rideTrackingSupported")) {
                    booking.setRideTrackingSupported(JsonUtils.getBoolean(json, "rideTrackingSupported"));
                }
                if (JsonUtils.hasValue(json, "cancellationReasonRequired")) {
                    booking.setCancellationReasonRequired(JsonUtils.getBoolean(json, "cancellationReasonRequired"));
                }
            }
            if (JsonUtils.hasValue(bookingJson, "editDestination")) {
                booking.setEditDestinationSupported(JsonUtils.getBoolean(bookingJson, "editDestination"));
            }
            if (JsonUtils.hasValue(bookingJson, "drop")) {
                JSONObject drop = JsonUtils.getJsonObject(bookingJson, "drop");
                if (JsonUtils.hasValue(drop, "eta")) {
                    booking.setDropEta(JsonUtils.getDouble(drop, "eta"));
                }
            }
            if (JsonUtils.hasValue(bookingJson, "cabType")) {
                booking.setCarType(JsonUtils.getString(bookingJson, "cabType"));
            }
            if (JsonUtils.hasValue(bookingJson, "cabDisplayName")) {
                booking.setCabDisplayName(JsonUtils.getString(bookingJson, "cabDisplayName"));
            }

            if (JsonUtils.hasValue(bookingJson, "carModel")) {
                booking.setCarModel(JsonUtils.getString(bookingJson, "carModel"));
            }
            if (JsonUtils.hasValue(bookingJson, "app")) {
                booking.setApp(JsonUtils.getBoolean(bookingJson, "app"));
            }

            // The embedded provider is parsed with country "IN", as online and with no filters, so
            // it must carry every key parseProvider requires (packageNames, products, online and
            // the like), or the whole booking comes back null.
            if(JsonUtils.hasValue(bookingJson,"provider")){
                JSONObject jsonProvider = bookingJson.getJSONObject("provider");
                CabResult result = new CabResult();
                CabProvider provider = parseProvider(jsonProvider,"IN",false,null);
                result.setCabProvider(provider);
                // The result's product type is taken from the provider's first product, and
                // applyProductRates runs only after that type is set.
                result.setProductType((provider.findFirstProduct(provider.getProductMap())).getProductType());
                result.applyProductRates();
                booking.setCabResult(result);
            }

            if (JsonUtils.hasValue(bookingJson, "tripDuration")) {
                booking.setTripDurationDays(JsonUtils.getInteger(bookingJson, "tripDuration"));
            }
            if (JsonUtils.hasValue(bookingJson, "couponApplied")) {
                booking.setCouponApplied(JsonUtils.getString(bookingJson, "couponApplied"));
            }
            // Placed after the provider block so these booking-level terms replace any taken from
            // the provider's products; with no cab result on the booking they are dropped.
            if (JsonUtils.hasValue(bookingJson, "termsAndConditions")) {
                if(booking.getCabResult()!=null && booking.getCabResult().getCabProvider()!=null) {
                    booking.getCabResult().getCabProvider().setTermsAndConditions(JsonUtils.getString(bookingJson, "termsAndConditions"));
                }
            }

            if (JsonUtils.hasValue(bookingJson, "wait")) {
                booking.setWait(JsonUtils.getBoolean(bookingJson, "wait"));
            }
            if (JsonUtils.hasValue(bookingJson, "carTypeId")) {
                booking.setCarTypeId(JsonUtils.getString(bookingJson, "carTypeId"));
            }

            if (JsonUtils.hasValue(bookingJson, "driverLocation")) {
                JSONObject locationJson = JsonUtils.getJsonObject(bookingJson, "driverLocation");
                // Latitude and longitude stay null when their keys are absent, and the location
                // object is still created.
                Double latitude = null;
                Double longitude = null;
                if (JsonUtils.hasValue(locationJson, "latitude")) {
                    latitude = JsonUtils.getDouble(locationJson, "latitude");
                }
                if (JsonUtils.hasValue(locationJson, "longitude")) {
                    longitude = JsonUtils.getDouble(locationJson, "longitude");
                }
                booking.setDriverLocation(new Booking.Location(latitude,longitude));
            }

            if (JsonUtils.hasValue(bookingJson, "eta")) {
                booking.setEta(JsonUtils.getDouble(bookingJson, "eta"));
            }

            if (JsonUtils.hasValue(bookingJson, "distance")) {
                JSONObject dist = JsonUtils.getJsonObject(bookingJson, "distance");
                // Distance falls back to the unit "KM" and duration to "mins" when their JSON
                // lacks a unit.
                booking.setDistance(parseQuantity(dist, "KM"));
            }
            if (JsonUtils.hasValue(bookingJson, "duration")) {
                JSONObject dur = JsonUtils.getJsonObject(bookingJson, "duration");
                booking.setDuration(parseQuantity(dur, "mins"));
            }

            if (JsonUtils.hasValue(bookingJson, "surcharge")) {
                JSONObject surcharge = JsonUtils.getJsonObject(bookingJson, "surcharge");

                Surcharge s = new Surcharge();
                if (JsonUtils.hasValue(surcharge, "name")) {
                    s.setName(JsonUtils.getString(surcharge, "name"));
                }
                if (JsonUtils.hasValue(surcharge, "type")) {
                    // The type is matched ignoring case; any value other than multiplier or fixed
                    // leaves the surcharge type unset.
                    if (JsonUtils.getString(surcharge, "type").equalsIgnoreCase("multiplier")) {
                        s.setSurchargeType(Surcharge.SURCHARGETYPE.MULITPLIER);
                    } else if (JsonUtils.getString(surcharge, "type").equalsIgnoreCase("fixed")) {
                        s.setSurchargeType(Surcharge.SURCHARGETYPE.FIXED);
                    }
                }
                if (JsonUtils.hasValue(surcharge, "description")) {
                    s.setDescription(JsonUtils.getString(surcharge, "description"));
                }
                if (JsonUtils.hasValue(surcharge, "value")) {
                    s.setValue(JsonUtils.getDouble(surcharge, "value"));
                }
                booking.setSurcharge(s);
            }
            if (JsonUtils.hasValue(bookingJson, "surgeConfirmId")) {
                booking.setSurgeConfirmId(bookingJson.getString("surgeConfirmId"));
            }
            if (JsonUtils.hasValue(bookingJson, "surgeConfirmUrl")) {
                booking.setSurgeConfirmUrl(bookingJson.getString("surgeConfirmUrl"));
            }
            if (JsonUtils.hasValue(bookingJson, "displayText")) {
                booking.setDisplayText(bookingJson.getString("displayText"));
            }
            if (JsonUtils.hasValue(bookingJson, "driverCancelled")) {
                booking.setDriverCancelled(JsonUtils.getBoolean(bookingJson, "driverCancelled"));
            }

            // Each rider needs both name and me; a missing one throws and the whole booking is
            // lost.
            if (JsonUtils.hasValue(bookingJson,"riders")) {
                JSONArray ridersJson = bookingJson.getJSONArray("riders");
                if (ridersJson != null && ridersJson.length() > 0) {
                    List<Rider> ridersList = new ArrayList<>();
                    for (int i = 0; i < ridersJson.length(); i++) {
                        Rider rider = new Rider();

                        JSONObject obj = ridersJson.getJSONObject(i);

                        rider.setName(obj.getString("name"));
                        rider.setMe(obj.getBoolean("me"));

                        ridersList.add(rider);
                    }
                    booking.setRiders(ridersList);
                }
            }

            // Each waypoint needs latitude, longitude and type; only riderId is optional, and type
            // is mapped through WayPoint.Type.fromValue.
            if (JsonUtils.hasValue(bookingJson,"wayPoints")) {
                JSONArray wayPointsJson = bookingJson.getJSONArray("wayPoints");
                if (wayPointsJson != null && wayPointsJson.length() > 0) {
                    List<WayPoint> wayPointsList = new ArrayList<>();
                    for (int i = 0; i < wayPointsJson.length(); i++) {
                        WayPoint point = new WayPoint();

                        JSONObject obj = wayPointsJson.getJSONObject(i);

                        point.setLatitude(obj.getDouble("latitude"));
                        point.setLongitude(obj.getDouble("longitude"));

                        if(JsonUtils.hasValue(obj,"riderId")){
                            point.setRiderId(obj.getString("riderId"));
                        }

                        point.setType(WayPoint.Type.fromValue(obj.getString("type")));

                        wayPointsList.add(point);
                    }

                    booking.setWayPoints(wayPointsList);
                }
            }

            if(JsonUtils.hasValue(bookingJson,"disclaimer")){
                booking.setDisclaimer(bookingJson.getString("disclaimer"));
            }

            // Fares are parsed last, and their JSONException propagates into the catch below.
            parseBookingFares(bookingJson, booking);

            // The active flag is derived after the status is set; for a reused booking whose JSON
            // has no status, the earlier status decides.
            booking.setActiveBooking(!booking.isTerminalStatus());
            parsedBooking = booking;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return parsedBooking;
    }

    /**
     * Reads the grand total, provider balance, trip info and fare breakup; each is optional, and
     * values already on the booking survive when their key is absent.
     */
    private void parseBookingFares(JSONObject bookingJson, Booking booking) throws JSONException {
        if (JsonUtils.hasValue(bookingJson, "grandTotal")) {
            booking.setGrandTotal(JsonUtils.getDouble(bookingJson, "grandTotal"));
        }
        if (JsonUtils.hasValue(bookingJson, "providerBalance")) {
            booking.setProviderBalance(JsonUtils.getDouble(bookingJson, "providerBalance"));
        }
        if (JsonUtils.hasValue(bookingJson, "tripInfo")) {
            booking.setTripInfo(parseTripInfo(JsonUtils.getJsonObject(bookingJson, "tripInfo")));
        }

        if (JsonUtils.hasValue(bookingJson, "fareBreakup")) {
            JSONArray fareBreakupJson = JsonUtils.getJsonArray(bookingJson, "fareBreakup");
            // A fresh list replaces any earlier breakup, keeping segment order; a non-object entry
            // throws.
            List<Booking.FareBreakupSegment> fareBreakupSegments = new ArrayList<>();
            for (int i = 0; i < fareBreakupJson.length(); i++) {
                fareBreakupSegments.add(parseFareSegment(fareBreakupJson.getJSONObject(i)));
            }
            booking.setFareBreakup(fareBreakupSegments);
        }
    }

    /**
     * Always returns a TripInfo, even when every key is absent, since each field is optional.
     */
    private Booking.TripInfo parseTripInfo(JSONObject tripInfoJson) {
        Booking.TripInfo tripInfo = new Booking.TripInfo();
        if (JsonUtils.hasValue(tripInfoJson, "amount")) {
            tripInfo.setAmount(JsonUtils.getDouble(tripInfoJson, "amount"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "discount")) {
            tripInfo.setDiscount(JsonUtils.getDouble(tripInfoJson, "discount"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "payable_amount")) {
            tripInfo.setPayableAmount(JsonUtils.getDouble(tripInfoJson, "payable_amount"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "advance")) {
            tripInfo.setAdvance(JsonUtils.getDouble(tripInfoJson, "advance"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "distance")) {
            JSONObject dist = JsonUtils.getJsonObject(tripInfoJson, "distance");
            // Trip distance defaults to the unit "KM" and wait time to "mins" when their JSON
            // lacks a unit.
            tripInfo.setDistance(parseQuantity(dist, "KM"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "wait_time")) {
            JSONObject waitTime = JsonUtils.getJsonObject(tripInfoJson, "wait_time");
            tripInfo.setWaitTime(parseQuantity(waitTime, "mins"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "ride_duration")) {
            // ride_duration is stored as a plain long, without any unit conversion.
            tripInfo.setRideTime(JsonUtils.getLong(tripInfoJson, "ride_duration"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "display_amount")) {
            tripInfo.setDisplayAmount(JsonUtils.getString(tripInfoJson, "display_amount"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "message")) {
            tripInfo.setTripInfoDescription(JsonUtils.getString(tripInfoJson, "message"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "billing_enabled")) {
            tripInfo.setBillingEnabled(JsonUtils.getBoolean(tripInfoJson, "billing_enabled"));
        }
        if (JsonUtils.hasValue(tripInfoJson, "convenience_charge")) {
            tripInfo.setConvienceCharge(JsonUtils.getDouble(tripInfoJson, "convenience_charge"));
        }
        return tripInfo;
    }

    /**
     * The value stays null when absent and the unit falls back to defaultUnit, so {"value": 12.5}
     * with "KM" gives 12.5 KM and {} gives a null value in KM.
     */
    private Booking.Quantity parseQuantity(JSONObject quantityJson, String defaultUnit) {
        Double value = null;
        String unit = null;
        if (JsonUtils.hasValue(quantityJson, "value")) {
            value = JsonUtils.getDouble(quantityJson, "value");
        }
        if (JsonUtils.hasValue(quantityJson, "unit")) {
            unit = JsonUtils.getString(quantityJson, "unit");
        } else {
            unit = defaultUnit;
        }
        return new Booking.Quantity(value, unit);
    }

    /**
     * Either part may be null when its key is missing; the segment is still created.
     */
    private Booking.FareBreakupSegment parseFareSegment(JSONObject segmentJson) {
        String displayText = null;
        Double value = null;
        if (JsonUtils.hasValue(segmentJson, "display_text")) {
            displayText = JsonUtils.getString(segmentJson, "display_text");
        }
        if (JsonUtils.hasValue(segmentJson, "value")) {
            value = JsonUtils.getDouble(segmentJson, "value");
        }
        return new Booking.FareBreakupSegment(displayText, value);
    }

    /**
     * Static, so it can be called without an instance; a null input returns null.
     */
    public static FareEstimate parseFareEstimate(JSONObject jsonObject) {
        if (jsonObject == null) {
            return null;
        }
        try {
            FareEstimate estimate = new FareEstimate();

            if (JsonUtils.hasValue(jsonObject, "product_id")) {
                estimate.setProductId(jsonObject.getString("product_id"));
            }
            // "INR" is only the default used for the currency symbol; the estimate's currency code
            // stays unset when the JSON has none.
            String currency = "INR";
            if (JsonUtils.hasValue(jsonObject, "currency")) {
                estimate.setCurrencyCode(jsonObject.getString("currency"));
                currency = jsonObject.getString("currency");
            }
            // The estimate text is the currency symbol followed by minMaxRange, e.g. the symbol
            // plus "120-150"; a displayFare, when present, replaces it entirely.
            if (JsonUtils.hasValue(jsonObject, "minMaxRange")) {
                estimate.setEstimate(CurrencyConverter.getInstance().getCurrencySymbol(currency) + jsonObject.getString("minMaxRange"));
            }
            if (JsonUtils.hasValue(jsonObject, "displayFare")) {
                estimate.setEstimate(jsonObject.getString("displayFare"));
            }
            if (JsonUtils.hasValue(jsonObject, "displayName")) {
                estimate.setDisplayName(jsonObject.getString("displayName"));
            }
            if (JsonUtils.hasValue(jsonObject, "cabCategory")) {
                estimate.setCabCategory(jsonObject.getString("cabCategory"));
            }
            // amountMin and amountMax are read with getInt, so decimal amounts are truncated to
            // whole numbers.
            if (JsonUtils.hasValue(jsonObject, "amountMin")) {
                estimate.setLowEstimate(jsonObject.getInt("amountMin"));
            }
            if (JsonUtils.hasValue(jsonObject, "amountMax")) {
                estimate.setHighEstimate(jsonObject.getInt("amountMax"));
            }
            if (JsonUtils.hasValue(jsonObject, "timeInMinutes")) {
                estimate.setDuration(jsonObject.getInt("timeInMinutes"));
            }
            if (JsonUtils.hasValue(jsonObject, "tripDistance")) {
                estimate.setDistance(jsonObject.getDouble("tripDistance"));
            }
            if (JsonUtils.hasValue(jsonObject, "fareId")) {
                estimate.setFareId(jsonObject.getString("fareId"));
            }
            if (JsonUtils.hasValue(jsonObject, "expiresAt")) {
                estimate.setExpiresAt(jsonObject.getLong("expiresAt"));
            }
            if (JsonUtils.hasValue(jsonObject, "disclaimer")) {
                estimate.setDisclaimer(jsonObject.getString("disclaimer"));
            }
            if (JsonUtils.hasValue(jsonObject, "description")) {
                estimate.setFareDiscount(jsonObject.getString("description"));
            }
            if (JsonUtils.hasValue(jsonObject, "actualFare")) {
                estimate.setActualCost(jsonObject.getString("actualFare"));
            }
            // When the low estimate is still 0, a minMaxRange holding a single integer such as
            // "150" becomes the low estimate; "0" is skipped, while a range like "120-150" or a
            // missing key throws and is ignored here.
            try {
                if (estimate.getLowEstimate() == 0 && !jsonObject.getString("minMaxRange").equalsIgnoreCase("0")) {
                    estimate.setLowEstimate(Integer.parseInt(jsonObject.getString("minMaxRange")));
                }
            } catch (Exception exp) {
                // minMaxRange missing or not a single number
            }
            return estimate;
        } catch (JSONException exp) {
            // Any other JSON error is printed and null is returned, the same result as a null
            // input.
            exp.printStackTrace();
        }
        return null;
    }
}
