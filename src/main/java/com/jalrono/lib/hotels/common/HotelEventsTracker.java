/*
 * Sends hotel analytics events. Each method builds a map of properties from the search request,
 * hotel, provider or booking and hands it to JalronoTracker for one or more channels, and some
 * events also send a separate Facebook standard event. Every method wraps its whole body in one
 * try, so any exception is logged to Crashlytics and swallowed, and the sends after the failing
 * step are skipped. The shared date properties go out twice, once as Date objects and once as
 * ddMMyyyy strings.
 */
package com.jalrono.lib.hotels.common;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.hotels.booking.entity.HotelBooking;
import com.jalrono.lib.hotels.booking.entity.HotelBookingRequest;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Provider;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.lib.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

public class HotelEventsTracker {

	private static String TAG = HotelEventsTracker.class.getSimpleName();

	/**
	 * Sends "Hotel Detail" with one map to CleverTap, Facebook, Branch, Fabric and, as
	 * hotel_detail, Keen OEM. It then sends a separate fb_mobile_content_view keyed by hotel id.
	 */
	public static void trackHotelDetail(Context context, HotelSearchRequest request, Hotel hotel) {
		// Clever Tap
		try {
			// Named for CleverTap, but the same map goes to every channel below.
			HashMap<String, Object> cleverTapProps = new HashMap<>();
			cleverTapProps.put("City Name", StringUtils.formatName(request.getCityName()));
			cleverTapProps.put("Country", StringUtils.formatName(request.getCountryName()));
			cleverTapProps.put("Checkin Date", request.getCheckInDate());
			cleverTapProps.put("Checkout Date", request.getCheckOutDate());
			// Formatted with the same ddMMyyyy pattern that deeplinks use for their checkInDate
			// and checkOutDate parameters.
			cleverTapProps.put("Checkin Date ddMMyyyy", DateFormatter.format(request.getCheckInDate(), "ddMMyyyy"));
			cleverTapProps.put("Checkout Date ddMMyyyy", DateFormatter.format(request.getCheckOutDate(), "ddMMyyyy"));
			cleverTapProps.put("Hotel ID", hotel.getId());
			cleverTapProps.put("Hotel Name", hotel.getName());
			JalronoTracker.getInstance().sendCleverTapEvent("Hotel Detail", cleverTapProps);
			JalronoTracker.getInstance().sendFacebookEvent(context, "Hotel Detail", cleverTapProps);
			JalronoTracker.getInstance().sendBranchEvent("Hotel Detail", cleverTapProps);
			JalronoTracker.getInstance().sendFabricEvent("Hotel Detail", cleverTapProps);
			JalronoTracker.getInstance().sendKeenOemEvent("hotel_detail", cleverTapProps);

			//Add event for Facebook b/w detail
			HashMap<String, Object> facebookProps = new HashMap<>();
			// Facebook's content view event takes its own minimal map rather than the full
			// property map.
			facebookProps.put("fb_content_type", "hotel");
			facebookProps.put("fb_content_id", hotel.getId());
			JalronoTracker.getInstance().sendFacebookEvent(context, "fb_mobile_content_view", facebookProps);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	public static void trackHotelRedirect(Context context, HotelSearchRequest request, Hotel hotel, Provider provider) {
		try {
			HashMap<String, Object> props = new HashMap<>();
			// Only the redirect event carries Type, Price from the chosen provider's minimum room
			// price, Provider and Total Providers.
			props.put("Type", "Android App");
			props.put("City Name", StringUtils.formatName(request.getCityName()));
			props.put("Country", StringUtils.formatName(request.getCountryName()));
			props.put("Checkin Date", request.getCheckInDate());
			props.put("Checkout Date", request.getCheckOutDate());
			props.put("Checkin Date ddMMyyyy", DateFormatter.format(request.getCheckInDate(), "ddMMyyyy"));
			props.put("Checkout Date ddMMyyyy", DateFormatter.format(request.getCheckOutDate(), "ddMMyyyy"));
			props.put("Hotel ID", hotel.getId());
			props.put("Hotel Name", hotel.getName());
			props.put("Price", provider.getMinRoomPrice().getPrice());
			props.put("Provider", provider.getName());
			props.put("Total Providers", hotel.getProviders().size());

			// Rank is the provider's 1-based place among IXIBOOK providers. If it is not one of
			// them, the rank is taken among the IXIBOOK providers followed by the WEB and APP
			// ones. A provider found in neither list gets no Rank. The int sum is computed before
			// the string join, so index 1 gives "2-" plus the name. With three IXIBOOK providers,
			// the second WEB or APP provider sits at index 4 and gets "5-".
			List<Provider> ixiBookProviders = HotelLibUtils.filterProviders(hotel.getProviders(), Provider.RedirectionType.IXIBOOK);

			if (ixiBookProviders.contains(provider)) {
				props.put("Rank", ixiBookProviders.indexOf(provider) + 1 + "-" + provider.getName());
			} else {
				// Appends to the IXIBOOK list itself, so in the combined ranking the IXIBOOK
				// providers come first.
				ixiBookProviders.addAll(HotelLibUtils.filterProviders(hotel.getProviders(), Provider.RedirectionType.WEB, Provider.RedirectionType.APP));
				if (ixiBookProviders.contains(provider)) {
					props.put("Rank", ixiBookProviders.indexOf(provider) + 1 + "-" + provider.getName());
				}
			}

			//Add event for Facebook checkout
			HashMap<String, Object> facebookProps = new HashMap<>();
			facebookProps.put("fb_content_type", "hotel");
			facebookProps.put("fb_content_id", hotel.getId());

			// The Facebook checkout event goes out before the named events, so a failure in one of
			// the later sends does not stop it.
			JalronoTracker.getInstance().sendFacebookEvent(context, "fb_mobile_initiated_checkout", facebookProps);
			JalronoTracker.getInstance().sendCleverTapEvent("Hotel Redirect", props);
			// Only the redirect and search events also go to the Kochava module.
			JalronoTracker.getInstance().getKochavaModule().sendEvent("Hotel Redirect", props);
			JalronoTracker.getInstance().sendFacebookEvent(context, "Hotel Redirect", props);
			JalronoTracker.getInstance().sendBranchEvent("Hotel Redirect", props);
			JalronoTracker.getInstance().sendFabricEvent("Hotel Redirect", props);
			JalronoTracker.getInstance().sendKeenOemEvent("hotel_redirect", props);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	public static void trackHotelCall(Context context, HotelSearchRequest request, Hotel hotel) {
		try {
			HashMap<String, Object> props = new HashMap<>();
			props.put("City Name", StringUtils.formatName(request.getCityName()));
			props.put("Country", StringUtils.formatName(request.getCountryName()));
			props.put("Checkin Date", request.getCheckInDate());
			props.put("Checkout Date", request.getCheckOutDate());
			props.put("Checkin Date ddMMyyyy", DateFormatter.format(request.getCheckInDate(), "ddMMyyyy"));
			props.put("Checkout Date ddMMyyyy", DateFormatter.format(request.getCheckOutDate(), "ddMMyyyy"));
			props.put("Hotel ID", hotel.getId());
			props.put("Hotel Name", hotel.getName());
			props.put("Price", hotel.getMinPrice());
			String phoneNumber = HotelLibUtils.getHotelContactNumber(hotel);
			// Phone Number is added only when HotelLibUtils returns a number.
			if (phoneNumber != null) props.put("Phone Number", phoneNumber);

			JalronoTracker.getInstance().sendCleverTapEvent("Call Hotel", props);
			JalronoTracker.getInstance().sendFacebookEvent(context, "Call Hotel", props);
			JalronoTracker.getInstance().sendBranchEvent("Call Hotel", props);
			JalronoTracker.getInstance().sendFabricEvent("Call Hotel", props);
			JalronoTracker.getInstance().sendKeenOemEvent("call_hotel", props);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	public static void trackHotelSearch(Context context, HotelSearchRequest request) {
		try {
			HashMap<String, Object> props = new HashMap<>();
			props.put("City Name", StringUtils.formatName(request.getCityName()));
			props.put("Country", StringUtils.formatName(request.getCountryName()));
			props.put("Checkin Date", request.getCheckInDate());
			props.put("Checkout Date", request.getCheckOutDate());
			props.put("Checkin Date ddMMyyyy", DateFormatter.format(request.getCheckInDate(), "ddMMyyyy"));
			props.put("Checkout Date ddMMyyyy", DateFormatter.format(request.getCheckOutDate(), "ddMMyyyy"));
			// Rooms counts room entries, while Guests adds adults and children over all rooms. For
			// example, rooms of 2 adults and of 1 adult plus 1 child give Rooms 2 and Guests 4.
			props.put("Rooms", request.getRoomList().size());
			props.put("Guests", RoomListUtils.getTotalAdultCount(request.getRoomList()) + RoomListUtils.getTotalChildCount(request.getRoomList()));
			props.put("City ID", request.getCityMId());

			JalronoTracker.getInstance().sendCleverTapEvent("Hotel Search", props);
			JalronoTracker.getInstance().getKochavaModule().sendEvent("Hotel Search", props);
			JalronoTracker.getInstance().sendFacebookEvent(context, "Hotel Search", props);
			JalronoTracker.getInstance().sendBranchEvent("Hotel Search", props);
			JalronoTracker.getInstance().sendFabricEvent("Hotel Search", props);
			JalronoTracker.getInstance().sendKeenOemEvent("hotel_search", props);

			// Track Facebook events
			HashMap<String, Object> fbParam = new HashMap<>();
			fbParam.put("fb_content_type", "hotel");

			// fb_mobile_search goes out only for the three dated modes, and any other mode sends
			// no Facebook search event. The content id is the city id for both city modes and the
			// hotel id for a single hotel.
			if(request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED || request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED ||
					request.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
				if (request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED || request.getSearchMode() == HotelSearchRequest.SearchMode.CITY_DATED_BIASED) {
					fbParam.put("fb_content_id", request.getCityMId());
				} else {
					if (request.getSearchMode() == HotelSearchRequest.SearchMode.SINGLE_HOTEL_DATED) {
						fbParam.put("fb_content_id", request.getHotelMId());
					}
				}
				// City and country go in unformatted here, unlike the formatName values in props.
				fbParam.put("fb_city", request.getCityName());
				fbParam.put("fb_region", "N/A");
				fbParam.put("fb_country", request.getCountryName());
				JalronoTracker.getInstance().sendFacebookEvent(context, "fb_mobile_search", fbParam);
			}
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}


	public static void trackHotelBook(Context context, HotelSearchRequest request, HotelBookingRequest bookingRequest, Hotel hotel, Provider provider) {
		try {
			HashMap<String, Object> props = new HashMap<>();
			props.put("City Name", StringUtils.formatName(request.getCityName()));
			// The check-in and check-out values are taken from the booking request as it holds
			// them, under the ddMMyyyy keys, and are not formatted here.
			props.put("Checkin Date ddMMyyyy", bookingRequest.getCheckIn());
			props.put("Checkout Date ddMMyyyy", bookingRequest.getCheckOut());
			props.put("Hotel ID", hotel.getId());
			props.put("Hotel Name", hotel.getName());
			props.put("Provider", provider.getName());
			props.put("Total", bookingRequest.getTotalAmt());
			// Book and cancel events go to CleverTap only.
			JalronoTracker.getInstance().sendCleverTapEvent("Hotel Book", props);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}

	public static void trackHotelCancel(Context context, HotelBooking booking) {
		try {
			HashMap<String, Object> props = new HashMap<>();
			props.put("Booking ID", booking.getBookingId());
			props.put("Hotel Name", booking.getHotelName());
			JalronoTracker.getInstance().sendCleverTapEvent("Hotel Cancel", props);
		} catch (Exception ex) {
			Crashlytics.logException(ex);
		}
	}
}
