package com.jalrono.train.ixitrain.util;

/**
 * Helper class for Cleartrip redirects.
 */
public final class ClearTripHelper {

    /**
     * Places a Cleartrip redirect can lead to. Each carries a readable label, which getType
     * returns unchanged.
     */
    public enum RedirectTypeEnum {
        /**
         * Redirect to the Play Store
         */
        PLAYSTORE("Playstore"),
        /**
         * Redirect to the Cleartrip app
         */
        CLEARTRIPAPP("Cleartrip App"),
        /**
         * Redirect to IRCTC
         */
        IRCTC("IRCTC");

        private final String type;

        private RedirectTypeEnum(String type) {

            this.type = type;
        }

        /**
         * Getter for the type of redirect enum
         * @return String type
         */
        public String getType() {

            return type;
        }

    }
}
