/*
 * Bundles everything a flight booking call needs into one Serializable value: the search response
 * with its chosen result and fare, the traveller profiles, a contact phone and email, a coupon
 * code and the useBurnAmount flag. Every field is set once through the constructor and only read
 * afterwards, because the class has no setters.
 */
package com.jalrono.sdk.flight.base.booking.entity;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;

import java.io.Serializable;
import java.util.List;

public class FlightBookingArguments implements Serializable {
    private FlightSearchResponse flightSearchResponse;
    private IFlightFare flightFare;
    private IFlightResult flightResult;
    private List<PassengerProfile> travellers;
    private String phoneNumber;
    private String email;
    private String couponCode;
    private boolean useBurnAmount;

    /**
     * The parameter order puts the result before the fare, which is the reverse of the field
     * declarations. The compiler checks the typed arguments, but the three Strings (phone, email,
     * coupon) are positional, so swapping two of them still compiles.
     */
    public FlightBookingArguments(
            FlightSearchResponse flightSearchResponse,
            IFlightResult flightResult,
            IFlightFare flightFare,
            List<PassengerProfile> travellers,
            String phoneNumber,
            String email,
            String couponCode,
            boolean useBurnAmount) {
        this.flightSearchResponse = flightSearchResponse;
        this.flightResult = flightResult;
        this.flightFare = flightFare;
        this.travellers = travellers;
        this.phoneNumber = phoneNumber;
        this.email = email;
        this.couponCode = couponCode;
        this.useBurnAmount = useBurnAmount;
    }

    /**
     * Derived from the stored response rather than kept separately, so this throws
     * NullPointerException if the response passed in was null.
     */
    public FlightSearchRequest getFlightSearchRequest() {
        return flightSearchResponse.getRequest();
    }

    public FlightSearchResponse getFlightSearchResponse() {
        return flightSearchResponse;
    }

    public IFlightFare getFlightFare() {
        return flightFare;
    }

    public IFlightResult getFlightResult() {
        return flightResult;
    }

    public List<PassengerProfile> getTravellers() {
        return travellers;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public boolean isUseBurnAmount() {
        return useBurnAmount;
    }
}
