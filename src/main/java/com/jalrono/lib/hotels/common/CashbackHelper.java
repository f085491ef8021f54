/*
 * Reads per-provider cashback percentages out of a search response and turns a price into a
 * cashback amount. Static helpers read the campaign flag and terms path from AppConfig and build
 * the generic claim form URL. CashbackData and HotelCashbackData are the Serializable payload the
 * claim dialog receives through its arguments.
 */
package com.jalrono.lib.hotels.common;

import android.content.Context;

import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.lib.utils.UrlUtils;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.Date;

public class CashbackHelper {

	public static final String TAG = CashbackHelper.class.getSimpleName();

	/** A polling search's cashback: each provider id's percentage of a night's price. */
	private JSONObject providerPercentages;

	public CashbackHelper(JSONObject searchResponse) {
		// optJSONObject leaves the map null when the response has no "cashback" object, and
		// getCashback then returns 0 for every provider.
		providerPercentages = searchResponse.optJSONObject("cashback");
	}

	/** The cashback on a night at this price with the provider; none for a stay without nights. */
	public int getCashback(int providerId, int price, Date checkInDate, Date checkOutDate) {
		if (providerPercentages == null || checkInDate == null || checkOutDate == null || !checkOutDate.after(checkInDate)) {
			return 0;
		}
		// The product is taken in long so a large price times a percentage cannot overflow int
		// before dividing, and the result truncates. For example, price 4999 at 5 gives 24995 /
		// 100 = 249. A provider missing from the map reads as 0 through optInt.
		return (int) ((long) price * providerPercentages.optInt(String.valueOf(providerId)) / 100);
	}

	public static boolean isCampaignEnabled() {
		// Off unless the config has ltcEnabled set to true.
		return AppConfig.getBoolean("ltcEnabled", false);
	}

	public static String getTermsAndConditionsUrl()
	{
		return NetworkUtils.getBaseUrl() + AppConfig.getString("ltcWebUrl", null);
	}

	public static String buildGenericClaimUrl(Context context, String fullName, String email, String contact) {
		String url;
		url = NetworkUtils.getBaseUrl() + "/cashback-claim";
		// Name and email are URL-encoded, while deviceId, ixi_src and appVersion below are
		// appended as returned, without encoding.
		url += "?fullname=" + UrlUtils.encode(fullName) + "&email=" + UrlUtils.encode(email) + "&mobileApp=true";
		url += "&deviceId=" + FeedbackUtils.getDeviceId(context);
		url += "&ixi_src=" + CacheManager.getInstance().getIxiSource();
		url += "&appVersion=" + AppUtils.getVersionName(context);
		// The phone parameter is left out entirely when StringUtils reports the contact empty.
		if (StringUtils.isNotEmpty(contact)) {
			url += "&phone=" + UrlUtils.encode(contact);
		}
		return url;
	}

	public enum Mode
	{
		HOTEL
	}

	public interface CashbackData extends Serializable {
	}

	/**
	 * Serializable booking snapshot that goes into the claim dialog's arguments; only the provider
	 * id and cashback amount have getters.
	 */
	public static class HotelCashbackData implements CashbackData {

		//-------------
		// MEMBERS
		//-------------
		private int providerId;
		private int cashbackAmount;
		private String destinationCity;
		private Date checkInDate;
		private Date checkOutDate;
		private Date bookingDate;
		private int totalAmount;

		//-----------------
		// CONSTRUCTOR
		//-----------------
		public HotelCashbackData(int providerId, int cashbackAmount, String destinationCity, Date checkInDate, Date checkOutDate, Date bookingDate, int totalAmount)
		{
			this.providerId = providerId;
			this.cashbackAmount = cashbackAmount;
			this.destinationCity = destinationCity;
			this.checkInDate = checkInDate;
			this.checkOutDate = checkOutDate;
			this.bookingDate = bookingDate;
			this.totalAmount = totalAmount;
		}

		public int getProviderId()
		{
			return providerId;
		}

		public int getCashbackAmount()
		{
			return cashbackAmount;
		}
	}
}
