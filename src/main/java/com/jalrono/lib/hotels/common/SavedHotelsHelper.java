/*
 * Loads the user's saved trips from the server through the cache manager and turns them into a
 * SavedHotels result. getSavedHotels walks the top-level "data" array and hands each city entry to
 * parseHotel. parseHotel builds one SavedHotelByCity holding its accepted hotels, or returns null
 * so that city is skipped. The xid of every kept hotel is also collected into a flat list beside
 * the per-city list.
 */
package com.jalrono.lib.hotels.common;

import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.SavedHotelByCity;
import com.jalrono.lib.hotels.common.entity.SavedHotels;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedHotelsHelper {
	/**
	 * Comma-separated field list passed as the last argument of UrlBuilder.getUserTripsUrl; it
	 * includes every key parseHotel reads, such as label, lonlat, piu and the poi sub-fields.
	 */
	private static final String KEY_ALL_SAVED_HOTEL = "lonlat,poi._id,poi.cid,label,poi.ur,poi.urc,poi.ad,poi.ki,poi.r,poi.ns,poi.c,poi.la,poi.ln,poi.xid,poi.pr,poi.seou,piu,poi.attr_map";
	
	public static final String TAG = SavedHotelsHelper.class.getSimpleName();

	/**
	 * Get a list of saved hotels from server
	 * 
	 * @return a list of saved hotels, or null if the server returned nothing
	 * @throws Exception if the response has no data or could not be parsed
	 * 
	 * */
	public static SavedHotels getSavedHotels() throws Exception {
		
		try{
			
			String url = UrlBuilder.getUserTripsUrl(null, null, KEY_ALL_SAVED_HOTEL);
			// The response comes through the shared CacheManager for this URL; a null result is
			// returned to the caller as null rather than raised as an exception.
			JSONObject data = CacheManager.getInstance().get(JSONObject.class, url);
			if(data == null){
				return null;
			}
			
			// Without a "data" key the try block ends without returning, so control falls through
			// to the generic exception at the end.
			if(JsonUtils.has(data, "data")){
				JSONArray savedHotelArray = new JSONArray(JsonUtils.getString(data, "data"));
				List<SavedHotelByCity> tempSavedHotelByCityList = new ArrayList<SavedHotelByCity>();
				List<Integer> tempHotelXidList = new ArrayList<Integer>();
				SavedHotels savedHotels = new SavedHotels();

				for(int ii=0;ii<savedHotelArray.length();ii++){
					SavedHotelByCity tempSavedHotelByCity = parseHotel(savedHotelArray.getJSONObject(ii));

					if(tempSavedHotelByCity != null){
						tempSavedHotelByCityList.add(tempSavedHotelByCity);
						
						// Xids are appended city by city in hotel order, so the flat list follows
						// the nested lists; two kept cities with 2 and 3 hotels give five xids.
						for (Hotel hotel : tempSavedHotelByCity.getHotelList()) {
							tempHotelXidList.add(hotel.getXId());
						}
					}
				}
				
				savedHotels.setSavedHotelByCityList(tempSavedHotelByCityList);
				savedHotels.setHotelXidList(tempHotelXidList);

				return savedHotels;
			}
		}catch(IOException e){
			e.printStackTrace();
		}catch(JSONException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		throw new Exception("Something went wrong");
	}
	
	/**
	 * Helper method to parse the savedHotel object
	 * 
	 * @param jsonObject saved trip of a city
	 * @return the city with its saved hotels, or null if it has no hotels
	 */
	private static SavedHotelByCity parseHotel(JSONObject jsonObject){
		JSONObject data = jsonObject;

		SavedHotelByCity savedHotelByCity = new SavedHotelByCity();
		try {
	    	savedHotelByCity.setCityName(JsonUtils.getString(data, "label"));

	    	if(JsonUtils.has(data, "lonlat")){
	    		// lonlat is read as an array with longitude at index 0 and latitude at index 1.
	    		savedHotelByCity.setCityLongitude(JsonUtils.getJSONArray(data, "lonlat").getDouble(0));
	    		savedHotelByCity.setCityLatitude(JsonUtils.getJSONArray(data, "lonlat").getDouble(1));
	    	}

	    	JSONArray poiArray = new JSONArray(JsonUtils.getString(data, "poi"));

	    	List<Hotel> tempHotelList = new ArrayList<Hotel>();
	    	
	    	for(int ii=0;ii<poiArray.length();ii++){
	    		JSONObject poiHotel = poiArray.getJSONObject(ii);
	    		
	    		// A poi entry counts as a hotel when it has no "c" array or the first element of
	    		// that array equals "Accommodation" ignoring case; entries with any other first
	    		// category are skipped.
	    		if (!JsonUtils.has(poiHotel, "c") || JsonUtils.getJSONArray(poiHotel, "c").getString(0).equalsIgnoreCase("Accommodation")) {
	    			Hotel hotel = new Hotel();
	    			hotel.setSaved(true);

	    			// The city id comes from the first accepted hotel that carries a cid; cids on
	    			// later hotels are ignored.
	    			if(savedHotelByCity.getCityId() == null){
	    				if(JsonUtils.has(poiHotel, "cid")){
							savedHotelByCity.setCityId(JsonUtils.getString(poiHotel, "cid"));
	    				}
	    			}

	    			if(JsonUtils.has(poiHotel, "r")){
	    				hotel.setName(JsonUtils.getString(poiHotel, "r"));
	    			}
	    			
	    			if(JsonUtils.has(poiHotel, "la")){
	    				hotel.setLatitude(JsonUtils.getDouble(poiHotel, "la"));
	    			}

	    			if(JsonUtils.has(poiHotel, "ln")){
	    				hotel.setLongitude(JsonUtils.getDouble(poiHotel, "ln"));
	    			}

	    			if(JsonUtils.has(poiHotel, "attr_map")){
	    				JSONObject attrMap = new JSONObject(JsonUtils.getString(poiHotel, "attr_map"));

	    				if(JsonUtils.has(attrMap, "star rating")){
	    					hotel.setStarRating(JsonUtils.getInt(attrMap, "star rating"));
	    				}
	    				
	    				if(JsonUtils.has(attrMap, "trustyou_score")){
	    					hotel.setTrustYouScore(JsonUtils.getInt(attrMap, "trustyou_score"));
	    				}
	    				
	    				if(JsonUtils.has(attrMap, "tyc")){
	    					hotel.setTrustYouColor(JsonUtils.getString(attrMap, "tyc"));
	    				}
	    			}

	    			if(JsonUtils.has(poiHotel, "pr")){
	    				JSONArray priceList = new JSONArray(JsonUtils.getString(poiHotel, "pr"));
	    				// Only the first price entry is used and its "pmn" value becomes the
	    				// minimum price; a missing "pmn" throws JSONException, which drops the
	    				// whole city.
	    				JSONObject priceObj = priceList.getJSONObject(0);

	    				hotel.setMinPrice(priceObj.getInt("pmn"));
	    			}

	    			if(JsonUtils.has(poiHotel, "_id")){
	    				// "_id" holds a nested object whose "$oid" string becomes the hotel's MId.
	    				JSONObject _idObj = new JSONObject(JsonUtils.getString(poiHotel, "_id"));

	    				hotel.setMId(_idObj.getString("$oid"));
	    			}

	    			if(JsonUtils.has(poiHotel, "xid")){
	    				hotel.setXId(JsonUtils.getInt(poiHotel, "xid"));
	    			}

	    			if(JsonUtils.has(poiHotel, "seou")){
	    				hotel.setUrl(JsonUtils.getString(poiHotel, "seou"));
	    			}

	    			tempHotelList.add(hotel);
	    		}
	    	}
	    	
	    	// A city with no accepted hotels returns null, so getSavedHotels leaves it out; "piu"
	    	// is read only for cities that are kept.
	    	if(tempHotelList.size() == 0){
	    		return null;
	    	}else{
	    		savedHotelByCity.setCityImageUrl(JsonUtils.getString(data, "piu"));
	    		savedHotelByCity.setHotelList(tempHotelList);
	    	}
		} catch (JSONException e) {
			// Any JSONException, even one raised by a single hotel, discards the whole city by
			// returning null.
			e.printStackTrace();
			return null;
		}
		
		return savedHotelByCity;
	}
}
