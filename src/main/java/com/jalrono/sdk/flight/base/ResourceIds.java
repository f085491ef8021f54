/*
 * Holds int string-resource ids in a nested StringIds class so SDK code can refer to them by field
 * name. Most fields are literal constants, while four are assigned at class initialization from
 * the R.string fields named in the static block.
 */
package com.jalrono.sdk.flight.base;

/**
 * String resource ids. The four ifl_ fields assigned in the static block are this build's R.string
 * ids (the traveller age labels, and the no-connection message, which is the app's
 * no_internet_connectivity).
 */
public final class ResourceIds {

    public static final class StringIds {

        /**
         * Blank finals filled by the static block below, so unlike the literal fields they are not
         * compile-time constants and each read takes the value assigned at initialization.
         */
        public static final int ifl_adult_age;
        public static final int ifl_child_age;
        public static final int ifl_infant_age;
        /**
         * A field with a literal initializer is a compile-time constant that Java copies into any
         * code reading it, so changing a number here only reaches callers after they are
         * recompiled.
         */
        public static final int ifl_app_name = 2131364085;
        public static final int ifl_no_internet_connectivity;
        public static final int ifl_prefCurrency = 2131364148;

        public static final int common_google_play_services_enable_button = 2131361830;
        public static final int common_google_play_services_enable_text = 2131361831;
        public static final int common_google_play_services_enable_title = 2131361832;
        public static final int common_google_play_services_install_button = 2131361833;
        public static final int common_google_play_services_install_title = 2131361835;
        public static final int common_google_play_services_notification_ticker = 2131361836;
        public static final int common_google_play_services_unknown_issue = 2131361837;
        public static final int common_google_play_services_unsupported_text = 2131361838;
        public static final int common_google_play_services_update_button = 2131361839;
        public static final int common_google_play_services_update_text = 2131361840;
        public static final int common_google_play_services_update_title = 2131361841;
        public static final int common_google_play_services_updating_text = 2131361842;
        public static final int common_google_play_services_wear_update_text = 2131361843;
        public static final int common_open_on_phone = 2131361844;
        public static final int common_signin_button_text = 2131361845;
        public static final int common_signin_button_text_long = 2131361846;

        static {
            // Each blank final must be assigned exactly once in this block; the compiler rejects a
            // missing or repeated assignment.
            ifl_adult_age = R.string.ifl_adult_age;
            ifl_child_age = R.string.ifl_child_age;
            ifl_infant_age = R.string.ifl_infant_age;
            ifl_no_internet_connectivity = R.string.no_internet_connectivity;
        }
    }

}
