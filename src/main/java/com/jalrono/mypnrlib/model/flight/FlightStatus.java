/*
 * Flight states, each with a short code and a display message; parseStatus maps a code back to its
 * constant.
 */
package com.jalrono.mypnrlib.model.flight;

public enum FlightStatus {

    // Flight is en route.
    EN_ROUTE("A", "En Route"),
    // Cancelled
    CANCELLED("C", "Cancelled"),
    // Diverted
    DIVERTED("D", "Diverted"),
    // Data Needed
    DATA_NEEDED("DN", "Data Needed"),
    // Flight has landed.
    LANDED("L", "Landed"),
    // Not operational
    NOT_OPERATIONAL("NO", "Not Operational"),
    // Redirected
    REDIRECTED("R", "Redirected"),
    // Flight is scheduled.
    SCHEDULED("S", "Scheduled"),
    // Unknown
    UNKNOWN("U", "Unknown");

    private String message;
    private String code;

    private FlightStatus(String code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Case-insensitive match against each constant's code in declaration order. An unknown or null
     * code returns null, so callers must handle a missing status.
     */
    public static FlightStatus parseStatus(String code) {
        for (FlightStatus status : FlightStatus.values()) {
            if (status.getCode().equalsIgnoreCase(code)) {
                return status;
            }
        }
        return null;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
