/*
 * Maps the three travel classes to a one-letter API code and a display label; fromApiName turns an
 * API code back into its constant.
 */
package com.jalrono.lib.flights.entity.common;


public enum TravelClass {

    ECONOMY("e", "Economy"),
    PREMIUM_ECONOMY("w", "Premium Economy"),
    BUSINESS("b", "Business");
    private String apiName;
    private String displayName;

    private TravelClass(String apiName, String displayName) {
        this.apiName = apiName;
        this.displayName = displayName;
    }

    /**
     * The match ignores case, so "B" and "b" both give BUSINESS; equalsIgnoreCase returns false
     * for null, so null and any unmatched code reach the IllegalArgumentException instead of
     * returning null.
     */
    public static TravelClass fromApiName(String apiName) throws IllegalArgumentException {
        if ("e".equalsIgnoreCase(apiName)) {
            return ECONOMY;
        } else if ("w".equalsIgnoreCase(apiName)) {
            return PREMIUM_ECONOMY;
        } else if ("b".equalsIgnoreCase(apiName)) {
            return BUSINESS;
        } else {
            throw new IllegalArgumentException("Can't recognize the travel class: " + apiName);
        }
    }

    public final String getApiName() {
        return this.apiName;
    }

    public final String getDisplayName() {
        return this.displayName;
    }
}
