/*
 * Reads one round of a polling cab search and turns it into a CabPollingResult. loadPollingResult
 * fetches the poll URL for the token and key through CacheManager, and parsePollingResult walks
 * the providers listed as completed. For each one, parseCabResults maps the provider's "responses"
 * array into CabResult objects. Each result gets the provider looked up by id, a cab filter, a
 * pickup duration and any surcharges. The task form only stores the arguments and calls the static
 * loader with them, so callers can also poll synchronously without a task.
 */
package com.jalrono.cabslib.search.task;

import com.jalrono.lib.utils.GeoUtils;
import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.cabslib.common.helpers.CabUrls;
import com.jalrono.cabslib.search.filter.CabFilterHelper;
import com.jalrono.cabslib.search.models.CabFilter;
import com.jalrono.cabslib.search.models.CabPollingResult;
import com.jalrono.cabslib.search.models.CabProvider;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.ProductType;
import com.jalrono.cabslib.search.models.Surcharge;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollingResultTask extends AsyncTask {

	public static String TAG = PollingResultTask.class.getSimpleName();

	private String searchToken;
	private String searchKey;
	private Map<Long, CabProvider> providers;
	private CabSearchRequest request;
	private Context context;
	private List<CabFilter> filters;

	@Override
	protected CabPollingResult doInBackground(Object... params) {
		return fetchPollingResult(params);
	}

	protected CabPollingResult fetchPollingResult(Object... params) {
		// The execute arguments are ignored; everything comes from the constructor.
		return loadPollingResult(searchToken, searchKey, providers, request, context, filters);
	}

	public PollingResultTask(Map<Long, CabProvider> providers, String searchToken, String searchKey, CabSearchRequest request, Context context, List<CabFilter> filters) {
		this.providers = providers;
		this.searchToken = searchToken;
		this.searchKey = searchKey;
		this.request = request;
		this.context = context;
		this.filters = filters;
	}

	/**
	 * Returns null when the body is empty, the fetch throws IOException, or parsing yields
	 * nothing.
	 */
	public static CabPollingResult loadPollingResult(String searchToken, String searchKey, Map<Long, CabProvider> providers, CabSearchRequest request, Context context, List<CabFilter> filters) {
		CabPollingResult results = null;

		String url = CabUrls.getPollUrl(searchToken, searchKey);

		try {
			String response = CacheManager.getInstance().fetch(String.class, url, 1);
			
			if (StringUtils.isNotEmpty(response)) {
				results = parsePollingResult(response, providers, request, context, filters);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;
	}

	private static CabPollingResult parsePollingResult(String response, 
			Map<Long, CabProvider> providers, CabSearchRequest request, 
			Context context, List<CabFilter> filters) {
		// A JSONException anywhere, including inside parseCabResults, discards every provider
		// parsed so far and returns null.
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("data")) {
				JSONObject dataOjb = jsonObject.getJSONObject("data");
				CabPollingResult pollingResults = new CabPollingResult();

				// getJSONArray throws when "completedProviders" is missing, which ends in null. An
				// empty array also falls through to the null at the end.
				JSONArray completedProviders = dataOjb.getJSONArray("completedProviders");

				if (completedProviders != null && completedProviders.length() > 0) {
					List<Long> completedProviderIds = new ArrayList<Long>();
					for (int i = 0; i < completedProviders.length(); i++) {
						// Provider ids arrive as strings and are parsed to longs so they match the
						// keys of the providers map.
						completedProviderIds.add(Long.parseLong(completedProviders.getString(i)));
					}
					
					pollingResults.setCompletedProviders(completedProviderIds);
					
					JSONObject providerResults  = dataOjb.getJSONObject("providerToResults");

					for (int i = 0; i < completedProviderIds.size(); i++) {
						// A completed provider with no entry in "providerToResults" is skipped.
						// The cab result list is created only once some provider has an entry.
						if (providerResults.has(String.valueOf(completedProviderIds.get(i)))) {
							JSONObject currentProviderResult = providerResults.getJSONObject(String.valueOf(completedProviderIds.get(i)));
							
							// The product subtype is read per provider and stamped on each of that
							// provider's results.
							ProductType productType = ProductType.fromProductType(currentProviderResult.getInt("productSubType"));
							
							JSONArray jsonCabResults = currentProviderResult.getJSONArray("responses");

							if (pollingResults.getCabResults() == null) {
								pollingResults.setCabResults(new ArrayList<CabResult>());
							}

							pollingResults.getCabResults().addAll(parseCabResults(jsonCabResults, completedProviderIds.get(i), providers, request, context, productType, filters));
						}
					}
					return pollingResults;
				}
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}

		return null;
	}

	/**
	 * Returns an empty immutable list when "responses" is empty. Most fields are copied only when
	 * their key is present, so absent keys leave the CabResult defaults in place.
	 */
	private static List<CabResult> parseCabResults(JSONArray jsonCabResults, long provierId, Map<Long, CabProvider> providers, CabSearchRequest request, Context context, ProductType productType, List<CabFilter> filters) throws JSONException {
		List<CabResult> results;

		if (jsonCabResults != null && jsonCabResults.length() > 0) {
			int cabCount = jsonCabResults.length();
			CabResult cabResult;
			// The same provider object, possibly null if the id is not in the map, is shared by
			// all of this provider's results.
			CabProvider provider = providers.get(provierId);

			results = new ArrayList<CabResult>(cabCount);
			
			for (int i = 0; i < cabCount; i++) {
				JSONObject jsonResult = jsonCabResults.getJSONObject(i);
				cabResult = new CabResult();

				cabResult.setCabProvider(provider);

				if (jsonResult.has("cabId")) {
					cabResult.setCabId(jsonResult.getString("cabId"));
				}

				if (jsonResult.has("cabNumber")) {
					cabResult.setCabNumber(jsonResult.getString("cabNumber"));
				}

				if (jsonResult.has("cabAddress")) {
					cabResult.setCabAddress(jsonResult.getString(("cabAddress")));
				}
				
				if (jsonResult.has("cabOperator")) {
					cabResult.setCabOperator(jsonResult.getString("cabOperator"));
				}

				if (jsonResult.has("cabType")) {
					cabResult.setDisplayName(jsonResult.getString("cabType"));
				}

				if (JsonUtils.hasValue(jsonResult, "cabCategory")) {
					cabResult.setCabCategory(jsonResult.getString("cabCategory"));
					// The category string picks a matching filter from the caller's list.
					cabResult.setCabFilter(CabFilterHelper.findFilter(jsonResult.getString("cabCategory"), filters));
				}
				
				// When there is no category, or the lookup gave null, the result falls back to a
				// sedan filter, so every result ends up with a filter.
				if(cabResult.getCabFilter() == null) {
					cabResult.setCabFilter(CabFilterHelper.createSedanFilter());
				}

				if (jsonResult.has("latitude")) {
					cabResult.setLatitude(jsonResult.getDouble("latitude"));
				}

				if (jsonResult.has("longitude")) {
					cabResult.setLongitude(jsonResult.getDouble("longitude"));
				}

				if (jsonResult.has("baseFare")) {
					cabResult.setBaseFare(jsonResult.getDouble("baseFare"));
				}

				if (jsonResult.has("minBaseFare")) {
					cabResult.setMinBaseFare(jsonResult.getDouble("minBaseFare"));
				}
				
				if (jsonResult.has("maxBaseFare")) {
					cabResult.setMaxBaseFare(jsonResult.getDouble("maxBaseFare"));
				}

				if (jsonResult.has("nightBaseFare")) {
					cabResult.setNightBaseFare(jsonResult.getDouble("nightBaseFare"));
				}

				if (jsonResult.has("minimumFare")) {
					cabResult.setMinimumFare(jsonResult.getDouble("minimumFare"));
				}
				if (jsonResult.has("includedDistance")) {
					cabResult.setIncludedDistance(jsonResult.getDouble("includedDistance"));
				}

				if (jsonResult.has("nightMinimumFare")) {
					cabResult.setNightMinimumFare(jsonResult.getDouble("nightMinimumFare"));
				}

				if(jsonResult.has("minimumDistance")) {
					cabResult.setMinimumKM(jsonResult.getDouble("minimumDistance"));
				}

				if (jsonResult.has("nightFrom")) {
					cabResult.setNightFrom(jsonResult.getString("nightFrom"));
				}

				if (jsonResult.has("nightTo")) {
					cabResult.setNightTo(jsonResult.getString("nightTo"));
				}

				if (jsonResult.has("cancellationCharge")) {
					cabResult.setCancellationCharge(jsonResult.getDouble("cancellationCharge"));
				}

				if(jsonResult.has("estimatedFare")) {
					cabResult.setEstimatedFare(jsonResult.getDouble("estimatedFare"));
				}
				
				if (jsonResult.has("minEstimatedFare")) {
					cabResult.setMinEstimatedFare(jsonResult.getDouble("minEstimatedFare"));
				}

				if (jsonResult.has("maxEstimatedFare")) {
					cabResult.setMaxEstimatedFare(jsonResult.getDouble("maxEstimatedFare"));
				}

				if(jsonResult.has("driverCharge")) {
					cabResult.setDriverCharge(jsonResult.getDouble("driverCharge"));
				}

				if(jsonResult.has("distanceFromDriver")) {
					double distanceInKMS = jsonResult.getDouble("distanceFromDriver");
					cabResult.setDistanceFromDriver(distanceInKMS);
					// Estimate the pickup time at two minutes per kilometre
					double durationInMinutes = Math.ceil(distanceInKMS * 2);
					cabResult.setDuration((int) durationInMinutes);
				}

				// A positive "timeInMinutes" from the server overrides the estimate above; zero or
				// a negative value keeps it.
				if (jsonResult.has("timeInMinutes")) {
					int duration = jsonResult.getInt("timeInMinutes");
					if(duration > 0) {
						cabResult.setDuration(duration);
					}
				}

				// The duration is still 0 only when neither key gave one. If the cab and the
				// request both have non-zero coordinates and a context exists, the distance is
				// computed locally and the same two-minutes-per-kilometre rule applies.
				if(cabResult.getDuration() == 0 && cabResult.getLatitude() != 0 && cabResult.getLongitude() != 0) {
					if(request != null && request.getLatitude() != 0 && request.getLongitude() != 0 && context != null) {
						double distanceInKMS = GeoUtils
								.getInstance(context)
								.getDistance(request.getLatitude(),
										request.getLongitude(),
										cabResult.getLatitude(),
										cabResult.getLongitude());
						cabResult.setDistanceFromDriver(distanceInKMS);
						cabResult.setDuration((int) (Math.ceil(distanceInKMS * 2)));
					}
				}

				if(jsonResult.has("redirectUrl")) {
					cabResult.setRedirectUrl(jsonResult.getString("redirectUrl"));
				}

				if(jsonResult.has("carModel")) {
					cabResult.setCarModel(jsonResult.getString("carModel"));
				}
				
				if(jsonResult.has("noOfSeats")) {
					cabResult.setNoOfSeats(jsonResult.getInt("noOfSeats"));
				}
				
				if (jsonResult.has("otherTaxes")) {
					cabResult.setOtherTaxes(jsonResult.getDouble("otherTaxes"));
				}

				if(jsonResult.has("acType")) {
					cabResult.setAcType(jsonResult.getInt("acType"));
				}
				
				if(jsonResult.has("currency")) {
					cabResult.setCurrency(jsonResult.getString("currency"));
				}
				
				if (jsonResult.has("advance")) {
					cabResult.setAdvance((jsonResult.getDouble("advance")));
				}
				
				if (jsonResult.has("advanceAmount")) {
					cabResult.setAdvanceAmount(jsonResult.getDouble("advanceAmount"));
				}
				if (jsonResult.has("nightCharges")) {
					cabResult.setNightCharges(jsonResult.getDouble("nightCharges"));
				}
				if (jsonResult.has("tripDistance")) {
					cabResult.setRoundTripDistance(jsonResult.getDouble("tripDistance"));
				}
				if(jsonResult.has("typeId")) {
					cabResult.setTypeId(jsonResult.getString("typeId"));
				}

				if (JsonUtils.hasValue(jsonResult, "rideCostPerMinute")) {
					cabResult.setPerMinuteRate(jsonResult.getDouble("rideCostPerMinute"));
				}
				
				if(jsonResult.has("logo")) {
					cabResult.setLogo(jsonResult.getString("logo"));
				}
				cabResult.setProductType(productType);
				// Rates are loaded from the provider only for intracity requests. This runs after
				// the product type and the fare fields are set.
				if(ProductType.INTRACITY == request.getProductType()) {
					cabResult.loadRatesFromProvider();
				}

				// Surcharges are parsed in their own try block, so a bad surcharge entry loses
				// only the surcharges and the rest of the cab result is kept.
				try{
					List<Surcharge> surcharges = new ArrayList<Surcharge>();
					if (jsonResult.has("surcharges")) {
						JSONArray surChargesArr = jsonResult.getJSONArray("surcharges");
						if(surChargesArr != null){
							int surCountNum= surChargesArr.length();
							for (int j = 0; j < surCountNum; j++) {
								JSONObject singleSurObj = surChargesArr.getJSONObject(j);
								Surcharge surcharge = new Surcharge();
	
								if (singleSurObj.has("name")) {
									surcharge.setName(singleSurObj.getString("name"));
								}
	
								if (singleSurObj.has("type")) {
									// Type matching ignores case. Any type other than "multiplier"
									// or "fixed" leaves the surcharge type unset.
									if (singleSurObj.getString("type").equalsIgnoreCase("multiplier")) {
										surcharge.setSurchargeType(Surcharge.SURCHARGETYPE.MULITPLIER);
									} else if (singleSurObj.getString("type").equalsIgnoreCase("fixed")) {
										surcharge.setSurchargeType(Surcharge.SURCHARGETYPE.FIXED);
									}
								}
	
								if (singleSurObj.has("description")) {
									surcharge.setDescription(singleSurObj.getString("description"));
								}
								if (singleSurObj.has("value")) {
									surcharge.setValue(singleSurObj.getDouble("value"));
								}
								surcharges.add(surcharge);
							}
						}
					}
					cabResult.setSurcharges(surcharges);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(JsonUtils.hasValue(jsonResult, "destinationRequired")) {
					cabResult.setDestinationRequired(jsonResult.getBoolean("destinationRequired"));
				}

				if(JsonUtils.hasValue(jsonResult, "shared")) {
					cabResult.setShared(jsonResult.getBoolean("shared"));
				}
				
				if(JsonUtils.hasValue(jsonResult, "description")) {
					cabResult.setDescription(jsonResult.getString("description"));
				}
				
				if(JsonUtils.hasValue(jsonResult, "editDestination")) {
					// JsonUtils.getBoolean returns a boxed Boolean, which is unboxed here.
					cabResult.setEditDestinationSupported(JsonUtils.getBoolean(jsonResult, "editDestination").booleanValue());
				}
				results.add(cabResult);
			}
		} else {
			results = Collections.emptyList();
		}

		return results;
	}

}
