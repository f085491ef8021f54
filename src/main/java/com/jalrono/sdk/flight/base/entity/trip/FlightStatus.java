/*
 * Maps short status codes to flight status constants, each holding a code and a display message,
 * and looks up a status from a code string. Several constants share one code, so a code lookup can
 * reach only the first constant that carries it.
 */
package com.jalrono.sdk.flight.base.entity.trip;

import androidx.annotation.Keep;

@Keep
public enum FlightStatus {
    S("S", "Scheduled"),
    A("A", "En Route"),
    L("L", "Landed"),
    C("C", "Canceled"),
    D("D", "Diverted"),
    /**
     * NO and DN share the code "C" with C. getStatus scans values() in declaration order, so "C"
     * always resolves to C and never to these two.
     */
    NO("C", "Not Operational"),
    DN("C", "Data Needed"),
    U("U", "Unknown");

    private String statusCode;
    private String statusMessage;

    private FlightStatus(String statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    /**
     * Matching ignores case, so "l" returns L. A null or unmatched code falls through to U.
     */
    public static FlightStatus getStatus(String statusCode) {
        for (FlightStatus status : FlightStatus.values()) {
            if (status.getStatusCode().equalsIgnoreCase(statusCode)) {
                return status;
            }
        }
        return FlightStatus.U;
    }
}
