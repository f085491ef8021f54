/*
 * Runs one poll of a hotel search as an AsyncTask: it asks the server for prices from the given
 * single-hotel providers and groups the offers by hotel. doInBackground calls startPoll, which
 * builds the polling URL from the provider list, search token and first-hit flag, fetches JSON
 * through the shared CacheManager and passes any non-null reply to parsePollingResponse. Parsing
 * joins each offer with its SearchProvider from the id map and converts prices to the base
 * currency through the CurrencyConverter singleton. It may also add cashback for the cheapest
 * price. The result maps each hotel id to a sorted set of provider offers.
 */
package com.jalrono.lib.hotels.searchresults.framework.loader;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.lib.hotels.common.CashbackHelper;
import com.jalrono.lib.hotels.common.UrlBuilder;
import com.jalrono.lib.hotels.common.entity.HotelPollingPrice;
import com.jalrono.lib.hotels.common.entity.HotelPollingResult;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.entity.SearchProvider;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotelPollingTask extends AsyncTask<String, String, HotelPollingResult> {

    public static final String TAG = HotelPollingTask.class.getSimpleName();

    private String searchToken;

    private ArrayList<String> singleHotelProviders;

    /**
     * Passed only to the URL builder.
     */
    private boolean isPollingHitOne;

    private CurrencyConverter currencyUtils;

    /**
     * Keyed by provider id as a decimal string, because lookups use Integer.toString of the parsed
     * pid.
     */
    private Map<String, SearchProvider> providerIdToProvider;

    private HotelSearchRequest hotelSearchRequest;

    /**
     * May be null, in which case no offer gets a cashback amount.
     */
    private CashbackHelper cashback;

    public HotelPollingTask(Context context, String searchToken, ArrayList<String> singleHotelProviders, boolean isPollingHitOne, Map<String, SearchProvider> providerIdToProvider, HotelSearchRequest hotelSearchRequest, CashbackHelper cashback) {
        this.searchToken = searchToken;
        this.singleHotelProviders = singleHotelProviders;
        this.isPollingHitOne = isPollingHitOne;
        this.providerIdToProvider = providerIdToProvider;
        this.hotelSearchRequest = hotelSearchRequest;
        this.cashback = cashback;
        currencyUtils = CurrencyConverter.getInstance();
    }

    @Override
    protected HotelPollingResult doInBackground(String... params) {
        return startPoll();
    }

    private HotelPollingResult startPoll() {
        HotelPollingResult hotelPollingResult = null;
        // An empty provider list skips the request and returns null. A null reply, or any
        // exception that escapes parsing, also gives null.
        if (singleHotelProviders.size() > 0) {
            String url = UrlBuilder.getHotelPollingUrl(singleHotelProviders, searchToken, isPollingHitOne);
            try {
                JSONObject response = CacheManager.getInstance().doGet(JSONObject.class, url);
                if (response != null) {
                    hotelPollingResult = parsePollingResponse(response);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return hotelPollingResult;
    }

    /**
     * If a JSONException occurs, the provider list may already be set but the hotel map is not,
     * because the map is stored only after every provider has been parsed.
     */
    private HotelPollingResult parsePollingResponse(JSONObject jsonObject) {
        HotelPollingResult hotelPollingResult = new HotelPollingResult();
        Map<Integer, Set<Provider>> allProviders = new HashMap<Integer, Set<Provider>>();
        try {
            JSONArray providersStatus = JsonUtils.getJsonArray(jsonObject, "providers");
            ArrayList<String> providers = new ArrayList<String>();
            for (int i = 0; i < providersStatus.length(); i++) {
                // Each status entry must be a string. Any other type throws ClassCastException,
                // which escapes to startPoll and makes the poll result null.
                providers.add((String) providersStatus.get(i));
            }
            hotelPollingResult.setProviders(providers);
            // The results object is required. Without it getJSONObject throws JSONException,
            // leaving a result that holds only the provider list.
            JSONObject results = jsonObject.getJSONObject("results");
            for (String provider : providers) {
                // Providers listed in the status array but absent from results contribute no
                // offers.
                if (JsonUtils.hasValue(results, provider)) {
                    JSONArray providerDetails = JsonUtils.getJsonArray(results, provider);
                    if (providerDetails == null) {
                        continue;
                    }
                    for (int i = 0; i < providerDetails.length(); i++) {
                        Provider providerObject = new Provider();
                        JSONObject singleProvider = providerDetails.getJSONObject(i);
                        // Each of these fields is optional, and a missing one simply leaves its
                        // setter uncalled.
                        if (JsonUtils.hasValue(singleProvider, "pid")) {
                            providerObject.setProviderID(JsonUtils.getInteger(singleProvider, "pid"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "spid")) {
                            providerObject.setSubProviderId(JsonUtils.getString(singleProvider, "spid"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "key")) {
                            providerObject.setKey(JsonUtils.getString(singleProvider, "key"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "cur")) {
                            providerObject.setCurrency(JsonUtils.getString(singleProvider, "cur"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "breakfast")) {
                            providerObject.setBreakFastFree(JsonUtils.getBoolean(singleProvider, "breakfast"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "refundable")) {
                            providerObject.setRefundable(JsonUtils.getBoolean(singleProvider, "refundable"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "promotionDescription")) {
                            providerObject.setPromotionDescription(JsonUtils.getString(singleProvider, "promotionDescription"));
                        }
                        if (JsonUtils.hasValue(singleProvider, "promotionDiscount")) {
                            providerObject.setPromotionDiscount(JsonUtils.getInteger(singleProvider, "promotionDiscount"));
                        }
                        // Offers whose provider id has no SearchProvider in the map are dropped
                        // before their prices are read.
                        SearchProvider sProvider = providerIdToProvider.get(Integer.toString(providerObject.getProviderId()));
                        if (sProvider == null) {
                            continue;
                        }
                        providerObject.setPreference(sProvider.getPreference());
                        providerObject.setName(sProvider.getName());
                        // The redirection type is carried across enum types by its name.
                        providerObject.setRedirectionType(Provider.RedirectionType.parse(sProvider.getRedirectionType().getName()));
                        List<HotelPollingPrice> polingPrices = new ArrayList<HotelPollingPrice>();
                        // Starts at Integer.MAX_VALUE so any price below it becomes the minimum.
                        // An offer without prices keeps this value as its minimum price and gets
                        // no minimum price object.
                        int lowestPrice = Integer.MAX_VALUE;
                        if (JsonUtils.hasValue(singleProvider, "prices")) {
                            JSONArray priceDetails = singleProvider.getJSONArray("prices");
                            for (int j = 0; j < priceDetails.length(); j++) {
                                HotelPollingPrice pollingPrice = new HotelPollingPrice();
                                JSONObject priceJson = priceDetails.getJSONObject(j);
                                if (JsonUtils.hasValue(priceJson, "b")) {
                                    pollingPrice.setBasePrice(JsonUtils.getDouble(priceJson, "b"));
                                }
                                if (JsonUtils.hasValue(priceJson, "f")) {
                                    pollingPrice.setFee(JsonUtils.getDouble(priceJson, "f"));
                                }
                                if (JsonUtils.hasValue(priceJson, "t")) {
                                    pollingPrice.setTaxes(JsonUtils.getDouble(priceJson, "t"));
                                }
                                if (JsonUtils.hasValue(priceJson, "k")) {
                                    pollingPrice.setRedirectionKey(JsonUtils.getString(priceJson, "k"));
                                }
                                if (JsonUtils.hasValue(priceJson, "rt")) {
                                    pollingPrice.setRoomType(JsonUtils.getString(priceJson, "rt"));
                                }
                                double totalPriceTemp = (pollingPrice.getBasePrice() + pollingPrice.getTaxes() + pollingPrice.getFee());
                                // The sum is converted and the product is truncated. For example,
                                // 1999.99 at rate 0.5 gives 999.995, which becomes 999.
                                int totalPrice = (int) (totalPriceTemp * currencyUtils.getConversionRateToBase(providerObject.getCurrency()));
                                pollingPrice.setTotalPrice(totalPrice);
                                // The strict comparison keeps the first of equal prices as the
                                // minimum. For example, totals 120, 95, 95 make the second entry
                                // the minimum price object.
                                if (lowestPrice > totalPrice) {
                                    lowestPrice = totalPrice;
                                    providerObject.setMinimumHotelPrice(pollingPrice);
                                }
                                polingPrices.add(pollingPrice);
                            }

                        }
                        providerObject.setMinimumPrice(lowestPrice);
                        providerObject.setHotelPrices(polingPrices);
                        if (cashback != null) {
                            // Uses the minimum price set just above, so this call must come after
                            // setMinimumPrice.
                            providerObject.setCashbackAmount(cashback.getCashback(providerObject.getProviderId(), providerObject.getMinimumPrice(), hotelSearchRequest.getCheckInDate(), hotelSearchRequest.getCheckOutDate()));
                        }
                        // Offers are grouped by hid, and each provider's offer for a hotel joins
                        // that hotel's set.
                        int hotelId = JsonUtils.getInteger(singleProvider, "hid");
                        Set<Provider> prvdrs = allProviders.get(hotelId);
                        if (prvdrs == null) {
                            // A TreeSet orders offers by Provider's natural ordering and drops any
                            // offer that compares equal to one already present. So when two offers
                            // for the same hotel compare equal, only the first is kept.
                            prvdrs = new TreeSet<Provider>();
                        }
                        prvdrs.add(providerObject);
                        // Putting the set back matters only the first time, when the set was newly
                        // created. Later puts replace the set with itself.
                        allProviders.put(hotelId, prvdrs);
                    }
                }
            }
            hotelPollingResult.setHotelIdToProviders(allProviders);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hotelPollingResult;
    }

}
