package com.jalrono.train.ixitrain.util;

public final class Constants {

    /** Openings of the live status web view after which the application is reinitialized. */
    public static final Integer WEB_VIEW_RESET_LIMIT = 10;

    private Constants() {
    }
}
