/*
 * A ResultException built with code 0 and a fixed two-line message about a PNR that was not found.
 */
package com.jalrono.mypnrlib.http;

import com.jalrono.lib.components.framework.ResultException;

public class PnrCheckException extends ResultException {
    public PnrCheckException() {
        super(0, "Sorry, we couldn't find your PNR.\nIf your PNR is found we will add your trip shortly!");
    }
}
