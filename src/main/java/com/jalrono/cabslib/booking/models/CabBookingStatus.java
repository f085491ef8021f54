/*
 * Carries a booking status code and message in the AuthError type and classifies the code through
 * predicates that compare it with BookingStatusCodes values.
 */
package com.jalrono.cabslib.booking.models;

import com.jalrono.lib.auth.common.AuthError;

public final class CabBookingStatus extends AuthError {

    public CabBookingStatus(int iauthErrorCode, String iauthErrorMessage) {
        super(iauthErrorCode, iauthErrorMessage);
    }

    /**
     * 1102 also counts as active, so a confirmed booking is both active and confirmed.
     */
    public boolean isActive() {
        return (code == BookingStatusCodes.STATUS_1103 || code == BookingStatusCodes.STATUS_1102 || code == BookingStatusCodes.STATUS_1105);
    }

    public boolean isCancellable() {
        return (code == BookingStatusCodes.STATUS_1104 || code == BookingStatusCodes.STATUS_1110);
    }

    public boolean isCompleted() {
        return code == BookingStatusCodes.STATUS_1107;
    }

    public boolean isFailed() {
        return code == BookingStatusCodes.STATUS_1113;
    }

    /**
     * Compares with the literal 1124, which has no named constant in BookingStatusCodes.
     */
    public boolean isUnknown() {
        return code == 1124;
    }

    public boolean isExpired() {
        return code == BookingStatusCodes.STATUS_1128;
    }

    public boolean isConfirmed() {
        return code == BookingStatusCodes.STATUS_1102;
    }

}
