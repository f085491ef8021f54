package com.jalrono.lib.utils;

/**
 * The library's resources, by the names its code uses.
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class string {
        public static final int no_internet_connectivity = R.string.no_internet_connectivity;
        public static final int currency = R.string.currency;
    }

    public static final class raw {
        public static final int static_currency_conversion_rates = R.raw.static_currency_conversion_rates;
    }
}
