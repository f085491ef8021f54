/*
 * A checked exception whose only constructor sets the fixed message "No Ad Unit Found".
 */
package com.jalrono.lib.ads.exception;

public class AdUnitNotFoundException extends Exception {

    public AdUnitNotFoundException() {
        super("No Ad Unit Found");
    }
}
