package com.jalrono.sdk.flight.base.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cashback info object for a flight.
 * 
 *
 */
public class CashbackInfo {
    public static final String TAG = CashbackInfo.class.getSimpleName();

	/**
	 * The cashback end date for flights.
	 */
	private Date cashbackEndDate;
	
	/**
	 * The cashback rules keyed by app id.
	 */
	private Map<Integer, CashbackRule> cashbackRules = new HashMap<>();

	/**
	 * The default Constructor.
	 */
	public CashbackInfo() {
	}

	/**
	 * Parses the cashback details.
	 * 
	 * @param jsonObject
	 *            The JSONObject having the cashback details.
	 */
	public CashbackInfo(JSONObject jsonObject) {
		// Without a "cashback" key the rules map stays empty, and every calculateCashback call
		// returns 0.
		if (JsonUtils.hasValue(jsonObject, "cashback")) {
			cashbackRules = parseCashbackRules(JsonUtils.optJSONObject(jsonObject, "cashback"));
		}
		
		if (JsonUtils.hasValue(jsonObject, "cashbackEndDate")) {
			this.cashbackEndDate = DateUtils.parseDateOrNull("dd/MM/yyyy", JsonUtils.optString(jsonObject, "cashbackEndDate"));
		}
	}

	private Map<Integer, CashbackRule> parseCashbackRules(JSONObject jsonObject) {
		Map<Integer, CashbackRule> rules = new HashMap<>();
		if (jsonObject != null) {
			// Each key must be a decimal app id. A non-numeric key makes Integer.parseInt throw
			// NumberFormatException out of the constructor.
			Iterator<String> ruleAppIdKeys = jsonObject.keys();
			while(ruleAppIdKeys.hasNext()) {
				String appIdKey = ruleAppIdKeys.next();
				JSONObject cashbackRuleJson = JsonUtils.optJSONObject(jsonObject, appIdKey);
				CashbackRule rule = new CashbackRule();
				rule.setEnabled(JsonUtils.optBoolean(cashbackRuleJson, "enabled"));
				rule.setPercent(JsonUtils.optBoolean(cashbackRuleJson, "percent"));
				rule.setStartDate(JsonUtils.hasValue(cashbackRuleJson, "startDate") ? DateUtils.parseDateOrNull("dd/MM/yyyy", JsonUtils.optString(cashbackRuleJson, "startDate")) : null);
				rule.setEndDate(JsonUtils.hasValue(cashbackRuleJson, "endDate") ? DateUtils.parseDateOrNull("dd/MM/yyyy", JsonUtils.optString(cashbackRuleJson, "endDate")) : null);
				// A missing "cashBackList" leaves the rule with an empty tier list, so no tier
				// ever applies.
				JSONArray jsonCashbackList = JsonUtils.optJSONArray(cashbackRuleJson, "cashBackList");
				List<CashbackTier> cashbackList = new ArrayList<>();
				if (jsonCashbackList != null ) {
					for (int i = 0;i < jsonCashbackList.length(); i++) {
						try {
							JSONObject jsonTier = jsonCashbackList.getJSONObject(i);
							CashbackTier tier = new CashbackTier();
							// Absent amounts default to 0, and a tier that is not an object is
							// logged and skipped.
							tier.setAdditionalAppDiscount(JsonUtils.hasValue(jsonTier, "additionalAppDiscount") ? JsonUtils.optInt(jsonTier, "additionalAppDiscount") : 0);
							tier.setAppCashBack(JsonUtils.hasValue(jsonTier, "appCashBack") ? JsonUtils.optInt(jsonTier, "appCashBack") : 0);
							tier.setAppCashBackInt(JsonUtils.hasValue(jsonTier, "appCashBackInt") ? JsonUtils.optInt(jsonTier, "appCashBackInt") : 0);
							// The return values fall back in a chain, so appCashBack must be set
							// first. For example, appCashBack 300 with neither return key gives
							// appCashBackReturn 300 and appCashBackIntReturn 300.
							tier.setAppCashBackReturn(JsonUtils.hasValue(jsonTier, "appCashBackReturn") ? JsonUtils.optInt(jsonTier, "appCashBackReturn") : tier.getAppCashBack());
							tier.setAppCashBackIntReturn(JsonUtils.hasValue(jsonTier, "appCashBackIntReturn") ? JsonUtils.optInt(jsonTier, "appCashBackIntReturn") : tier.getAppCashBackReturn());
							tier.setAppDiscountPercent(JsonUtils.hasValue(jsonTier, "appDiscountPercent") ? JsonUtils.optInt(jsonTier, "appDiscountPercent") : 0);
							tier.setEndAmount(JsonUtils.hasValue(jsonTier, "endAmount") ? JsonUtils.optInt(jsonTier, "endAmount") : 0);
							tier.setStartAmount(JsonUtils.hasValue(jsonTier, "startAmount") ? JsonUtils.optInt(jsonTier, "startAmount") : 0);
							tier.setEnabled(JsonUtils.hasValue(jsonTier, "enabled") ? JsonUtils.optBoolean(jsonTier, "enabled") : false);

							cashbackList.add(tier);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				rule.setCashbackList(cashbackList);
				// A repeated app id key replaces the earlier rule.
				rules.put(Integer.parseInt(appIdKey), rule);
			}
		}
		return rules;
	}

	/**
	 * Calculates the cashback for the given app and fare.
	 * 
	 * @param appId
	 *            The app id whose cashback rule is applied.
	 * @param fare
	 *            The base fare of the flight.
	 * @param departureDate
	 *            The departure date.
	 * @param returnDate
	 *            The return date. Null if there is none.
	 * @param oneWay
	 *            The flag selecting the Int cashback values.
	 * @return The calculated cashback amount.
	 */
	public int calculateCashback(int appId, int fare, Date departureDate, Date returnDate, boolean oneWay)
	{
		// Returns 0 when the app has no rule, when the return date is after cashbackEndDate, or
		// when no tier matches.
		int cashback = 0;
		if (cashbackRules.containsKey(appId)) {
			CashbackRule rule = cashbackRules.get(appId);

			// The end-date cutoff applies only when there is a return date; a trip with no return
			// date is never cut off by it.
			if(cashbackEndDate != null && returnDate != null && returnDate.after(cashbackEndDate)){
				return cashback;
			}
	
			// Find the cashback tier applicable.
			CashbackTier appliedTier = null;
			// The first matching tier in JSON order wins, so with overlapping ranges the earlier
			// tier applies.
			for (CashbackTier tier : rule.getCashbackList()) {
				if (rule.isApplicable(fare, tier)) {
					appliedTier = tier;
					break;
				}
			}
			if (appliedTier != null) {
				cashback = appliedTier.calculateDiscount(fare, null != returnDate, oneWay, rule.isPercent());
			}
		}
		return cashback;
	}

	@SuppressWarnings("unused")
	private final class CashbackRule {

		/**
		 * The list of cashback tiers.
		 */
		private List<CashbackTier> cashbackList;

		private boolean enabled;
		private Date startDate;
		private Date endDate;
		private boolean percent;

		public boolean isPercent() {
			return percent;
		}

		public void setStartDate(Date parseDateOrNull) {
			this.startDate = parseDateOrNull;		
		}

		public void setCashbackList(List<CashbackTier> cashbackList) {
			this.cashbackList = cashbackList;
		}

		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		public boolean isApplicable(int fare, CashbackTier tier) {
			// The range is inclusive at both ends, and endAmount 0 means no upper bound. With
			// start 0 and end 4999, fare 4999 matches and 5000 does not; with start 5000 and end
			// 0, every fare from 5000 up matches.
			return this.enabled && fare >= tier.getStartAmount() && (tier.getEndAmount() == 0 || fare <= tier.getEndAmount());
		}

		public List<CashbackTier> getCashbackList() {
			return cashbackList;
		}

		public void setEndDate(Date parseDateOrNull) {
			this.endDate = parseDateOrNull;			
		}

		public void setPercent(boolean percent) {
			this.percent = percent;			
		}
	}

	/**
	 * A cashback tier applicable to a fare range.
	 * 
	 * 
	 */
	private final class CashbackTier {
		/**
		 * The flag indicating whether the cashback tier is enabled or not.
		 */
		private boolean enabled;
		/**
		 * The additional app cashback to be added to the base cashback.
		 */
		private int additionalAppDiscount;
		private int appCashBack;
		private int appCashBackInt;
		private int appDiscountPercent;

		private int appCashBackReturn;

		private int appCashBackIntReturn;

		/**
		 * The upper bound of the fare range; 0 means no upper bound.
		 */
		private int endAmount;

		/**
		 * The lower bound of the fare range.
		 */
		private int startAmount;

		/**
		 * @param additionalAppDiscount
		 *            the additionalAppDiscount to set
		 */
		public void setAdditionalAppDiscount(int additionalAppDiscount) {
			this.additionalAppDiscount = additionalAppDiscount;
		}

		/**
		 * @param appCashBack
		 *            the appCashBack to set
		 */
		public void setAppCashBack(int appCashBack) {
			this.appCashBack = appCashBack;
		}

		/**
		 * @return the appCashBack
		 */
		public int getAppCashBack() {
			return appCashBack;
		}

		/**
		 * @param appCashBackInt
		 *            the appCashBackInt to set
		 */
		public void setAppCashBackInt(int appCashBackInt) {
			this.appCashBackInt = appCashBackInt;
		}

		/**
		 * @param appDiscountPercent
		 *            the appDiscountPercent to set
		 */
		public void setAppDiscountPercent(int appDiscountPercent) {
			this.appDiscountPercent = appDiscountPercent;
		}

		/**
		 * @param enabled
		 *            the enabled to set
		 */
		public void setEnabled(boolean enabled) {
			this.enabled = enabled;
		}

		/**
		 * @return the endAmount
		 */
		public int getEndAmount() {
			return endAmount;
		}

		/**
		 * @param endAmount
		 *            the endAmount to set
		 */
		public void setEndAmount(int endAmount) {
			this.endAmount = endAmount;
		}

		/**
		 * @return the startAmount
		 */
		public int getStartAmount() {
			return startAmount;
		}

		/**
		 * @param startAmount
		 *            the startAmount to set
		 */
		public void setStartAmount(int startAmount) {
			this.startAmount = startAmount;
		}

		/**
		 * Method to calculate the discount after applying cashback.
		 * 
		 * @param fare
		 *            The base fare for the flight.
		 * @param hasReturnDate
		 *            Flag indicating whether there is a return date.
		 * @param oneWay
		 *            Flag selecting the Int cashback values.
		 * @param percent
		 *            Flag indicating whether the discount is a percentage of the fare.
		 * @return Discount calculated.
		 */
		public int calculateDiscount(int fare, boolean hasReturnDate, boolean oneWay, boolean percent) {

            // Multiplies before dividing, then truncates. For example, 5 percent of fare 4999 is
            // 24995 / 100 = 249. additionalAppDiscount is not added in this mode.
            if (percent) {
                return appDiscountPercent * fare / 100;
            }

			int cashBackAmount;

			// oneWay selects the Int values and the return date selects the Return values. For
			// example, round trip with a return date, appCashBackReturn 300 and
			// additionalAppDiscount 50, gives 350.
			if (oneWay) {
				cashBackAmount = hasReturnDate ? appCashBackIntReturn : appCashBackInt;
			} else {
				cashBackAmount = hasReturnDate ? appCashBackReturn : appCashBack;
			}
			cashBackAmount = cashBackAmount + additionalAppDiscount;
			return cashBackAmount;
		}

		public int getAppCashBackReturn() {
			return appCashBackReturn;
		}

		public void setAppCashBackReturn(int appCashBackReturn) {
			this.appCashBackReturn = appCashBackReturn;
		}

		public void setAppCashBackIntReturn(int appCashBackIntReturn) {
			this.appCashBackIntReturn = appCashBackIntReturn;
		}
	}
}
