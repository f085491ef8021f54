/*
 * Creates a booking itinerary on the server and returns the payment details. getRequestJson
 * assembles the provider, the search request, fare data, per-leg flights, passengers, contact
 * details, coupon and burn amount. loadInBackground form-encodes that JSON as a single field,
 * posts it, and maps the reply. Only a "data" object with a non-empty paymentLink yields a
 * Response. An empty link, an "errors" object, an unexpected shape or any exception all yield a
 * failing LoaderResult.
 */
package com.jalrono.sdk.flight.base.booking.async;

import android.content.Context;
import androidx.loader.content.AsyncTaskLoader;

import com.jalrono.sdk.flight.base.R;
import com.jalrono.sdk.flight.base.booking.entity.FlightBookingArguments;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.Constants;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.sdk.flight.base.entity.Flight;
import com.jalrono.sdk.flight.base.entity.FlightFare;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.ReturnFlightResult;
import com.jalrono.sdk.flight.base.entity.Traveller;
import com.jalrono.sdk.flight.base.framework.LoaderResult;
import com.jalrono.sdk.flight.base.framework.ResultException;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateItineraryLoader extends AsyncTaskLoader<LoaderResult<CreateItineraryLoader.Response>> {

	public static final String TAG = CreateItineraryLoader.class.getSimpleName();
	
	/**
	 * Supplies every input for the request: fare, search request, flight result, travellers,
	 * phone, email, coupon and burn flag.
	 */
	private FlightBookingArguments arguments;
	
	public CreateItineraryLoader(Context context, FlightBookingArguments arguments) {
		super(context);
		this.arguments = arguments;
	}

	@Override
	public LoaderResult<Response> loadInBackground() {
        try {
            JSONObject jsonObject = getRequestJson();
            // The whole itinerary JSON travels as the string value of one form field named
            // "itineraryObject", not as a JSON request body.
            RequestBody body = new FormEncodingBuilder()
                    .add("itineraryObject", jsonObject.toString())
                    .build();

			Request request = NetworkClient.getInstance()
					.url(FlightUrlBuilder.buildItineraryUrl())
					.post(body)
					.build();

			// The body is read fully as text and parsed; a non-JSON body throws a JSONException
			// that the catch below turns into the generic itinerary error.
			JSONObject json = new JSONObject(NetworkClient.getInstance().execute(request, 90000L, 0).body().string());
			// This check must come before the plain "data" branch; otherwise a reply with no
			// payment link would be returned as a successful Response. The error message is
			// formatted with the provider's name.
			if(JsonUtils.has(json, "data") && StringUtils.isEmpty(JsonUtils.getString(JsonUtils.getJSONObject(json, "data"), "paymentLink"))) {
				StringBuilder builder = new StringBuilder("Null payment URL");
				builder.append(Constants.SEPARATOR);
				builder.append("Request: ").append(jsonObject.toString());
				builder.append(Constants.SEPARATOR).append("Response: ").append(json.toString());
				return new LoaderResult<Response>(new Exception(getContext().getString(R.string.ifl_error_itinerary_creation, arguments.getFlightFare().getProvider().getName())));
			}else if(JsonUtils.has(json, "data")) {
				Response response = new Response();
				JSONObject data = JsonUtils.getJSONObject(json, "data");
				// Every field is optional; a missing key leaves the Response field at 0, 0f or
				// null.
				if(JsonUtils.has(data, "statusCode")) {
					response.setStatusCode(JsonUtils.getInteger(data, "statusCode"));
				}
				if(JsonUtils.has(data, "currentFare")) {
					response.setCurrentFare(JsonUtils.getInteger(data, "currentFare"));
				}
				if(JsonUtils.has(data, "changedFare")) {
					response.setChangedFare(JsonUtils.getInteger(data, "changedFare"));
				}
				if(JsonUtils.has(data, "couponAppliedMsg")) {
					response.setCouponAppliedMsg(JsonUtils.getString(data, "couponAppliedMsg"));
				}
				if(JsonUtils.has(data, "paymentLink")) {
					response.setPaymentLink(JsonUtils.getString(data, "paymentLink"));
				}
				if(JsonUtils.has(data, "returnUrl")) {
					response.setReturnUrl(JsonUtils.getString(data, "returnUrl"));
				}
				if(JsonUtils.has(data, "burnAmount")) {
					// burnAmount is read as a double and narrowed to float for the Response.
					response.setBurnAmount(JsonUtils.getDouble(data, "burnAmount").floatValue());
				}
				return new LoaderResult<Response>(response);
			}else if(JsonUtils.has(json, "errors")) {
				JSONObject errorJson = JsonUtils.getJSONObject(json, "errors");
				// A missing code becomes -1 and a missing message becomes null, so callers can
				// still branch on the ResultException's code.
				int errorCode = JsonUtils.has(errorJson, "code") ? JsonUtils.getInteger(errorJson, "code").intValue() : -1;
				String errorMsg = JsonUtils.has(errorJson, "message") ? JsonUtils.getString(errorJson, "message") : null;
				ResultException e = new ResultException(errorCode, errorMsg);
				return new LoaderResult<Response>(e);
			} else {
				return new LoaderResult<Response>(new Exception(getContext().getString(R.string.ifl_error_itinerary_creation, arguments.getFlightFare().getProvider().getName())));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Reached only after an exception from building, sending or parsing the request.
        return new LoaderResult<Response>(new Exception(getContext().getString(R.string.ifl_error_itinerary_creation, arguments.getFlightFare().getProvider().getName())));
    }

	/**
	 * Serializes the booking arguments into the itinerary payload. A JSONException stops filling
	 * and returns the fields put so far. Runtime exceptions, such as those from getFlightJson or
	 * an empty traveller list, are not caught here and instead reach loadInBackground's catch.
	 */
	private JSONObject getRequestJson() {
		JSONObject jsonObject = new JSONObject();
		try {
            jsonObject.put("providerId", arguments.getFlightFare().getProvider().getId());
            jsonObject.put("flightSearchRequest", getFlightSearchRequestJsonObject(arguments.getFlightSearchRequest()));
            jsonObject.put("currency", CurrencyFormatter.getInstance().getCurrencyCode());
            jsonObject.put("totalFare", arguments.getFlightFare().getTotalFare());
            jsonObject.put("flightClass", arguments.getFlightSearchRequest().getTravelClass().getApiName());
            jsonObject.put("fareKey", arguments.getFlightFare().getKey());
            jsonObject.put("providerKeys", arguments.getFlightFare().getProviderFareKey());
            // "refundable" is written only for the two known refund types; any other type leaves
            // the key out.
            if(arguments.getFlightFare().getRefundType() == FlightFare.RefundType.REFUNDABLE) {
                jsonObject.put("refundable", true);
            }else if(arguments.getFlightFare().getRefundType() == FlightFare.RefundType.NON_REFUNDABLE) {
                jsonObject.put("refundable", false);
            }

            JSONObject flightsObject = new JSONObject();
            JSONArray departArray = new JSONArray();
            JSONArray returnArray = new JSONArray();

            // Outbound flights always come from the main combination. The return array stays empty
            // for one-way results but is still sent as "returnFlights".
            for(Flight flight : arguments.getFlightResult().getFlightCombination().getFlights()) {
            	departArray.put(getFlightJson(flight));
            }
            if(arguments.getFlightResult() instanceof ReturnFlightResult) {
            	for(Flight flight : ((ReturnFlightResult)arguments.getFlightResult()).getInboundFlightCombination().getFlights()) {
                	returnArray.put(getFlightJson(flight));
                }
            }

            flightsObject.put("onwardFlights", departArray);
            flightsObject.put("returnFlights", returnArray);

            jsonObject.put("flightsList", flightsObject);

            // Passengers are serialized in list order, one array element each.
            JSONArray paxJSONArray = new JSONArray();
            for(Traveller traveller : arguments.getTravellers()) {
                paxJSONArray.put(traveller.toJsonObject());
            }
            jsonObject.put("paxList", paxJSONArray);

            jsonObject.put("mobile", arguments.getPhoneNumber());
            jsonObject.put("email", arguments.getEmail());
            if(StringUtils.isNotEmpty(arguments.getCouponCode())) {
                jsonObject.put("couponCode", arguments.getCouponCode());
            }
            // The burn amount is sent as a string, and "0" is sent when the burn option is off.
            if(arguments.isUseBurnAmount()) {
                jsonObject.put("burnAmount", String.valueOf(arguments.getFlightFare().getBurnAmount()));
            }else {
                jsonObject.put("burnAmount", "0");
            }

            // The lead name fields come from the first traveller. An empty list throws
            // IndexOutOfBoundsException, which escapes the JSONException catch and becomes the
            // generic error in loadInBackground.
            jsonObject.put("title", arguments.getTravellers().get(0).getTitle());
            jsonObject.put("firstName", arguments.getTravellers().get(0).getFirstName());
            jsonObject.put("lastName", arguments.getTravellers().get(0).getLastName());


        } catch (JSONException e) {
            e.printStackTrace();
        }
		return jsonObject;
	}

	/**
	 * Describes one flight leg. It reads fare-level baggage data from arguments, so it depends on
	 * the same FlightBookingArguments as the rest of the payload.
	 */
	private JSONObject getFlightJson(Flight flight) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("originAirportCode", flight.getDepartAirport().getCode());
        jsonObject.put("destAirportCode", flight.getArriveAirport().getCode());
        jsonObject.put("flightNumber", flight.getNumber());
        jsonObject.put("airlineCode", flight.getAirline().getCode());
        jsonObject.put("airlineName", flight.getAirline().getName());
        // One formatter is reused by switching its time zone before each format call. Take-off is
        // therefore shown in local time at the departure airport and landing in local time at the
        // arrival airport, and swapping the order of these calls would mix the zones.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        sdfTime.setTimeZone(flight.getDepartAirport().getTimeZone());
        jsonObject.put("takeOffTime",  sdfTime.format(flight.getDepartTime()));
        sdfTime.setTimeZone(flight.getArriveAirport().getTimeZone());
        jsonObject.put("landingTime",  sdfTime.format(flight.getArriveTime()));
        jsonObject.put("duration", flight.getDuration());
        
        // scheduleData is split on '|', and the fifth field (index 4) must be an integer. Fewer
        // fields throw ArrayIndexOutOfBoundsException and a non-numeric field throws
        // NumberFormatException; both propagate up to loadInBackground.
        String [] similarFlightsSchedule = flight.getScheduleData().split("\\|");
        jsonObject.put("arriveOffset", Integer.parseInt(similarFlightsSchedule[4]));
		
        IFlightFare fare = arguments.getFlightFare();
        // handBaggageOnly is added only when the fare's baggage map has an entry for this flight,
        // a lookup that depends on Flight's equals and hashCode.
        if(fare.getFlightToBaggageInfo().containsKey(flight)) {
        	jsonObject.put("handBaggageOnly", fare.getFlightToBaggageInfo().get(flight).isHandBaggageOnly());
        }
		return jsonObject;
	}
	
	/**
	 * Each date is sent twice: as epoch milliseconds in a string, and formatted ddMMyyyy. For
	 * example, the fifth of March becomes "05" then "03" then the four-digit year.
	 */
	private JSONObject getFlightSearchRequestJsonObject(FlightSearchRequest flightSearchRequest) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("departAirportCode", flightSearchRequest.getDepartAirport().getCode());
		jsonObject.put("departAirportName", flightSearchRequest.getDepartAirport().getName());
		jsonObject.put("arriveAirportCode", flightSearchRequest.getArriveAirport().getCode());
		jsonObject.put("arriveAirportName", flightSearchRequest.getArriveAirport().getName());
		jsonObject.put("departCity", flightSearchRequest.getDepartAirport().getCity());
		jsonObject.put("arriveCity", flightSearchRequest.getArriveAirport().getCity());
		jsonObject.put("departDate", Long.toString(flightSearchRequest.getDepartDate().getTime()));
		jsonObject.put("formattedDepartDate", new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightSearchRequest.getDepartDate()));
		// Return-date fields appear only for return searches, and "roundTrip" carries the same
		// flag.
		if(flightSearchRequest.isReturnSearch()) {
			jsonObject.put("returnDate", Long.toString(flightSearchRequest.getReturnDate().getTime()));
			jsonObject.put("formattedReturnDate", new SimpleDateFormat("ddMMyyyy", Locale.ENGLISH).format(flightSearchRequest.getReturnDate()));
		}
		jsonObject.put("numberOfAdults", flightSearchRequest.getAdultCount());
		jsonObject.put("numberOfChildren", flightSearchRequest.getChildCount());
		jsonObject.put("numberOfInfants", flightSearchRequest.getInfantCount());
		jsonObject.put("FlightClass", flightSearchRequest.getTravelClass().getApiName());
		jsonObject.put("roundTrip", flightSearchRequest.isReturnSearch());
		jsonObject.put("version", "2.0");
		
		return jsonObject;
	}
	
	/**
	 * Parsed itinerary reply. Fares are whole numbers, and any field the server omitted stays at
	 * 0, 0f or null.
	 */
	public static class Response {

		private int statusCode;
		private int currentFare;
		private int changedFare;
		private String couponAppliedMsg;
		private String paymentLink;
		private float burnAmount;
		private String returnUrl;
		
		public int getStatusCode() {
			return statusCode;
		}
		public void setStatusCode(int statusCode) {
			this.statusCode = statusCode;
		}
		public int getCurrentFare() {
			return currentFare;
		}
		public void setCurrentFare(int currentFare) {
			this.currentFare = currentFare;
		}
		public int getChangedFare() {
			return changedFare;
		}
		public void setChangedFare(int changedFare) {
			this.changedFare = changedFare;
		}
		public String getCouponAppliedMsg() {
			return couponAppliedMsg;
		}
		public void setCouponAppliedMsg(String couponAppliedMsg) {
			this.couponAppliedMsg = couponAppliedMsg;
		}
		public String getPaymentLink() {
			return paymentLink;
		}
		public void setPaymentLink(String paymentLink) {
			this.paymentLink = paymentLink;
		}
		public String getReturnUrl() {
			return returnUrl;
		}
		public void setReturnUrl(String returnUrl) {
			this.returnUrl = returnUrl;
		}
		public float getBurnAmount() {
			return burnAmount;
		}
		public void setBurnAmount(float burnAmount) {
			this.burnAmount = burnAmount;
		}

	}
}
