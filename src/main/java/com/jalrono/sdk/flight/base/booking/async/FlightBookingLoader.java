/*
 * Submits a flight booking. It gathers the search request, chosen fare, flight legs, passengers,
 * contact details and optional coupon from a Params holder and builds one JSON itinerary object.
 * It then posts that object form-encoded to the itinerary URL with a 90-second timeout.
 * buildBookingBody fills the object through a fixed sequence of put helpers, with flightToJson and
 * searchRequestToJson converting the nested entities. The server's reply is parsed as JSON and
 * returned by the loader, and any failure is logged and yields null.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.PassengerProfile;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlightBookingLoader extends AsyncTaskLoader<JSONObject> {

    public static final String TAG = FlightBookingLoader.class.getSimpleName();

    private FlightSearchRequest request;
    private List<List<Flight>> flights;
    private List<PassengerProfile> passengers;
    private IFlightFare fare;
    private String mobile;
    private String email;
    private String couponCode;

    /**
     * Copies each Params value into a field; the lists are kept as the same references, not
     * copied.
     */
    public FlightBookingLoader(Context context, Params params) {
        super(context);

        this.request = params.getRequest();
        this.flights = params.getFlights();
        this.passengers = params.getPassengers();
        this.fare = params.getFare();
        this.mobile = params.getMobile();
        this.email = params.getEmail();
        this.couponCode = params.getCouponCode();
    }

    @Override
    public JSONObject loadInBackground() {
        return submitBooking();
    }

    /**
     * Any exception, including runtime errors raised while building the body, is caught here and
     * gives null.
     */
    public JSONObject submitBooking() {
        String url;
        JSONObject response = null;
        try {
            JSONObject requestBody = buildBookingBody();
            // The whole JSON object travels as a string in one form field named itineraryObject,
            // not as a JSON request body.
            RequestBody body = new FormEncodingBuilder().add("itineraryObject", requestBody.toString()).build();
            url = FlightUrlBuilder.buildItineraryUrl();
            Request request = NetworkClient.getInstance().url(url).post(body).build();
            // The booking call gets 90 * 1000 = 90,000 ms.
            long timeoutMillis = 90 * 1000L;
            Response networkResponse = NetworkClient.getInstance().execute(request, timeoutMillis, 0);
            // A body that is not a JSON object makes this constructor throw, which the catch below
            // turns into null.
            response = new JSONObject(networkResponse.body().string());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Only JSONException is caught here, and it skips every put after the failing one; runtime
     * errors, such as an empty passenger list or bad schedule data, escape to submitBooking, which
     * returns null.
     */
    private JSONObject buildBookingBody() {
        JSONObject body = new JSONObject();

        try {
            putProviderId(body);
            putFlightSearchRequest(body);
            putCurrency(body);
            putTotalFare(body);
            putFlightClass(body);
            putFareKey(body);
            putProviderKeys(body);
            putFlightList(body);
            putPassengerList(body);
            putContactDetails(body);
            putCouponCode(body);
            putPrimaryPassengerDetails(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return body;
    }

    private void putProviderId(JSONObject node) throws JSONException {
        node.put("providerId", this.fare.getProvider().getId());
    }

    private void putFlightSearchRequest(JSONObject node) throws JSONException {
        JSONObject flightSearchRequest = searchRequestToJson(this.request);
        node.put("flightSearchRequest", flightSearchRequest);
    }

    private void putCurrency(JSONObject node) throws JSONException {
        node.put("currency", CurrencyFormatter.getInstance().getCurrencyCode());
    }

    private void putTotalFare(JSONObject node) throws JSONException {
        node.put("totalFare", this.fare.getTotalFare());
    }

    private void putFlightClass(JSONObject node) throws JSONException {
        // The travel class is sent twice: here as flightClass and inside the search request as
        // FlightClass.
        node.put("flightClass", this.request.getTravelClass().getApiName());
    }

    private void putFareKey(JSONObject node) throws JSONException {
        node.put("fareKey", this.fare.getKey());
    }

    private void putProviderKeys(JSONObject node) throws JSONException {
        node.put("providerKeys", this.fare.getProviderFareKey());
    }

    /**
     * flights.get(0) holds the onward legs and flights.get(1) the return legs, and the second list
     * is read only for a return search; null legs are skipped, and returnFlights is always
     * written, empty for a one-way trip.
     */
    private void putFlightList(JSONObject node) throws JSONException {
        JSONObject flightsObj = new JSONObject();
        JSONArray onwardFlights = new JSONArray();
        JSONArray returnFlights = new JSONArray();
        for (Flight flight : this.flights.get(0)) {
            if (flight != null) {
                JSONObject jFlight = flightToJson(flight);
                onwardFlights.put(jFlight);
            }
        }
        if (this.request.isReturnSearch()) {
            for (Flight flight : this.flights.get(1)) {
                if (flight != null) {
                    JSONObject jFlight = flightToJson(flight);
                    returnFlights.put(jFlight);
                }
            }
        }
        flightsObj.put("onwardFlights", onwardFlights);
        flightsObj.put("returnFlights", returnFlights);
        node.put("flightsList", flightsObj);
    }

    private void putPassengerList(JSONObject node) throws JSONException {
        JSONArray passengers = new JSONArray();
        for (PassengerProfile profile : this.passengers) {
            passengers.put(profile.toJsonObject());
        }
        node.put("paxList", passengers);
    }

    /**
     * Needs at least one passenger and copies the first passenger's title and names to the top
     * level.
     */
    private void putPrimaryPassengerDetails(JSONObject node) throws JSONException {
        node.put("title", this.passengers.get(0).getTitle());
        node.put("firstName", this.passengers.get(0).getFirstName());
        node.put("lastName", this.passengers.get(0).getLastName());
    }

    private void putContactDetails(JSONObject node) throws JSONException {
        node.put("mobile", this.mobile);
        node.put("email", this.email);
    }

    /**
     * The couponCode key is left out entirely when the code is null or empty.
     */
    private void putCouponCode(JSONObject node) throws JSONException {
        if (StringUtils.isNotNullOrEmpty(this.couponCode)) {
            node.put("couponCode", this.couponCode);
        }
    }

    // Helper methods
    private JSONObject flightToJson(Flight flight) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("originAirportCode", flight.getDepartAirport().getCode());
        object.put("destAirportCode", flight.getArriveAirport().getCode());
        object.put("flightNumber", flight.getNumber());
        object.put("airlineCode", flight.getAirline().getCode());
        object.put("airlineName", flight.getAirline().getName());

        // One formatter is reused with its zone switched to each airport's, so each time is the
        // local clock time there; a departure at 02:30 UTC from a UTC+5:30 airport is sent as
        // 08:00.
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        timeFormat.setTimeZone(flight.getDepartAirport().getTimeZone());
        object.put("takeOffTime", timeFormat.format(flight.getDepartTime()));

        timeFormat.setTimeZone(flight.getArriveAirport().getTimeZone());
        object.put("landingTime", timeFormat.format(flight.getArriveTime()));

        object.put("duration", flight.getDuration());
        // The fifth '|'-separated field of the schedule data is parsed as an int, so "a|b|c|d|1"
        // gives 1; fewer than five fields or a non-number throws a runtime exception, which ends
        // the booking with null.
        object.put("arriveOffset", Integer.parseInt(flight.getScheduleData().split("\\|")[4]));

        return object;
    }

    /**
     * Converts the search into the nested flightSearchRequest object.
     */
    private JSONObject searchRequestToJson(FlightSearchRequest request) throws JSONException {
        JSONObject object = new JSONObject();
        object.put("departAirportCode", request.getDepartAirport().getCode());
        object.put("departAirportName", request.getDepartAirport().getName());
        object.put("arriveAirportCode", request.getArriveAirport().getCode());
        object.put("arriveAirportName", request.getArriveAirport().getName());
        object.put("departCity", request.getDepartAirport().getCity());
        object.put("arriveCity", request.getArriveAirport().getCity());

        // The epoch milliseconds are sent as a string. The formatted copy is day, month and
        // four-digit year with zero padding and no separators, in the device's default zone and
        // the English locale.
        object.put("departDate", Long.toString(request.getDepartDate().getTime()));
        object.put("formattedDepartDate", new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(request.getDepartDate()));

        if (request.isReturnSearch()) {
            // The return date is read and sent only for a return search.
            object.put("returnDate", Long.toString(request.getReturnDate().getTime()));
            object.put("formattedReturnDate", new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(request.getReturnDate()));
        }

        object.put("numberOfAdults", request.getAdultCount());
        object.put("numberOfChildren", request.getChildCount());
        object.put("numberOfInfants", request.getInfantCount());
        object.put("FlightClass", request.getTravelClass().getApiName());
        object.put("roundTrip", request.isReturnSearch());
        object.put("version", "2.0");

        return object;
    }

    /**
     * Inputs for one booking, which the loader's constructor unpacks into its own fields.
     */
    public static final class Params {

        private FlightSearchRequest request;
        private IFlightFare fare;
        private List<List<Flight>> flights;
        private List<PassengerProfile> passengers;
        private String mobile;
        private String email;
        private String couponCode;

        public Params(FlightSearchRequest request, IFlightFare fare, List<List<Flight>> flights,
                      List<PassengerProfile> passengers, String mobile, String email, String couponCode) {
            this.request = request;
            this.fare = fare;
            this.flights = flights;
            this.passengers = passengers;
            this.mobile = mobile;
            this.email = email;
            this.couponCode = couponCode;
        }

        public FlightSearchRequest getRequest() {
            return request;
        }

        public IFlightFare getFare() {
            return fare;
        }

        public List<List<Flight>> getFlights() {
            return flights;
        }

        public List<PassengerProfile> getPassengers() {
            return passengers;
        }

        public String getMobile() {
            return mobile;
        }

        public String getEmail() {
            return email;
        }

        public String getCouponCode() {
            return couponCode;
        }
    }

}
