/*
 * Builds a Cashback from one JSON object by testing each expected key with JsonUtils.hasValue and
 * copying its value through the matching setter. Status is required and must name a known Status,
 * otherwise the whole parse returns null. Type decides which location keys are read, and date keys
 * are read as long millisecond values for new Date. Absent keys leave fields at their defaults:
 * null, or 0 for the amount.
 */
package com.jalrono.lib.hotels.cashback.helper;

import com.jalrono.lib.hotels.cashback.entity.Cashback;
import com.jalrono.lib.utils.JsonUtils;

import java.util.Date;

import org.json.JSONObject;

public class CashbackParser {

    /**
     * Static and stateless; the result is either null or a new Cashback whose status is set.
     */
    public static Cashback parse(JSONObject jsonObject) {

        Cashback cashback = new Cashback();

        // 1. STATUS
        if (JsonUtils.hasValue(jsonObject, "cashBackStatus")
                && Cashback.Status.parse(JsonUtils.getString(jsonObject, "cashBackStatus")) != null) {
            // Status is parsed again from the same string that passed the check; "rejected"
            // becomes REJECTED, while a value such as "unknown" took the else branch instead.
            cashback.setStatus(Cashback.Status.parse(JsonUtils.getString(jsonObject, "cashBackStatus")));
        } else {
            //Status is missing or unknown
            return null;
        }

        // 2. TYPE
        if (JsonUtils.hasValue(jsonObject, "type")) {
            // An unrecognised type string yields null, which is still stored; then neither branch
            // below matches and no location keys are read.
            Cashback.Type type = Cashback.Type.parse(
                    JsonUtils.getString(jsonObject, "type"));
            cashback.setType(type);

            // FLIGHT and BUS both read the two airport-code keys; HOTEL reads only cityName.
            if (type == Cashback.Type.FLIGHT || type == Cashback.Type.BUS) {
                if (JsonUtils.hasValue(jsonObject, "arrivalAirportCode")) {
                    cashback.setArrivalAirportCode(JsonUtils.getString(jsonObject, "arrivalAirportCode"));
                }
                if (JsonUtils.hasValue(jsonObject, "departAirportCode")) {
                    cashback.setDepartAirportCode(JsonUtils.getString(jsonObject, "departAirportCode"));
                }
            } else if (type == Cashback.Type.HOTEL) {
                if (JsonUtils.hasValue(jsonObject, "cityName")) {
                    cashback.setCityName(JsonUtils.getString(jsonObject, "cityName"));
                }
            }
        }

        // 3. Booking Id
        if (JsonUtils.hasValue(jsonObject, "bookingId")) {
            cashback.setBookingId(JsonUtils.getString(jsonObject, "bookingId"));
        }

        // 4. Currency
        if (JsonUtils.hasValue(jsonObject, "currency")) {
            cashback.setCurrencyCode(JsonUtils.getString(jsonObject, "currency"));
        }

        // 5. Cashback amount
        if (JsonUtils.hasValue(jsonObject, "cashBack")) {
            // Read through getInteger into an int field, so the amount keeps no fractional part.
            cashback.setCashbackAmount(JsonUtils.getInteger(jsonObject, "cashBack"));
        }

        // 6. Submission Date
        if (JsonUtils.hasValue(jsonObject, "creationDate")) {
            // The creationDate key also feeds step 10, so submissionDate and creationDate each get
            // their own Date built from the same long.
            Date submissionDate = new Date(JsonUtils.getLong(jsonObject, "creationDate"));
            cashback.setSubmissionDate(submissionDate);
        }

        // 7. Booking Date
        if (JsonUtils.hasValue(jsonObject, "bookingDate")) {
            cashback.setBookingDate(new Date(JsonUtils.getLong(jsonObject, "bookingDate")));
        }

        // 8. ExpectedCredit Date
        if (JsonUtils.hasValue(jsonObject, "expectedCreditDate")) {
            cashback.setExpectedCreditDate(new Date(JsonUtils
                    .getLong(jsonObject, "expectedCreditDate")));
        }

        // 9. Credit Date
        if (JsonUtils.hasValue(jsonObject, "creditDate")) {
            cashback.setCreditDate(new Date(JsonUtils.getLong(jsonObject, "creditDate")));
        }

        // 10. Creation Date
        if (JsonUtils.hasValue(jsonObject, "creationDate")) {
            cashback.setCreationDate(new Date(JsonUtils.getLong(jsonObject, "creationDate")));
        }

        // 11. Verification Date
        if (JsonUtils.hasValue(jsonObject, "acceptDate")) {
            cashback.setVerificationDate(new Date(JsonUtils.getLong(jsonObject, "acceptDate")));
        }

        // 12. Rejection Date
        if (JsonUtils.hasValue(jsonObject, "rejectionDate")) {
            cashback.setRejectionDate(new Date(JsonUtils.getLong(jsonObject, "rejectionDate")));
        }

        // 13. First Name
        if (JsonUtils.hasValue(jsonObject, "firstName")) {
            cashback.setFirstName(JsonUtils.getString(jsonObject, "firstName"));
        }

        // 14. Phone Number
        if (JsonUtils.hasValue(jsonObject, "phNo")) {
            cashback.setPhoneNumber(JsonUtils.getString(jsonObject, "phNo"));
        }

        // 15. Wallet
        if (JsonUtils.hasValue(jsonObject, "walletType")) {
            cashback.setWallet(JsonUtils.getString(jsonObject, "walletType"));
        }

        return cashback;
    }
}
