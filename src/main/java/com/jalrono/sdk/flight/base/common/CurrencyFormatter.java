package com.jalrono.sdk.flight.base.common;

import android.content.Context;

/**
 * Singleton that maps currency codes to currency symbols.
 * 
 * 
 */
public class CurrencyFormatter {

	private static final String TAG = CurrencyFormatter.class.getSimpleName();
	private Context context;
	private String currencyCode;
	private static CurrencyFormatter instance = null;
	

	/**
	 * Each call replaces the shared instance.
	 */
	public static void init(Context context, String code) {
		instance = new CurrencyFormatter(context, code);
	}

	private CurrencyFormatter(Context context, String code) {
		this.context = context;
		this.currencyCode = code;
	}

	/**
	 * Returns null until init has been called.
	 */
	public static CurrencyFormatter getInstance() {
		return instance == null ? null : instance;
	}

	/**
	 * Method to return the currency symbol.
	 * 
	 * @param currencyCode
	 *            The code of the currency; the default code if null.
	 * @return The currency symbol, or the default currency code when the code is unknown.
	 */
	public String getCurrencySymbol(String currencyCode) {
		// A null argument uses the code given to init.
		if(currencyCode == null) {
			currencyCode = getCurrencyCode();
		}
		// Codes match case-insensitively, so "usd" gives "$". An unknown code returns the init
		// code itself, not its symbol and not the argument. For example, with init code "INR",
		// "JPY" gives "INR".
		return currencyCode.equalsIgnoreCase("INR") ? "\u20B9" : currencyCode
				.equalsIgnoreCase("USD") ? "$" : currencyCode
				.equalsIgnoreCase("GBP") ? "\u00A3" : currencyCode
				.equalsIgnoreCase("EUR") ? "\u20AC" : this.currencyCode;
	}
	
	public String getDefaultCurrencySymbol() {
		return getCurrencySymbol(getCurrencyCode());
	}

	public String getCurrencyCode() {
		return currencyCode;
	}
	
	
}
