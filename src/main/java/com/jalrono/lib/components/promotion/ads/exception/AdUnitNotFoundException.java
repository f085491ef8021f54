/*
 * Checked exception carrying the fixed message "No Ad Unit Found" and no cause.
 */
package com.jalrono.lib.components.promotion.ads.exception;

public class AdUnitNotFoundException extends Exception {
    public AdUnitNotFoundException() {
        super("No Ad Unit Found");
    }
}
