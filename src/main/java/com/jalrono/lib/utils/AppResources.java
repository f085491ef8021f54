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

    public static final class layout {
        public static final int about = R.layout.about;
    }

    public static final class id {
        public static final int about_legal = R.id.about_legal;
        public static final int download_train = R.id.download_train;
        public static final int download_ontheway = R.id.download_ontheway;
        public static final int download_mypnr = R.id.download_mypnr;
        public static final int download_jalrono = R.id.download_jalrono;
        public static final int download_buses = R.id.download_buses;
        public static final int download_cab = R.id.download_cab;
    }

    public static final class bool {
        public static final int aboutus_trains_enabled = R.bool.aboutus_trains_enabled;
        public static final int aboutus_ontheway_enabled = R.bool.aboutus_ontheway_enabled;
        public static final int aboutus_mypnr_enabled = R.bool.aboutus_mypnr_enabled;
        public static final int aboutus_jalrono_enabled = R.bool.aboutus_jalrono_enabled;
        public static final int aboutus_buses_enabled = R.bool.aboutus_buses_enabled;
        public static final int aboutus_cab_enabled = R.bool.aboutus_cab_enabled;
    }
}
