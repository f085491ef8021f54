/*
 * Carries the data for the payment step of a flight selection: the search response, the chosen
 * result and fare, the user's phone and email, a coupon code and a url. It is filled only through
 * the constructor and exposed through getters.
 */
package com.jalrono.sdk.flight.base.booking.entity;

import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;

import java.io.Serializable;

public class FlightPaymentArguments implements Serializable {
    private FlightSearchResponse flightSearchResponse;
    private IFlightFare flightFare;
    private IFlightResult flightResult;
    private String userPhoneNumber;
    private String userEmail;
    private String couponCode;
    private String url;

    /**
     * The four trailing String parameters are positional, so phone, email, coupon and url must be
     * passed in exactly this order. The compiler cannot catch a swap between them.
     */
    public FlightPaymentArguments(FlightSearchResponse flightSearchResponse,
                                  IFlightResult flightResult,
                                  IFlightFare flightFare,
                                  String userPhoneNumber,
                                  String userEmail,
                                  String couponCode,
                                  String url) {
        this.flightSearchResponse = flightSearchResponse;
        this.flightFare = flightFare;
        this.flightResult = flightResult;
        this.userPhoneNumber = userPhoneNumber;
        this.userEmail = userEmail;
        this.couponCode = couponCode;
        this.url = url;
    }

    /**
     * Read through the response on each call, so a null response passed to the constructor makes
     * this throw NullPointerException.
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

    public String getUserPhoneNumber() {
        return userPhoneNumber;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getUrl() {
        return url;
    }
}
