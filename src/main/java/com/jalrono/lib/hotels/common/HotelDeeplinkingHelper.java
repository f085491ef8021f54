/*
 * Turns a hotels deeplink URI into a HotelSearchRequest. The key that
 * StringUtils.getSubstringAfter takes from the path after "-hid-" or "-lp-" selects a single
 * hotel, a city or a biased city search. Optional checkInDate and checkOutDate query parameters
 * then replace the request's dates when they are not earlier than DateFormatter's minimums.
 */
package com.jalrono.lib.hotels.common;

import android.net.Uri;
import androidx.fragment.app.FragmentActivity;

import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Set;

public class HotelDeeplinkingHelper {
	//-------------
	// CONSTANTS
	//-------------
	public static final String TAG = HotelDeeplinkingHelper.class.getSimpleName();

	public static final String TAG2 = HotelDeeplinkingHelper.class.getCanonicalName();

	/**
	 * @param uri path like '/hotels/ATATURK-INTER-a-div1-hid-514331'
	 * @return A single hotel search request
	 */
	public static HotelSearchRequest buildSingleHotelSearchRequest(FragmentActivity activity, Uri uri)
	{
		// "-hid-" marks a hotel key, while both city builders below use "-lp-".
		HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildSingleHotelSearchRequest(StringUtils.getSubstringAfter(uri.getPath(), "-hid-"));
		addSearchParams(uri, hotelSearchRequest);
		return hotelSearchRequest;
	}

	/**
	 * @param uri path like '/hotels/MANDARIN-a-div10-lp-226424'
	 * @return City search request
	 */
	public static HotelSearchRequest buildCitySearchRequest(FragmentActivity activity, Uri uri)
	{
		HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildCitySearchRequest(StringUtils.getSubstringAfter(uri.getPath(), "-lp-"), null);
		addSearchParams(uri, hotelSearchRequest);
		return hotelSearchRequest;
	}

	/**
	 * @param uri path like '/hotels/BEINODA-a-div6-lp-1036406'
	 * @return city search request with biased search
	 */
	public static HotelSearchRequest buildBiasedCitySearchRequest(FragmentActivity activity, Uri uri)
	{
		HotelSearchRequest hotelSearchRequest = HotelSearchRequest.buildBiasedCitySearchRequest(StringUtils.getSubstringAfter(uri.getPath(), "-lp-"), null);
		addSearchParams(uri, hotelSearchRequest);
		return hotelSearchRequest;
	}

	/**
	 * Changes the given request in place, and the callers ignore the return value.
	 */
	private static HotelSearchRequest addSearchParams(Uri uri, HotelSearchRequest hotelSearchRequest)
	{
		Set<String> queryParams = uri.getQueryParameterNames();

		// Append checkIn date
		if (queryParams.contains("checkInDate"))
		{
			try
			{
				String checkinDate = uri.getQueryParameter("checkInDate");
				// The pattern ddMMyyyy is a two-digit day, a two-digit month and a four-digit year
				// with no separators. Locale.ENGLISH keeps parsing independent of the device
				// locale. A new SimpleDateFormat per call means no formatter instance is shared.
				Date parsedCheckinDate = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).parse(checkinDate);
				// A date before DateFormatter's minimum check-in is dropped, and the request keeps
				// whatever check-in date it already had.
				if(parsedCheckinDate.getTime()>= DateFormatter.getMinCheckInDate().getTime()) {
					hotelSearchRequest.setCheckInDate(parsedCheckinDate);
				}
			}
			catch (ParseException e)
			{
				// An unparseable value such as "tomorrow" only prints the trace, and the check-out
				// parameter is still processed.
				e.printStackTrace();
			}
		}

		// Append checkOut date
		if (queryParams.contains("checkOutDate"))
		{
			try
			{
				String checkoutDate = uri.getQueryParameter("checkOutDate");
				Date parsedCheckoutDate = new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).parse(checkoutDate);
				// Checked independently of the check-in, against DateFormatter's minimum check-out
				// only.
				if(parsedCheckoutDate.getTime()>= DateFormatter.getMinCheckOutDate().getTime()) {
					hotelSearchRequest.setCheckOutDate(parsedCheckoutDate);
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
			}
		}
		
		return hotelSearchRequest;
	}

}
