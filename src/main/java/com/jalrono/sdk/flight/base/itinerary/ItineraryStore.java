/*
 * Fetches trips from the sync service, turns their JSON into itinerary objects, and uploads a
 * single flight itinerary back. A fetch builds a URL with FlightUrlBuilder, gets a JSONObject
 * through NetworkClient, and passes it down the parsers: the response, each trip's itineraries
 * array, then each itinerary with its segments and passengers. Only trips with version 1 and
 * itineraries with typeVersion 1 and type FLIGHT produce objects. A bad segment or passenger fails
 * its itinerary, a bad itinerary is skipped within its trip, and in a full fetch a bad trip is
 * skipped within the response.
 */
package com.jalrono.sdk.flight.base.itinerary;

import android.content.Context;

import com.jalrono.sdk.flight.base.auth.AccessTokenManager;
import com.jalrono.sdk.flight.base.common.DateUtils;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatus;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightPax;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.entity.trip.ItineraryWrapper;
import com.jalrono.sdk.flight.base.entity.trip.TravelItinerary;
import com.jalrono.sdk.flight.base.exception.TripParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItineraryStore
{

    public static final String TAG = ItineraryStore.class.getSimpleName();

    /**
     * Used to build sync URLs and to look up the user's email when saving.
     */
    private Context context;

    public ItineraryStore(Context context)
    {
        this.context = context;
    }

    /**
     * Requests the sync URL built with the flag set to true and parses every trip.
     * TripParseException is thrown only when the response has no trips value, and an IOException
     * from the request reaches the caller unchanged.
     */
    public List<Itinerary> fetchAllItineraries() throws TripParseException, IOException
    {
        String request = FlightUrlBuilder.buildSkipDeletedSyncUrl(true);
        JSONObject response;
        try
        {
            response = NetworkClient.getInstance().get(JSONObject.class, request);
            return parseResponse(response);
        }
        catch (IOException e)
        {
            throw e;
        }
    }

    /**
     * Only the first email id is used, and an empty string goes into the URL when none is given.
     */
    public Itinerary fetchItinerary(String bookingId, String... emailIds) throws IOException, TripParseException {
        NetworkClient networkClient = NetworkClient.getInstance();
        String url = FlightUrlBuilder.buildTripSyncByIdsUrl(context, bookingId, emailIds != null && emailIds.length > 0 ? emailIds[0] : "");
        JSONObject response = networkClient.get(JSONObject.class, url);
        return parseSingleItinerary(response);
    }

    /**
     * Only the first trip and its first parsed itinerary are used. An empty trips array makes
     * getJSONObject(0) throw a JSONException, which is printed, and null is returned. A trip with
     * an unsupported version throws TripParseException to the caller.
     */
    private Itinerary parseSingleItinerary(JSONObject response) throws TripParseException
    {
        List<Itinerary> itineraries = new ArrayList<Itinerary>();
        Itinerary itinerary = null;
        if (!JsonUtils.hasValue(response, "trips")) {
            throw new TripParseException("Unable to parse trips");
        }

        JSONArray tripArray = JsonUtils.optJSONArray(response, "trips");
        try
        {
            JSONObject trip = tripArray.getJSONObject(0);
            itineraries = parseItineraries(trip);
            itinerary = itineraries.isEmpty() ? null : itineraries.get(0);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return itinerary;
    }

    /**
     * Each trip is parsed on its own. A trip that is not a JSON object, or that fails the version
     * or itineraries check, is printed and skipped, so the result holds the itineraries of the
     * remaining trips.
     */
    private List<Itinerary> parseResponse(JSONObject response) throws TripParseException
    {
        List<Itinerary> itineraries = new ArrayList<Itinerary>();
        if (!JsonUtils.hasValue(response, "trips"))
        {
            throw new TripParseException("Unable to parse trips");
        }

        JSONArray tripArray = JsonUtils.optJSONArray(response, "trips");

        for (int i = 0; i < tripArray.length(); i++)
        {
            try
            {
                JSONObject trip = tripArray.getJSONObject(i);
                itineraries.addAll(parseItineraries(trip));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            catch (TripParseException e) {
                e.printStackTrace();
            }
        }
        return itineraries;
    }

    /**
     * Public and static, so a single trip object can be parsed without a store instance. A missing
     * version counts as 0 and is rejected, and version 2 likewise throws before any itinerary is
     * read.
     */
    public static List<Itinerary> parseItineraries(JSONObject trip)
        throws TripParseException
    {
        int version = JsonUtils.optInt(trip, "version", 0);
        if (version != 1)
        {
            throw new TripParseException("Unsupported trip version");
        }
        if (!JsonUtils.hasValue(trip, "itineraries"))
        {
            throw new TripParseException("Itineraries are not parsable");
        }

        JSONArray itineraryArray = JsonUtils.optJSONArray(trip, "itineraries");
        List<Itinerary> itineraries = new ArrayList<Itinerary>();

        for (int i = 0; i < itineraryArray.length(); i++)
        {

            JSONObject itineraryJson;
            try
            {
                // Entries that are not JSON objects are skipped without any output.
                itineraryJson = itineraryArray.getJSONObject(i);
            }
            catch (JSONException e1)
            {
                // Do Nothing, continue with next itinerary
                continue;
            }
            {
                try
                {
                    // A null result means the type is not FLIGHT, and that entry is dropped. Any
                    // exception from one itinerary is printed and the loop moves on, so one bad
                    // itinerary does not lose the rest of the trip.
                    FlightItinerary flightItinerary = parseFlightItinerary(itineraryJson);
                    if (flightItinerary != null)
                    {
                        itineraries.add(flightItinerary);
                    }
                } catch (TripParseException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return itineraries;
    }

    /**
     * Returns null, not an exception, for a typeVersion 1 entry whose type is missing or is not
     * FLIGHT, compared case-insensitively. Missing scalar fields get whatever the JsonUtils opt
     * methods return for an absent key.
     */
    private static FlightItinerary parseFlightItinerary(JSONObject itineraryJson)
        throws TripParseException
    {
        FlightItinerary flightItinerary = null;

        int typeVersion = JsonUtils.optInt(itineraryJson, "typeVersion", 0);
        if (typeVersion != 1)
        {
            throw new TripParseException("Type Version not supported");
        }
        if (JsonUtils.hasValue(itineraryJson, "type")
                && "FLIGHT".equalsIgnoreCase(JsonUtils.optString(itineraryJson, "type")))
        {

            flightItinerary = new FlightItinerary();
            flightItinerary.setBookingId(JsonUtils.optString(itineraryJson, "pnr"));
            flightItinerary.setProviderId(JsonUtils.optInt(itineraryJson, "providerId"));
            flightItinerary.setProviderPhone(JsonUtils.optString(itineraryJson, "providerPhoneNo"));
            flightItinerary.setEmail(JsonUtils.optString(itineraryJson, "email"));
            flightItinerary.setUserEmail(JsonUtils.optString(itineraryJson, "userEmail"));
            flightItinerary.setDeleted(JsonUtils.optBoolean(itineraryJson, "deleted"));
            flightItinerary.setFirstName(JsonUtils.optString(itineraryJson, "firstName"));
            flightItinerary.setLastName(JsonUtils.optString(itineraryJson, "lastName"));
            flightItinerary.setCreationSource(Itinerary.CreationSource.fromName(JsonUtils.optString(itineraryJson, "creationSrc")));
            // lastUpdate is read as epoch milliseconds. Without the key the date is null rather
            // than the epoch.
            flightItinerary.setLastUpdated(JsonUtils.hasValue(itineraryJson, "lastUpdate") ? new Date(
                JsonUtils.optLong(itineraryJson, "lastUpdate")) : null);
            flightItinerary.setCancelled(JsonUtils.optBoolean(itineraryJson, "cancelled"));
            flightItinerary.setProviderName(JsonUtils.optString(itineraryJson, "providerName"));
            // The provider email is filled from the same email key as setEmail above.
            flightItinerary.setProviderEmail(JsonUtils.optString(itineraryJson, "email"));
            flightItinerary.setBookingStatus(BookingStatus.parse(JsonUtils.optString(
                itineraryJson, "tripStatus")));

            // Segments are required; without them the whole itinerary is rejected, even though its
            // fields have already been set.
            if (!JsonUtils.hasValue(itineraryJson, "segments"))
            {
                throw new TripParseException("Unable to parse segments");
            }

            JSONArray segmentArray = JsonUtils.optJSONArray(itineraryJson, "segments");

            for (int j = 0; j < segmentArray.length(); j++)
            {
                try
                {
                    JSONObject segmentJson = segmentArray.getJSONObject(j);

                    FlightSegment flightSegment = new FlightSegment();
                    flightSegment.setPnr(JsonUtils.optString(segmentJson, "segmentPNR"));
                    flightSegment.setOrigin(JsonUtils.optString(segmentJson, "origin"));

                    flightSegment
                        .setDepartAirportCode(JsonUtils.optString(segmentJson, "departAirportCode"));
                    flightSegment.setDepartAirport(JsonUtils.optString(segmentJson, "departAirport"));
                    flightSegment
                        .setDepartTimezone(JsonUtils.optString(segmentJson, "departTimezone"));
                    flightSegment.setDepartureTerminal(JsonUtils.optString(segmentJson,
                        "departureTerminal"));
                    flightSegment.setDestination(JsonUtils.optString(segmentJson, "destination"));

                    flightSegment.setArriveAirportCode(JsonUtils.optString(segmentJson,
                        "arriveAirportCode"));
                    flightSegment.setArriveAirport(JsonUtils.optString(segmentJson, "arriveAirport"));
                    flightSegment
                        .setArriveTimezone(JsonUtils.optString(segmentJson, "arriveTimezone"));
                    flightSegment.setArrivalTerminal(JsonUtils.optString(segmentJson,
                        "arrivalTerminal"));

                    flightSegment.setAirlineName(JsonUtils.optString(segmentJson, "airlineName"));
                    flightSegment.setAirlineCode(JsonUtils.optString(segmentJson, "airlineCode"));
                    flightSegment.setFlightNumber(JsonUtils.optString(segmentJson, "flightNumber"));
                    flightSegment.setAircraft(JsonUtils.optString(segmentJson, "aircraft"));

                    flightSegment.setAirlinePhone(JsonUtils.optString(segmentJson, "airlinePhone"));

                    // Scheduled times are always set, from whatever optLong returns when the key
                    // is absent. Estimated and actual times stay null when their keys are absent.
                    flightSegment.setScheduledDeparture(new Date(JsonUtils.optLong(segmentJson,
                        "scheduledDeparture")));
                    flightSegment.setScheduledArrival(new Date(JsonUtils.optLong(segmentJson,
                        "scheduledArrival")));
                    flightSegment.setEstimatedDeparture(JsonUtils.hasValue(segmentJson,
                        "estimatedDeparture") ? new Date(JsonUtils.optLong(segmentJson,
                        "estimatedDeparture")) : null);
                    flightSegment.setEstimatedArrival(JsonUtils.hasValue(segmentJson,
                        "estimatedArrival") ? new Date(JsonUtils.optLong(segmentJson,
                        "estimatedArrival")) : null);
                    flightSegment.setActualDeparture(JsonUtils.hasValue(segmentJson,
                        "actualDeparture") ? new Date(JsonUtils.optLong(segmentJson,
                        "actualDeparture")) : null);
                    flightSegment.setActualArrival(JsonUtils.hasValue(segmentJson, "actualArrival") ? new Date(
                        JsonUtils.optLong(segmentJson, "actualArrival")) : null);
                    flightSegment.setCheckinUrl(JsonUtils.optString(segmentJson, "checkinUrl"));

                    flightSegment.setBookingClass(JsonUtils.optString(segmentJson, "bookingClass"));
                    flightSegment.setDelayInfoAvailable(JsonUtils.optBoolean(segmentJson,
                                                                             "isDelayInfoAvailable", false));
                    // Each segment links back to its itinerary. The list is created on the first
                    // segment, so an empty segments array leaves getSegments null.
                    flightSegment.setFlightItinerary(flightItinerary);

                    if (flightItinerary.getSegments() == null)
                    {
                        flightItinerary.setSegments(new ArrayList<FlightSegment>());
                    }
                    flightItinerary.getSegments().add(flightSegment);
                }
                catch (Exception e)
                {
                    // A failure in any single segment rejects the whole itinerary, and the
                    // original exception is not attached as the cause.
                    throw new TripParseException("Unable to parse segment");
                }
            }

            // Passengers are optional, but an entry that is not a JSON object rejects the whole
            // itinerary.
            if (JsonUtils.hasValue(itineraryJson,"passengers"))
            {
                JSONArray passengerArray = JsonUtils.optJSONArray(itineraryJson, "passengers");

                for (int j = 0; j < passengerArray.length(); j++)
                {
                    JSONObject paxJson;
                    try
                    {
                        paxJson = passengerArray.getJSONObject(j);
                    }
                    catch (JSONException e1)
                    {
                        throw new TripParseException("Unable to parse");
                    }

                    FlightPax pax = new FlightPax();
                    pax.setFlightItinerary(flightItinerary);

                    pax.setName(JsonUtils.optString(paxJson, "name"));
                    pax.setSeat(JsonUtils.optString(paxJson, "seat"));

                    pax.setFlightItinerary(flightItinerary);

                    // As with segments, the list stays null when there are no passengers.
                    if (flightItinerary.getPassengers() == null)
                    {
                        flightItinerary.setPassengers(new ArrayList<FlightPax>());
                    }
                    flightItinerary.getPassengers().add(pax);
                }
            }

        }
        return flightItinerary;
    }

    /**
     * Wraps one flight itinerary in a trip envelope with a one-element itineraries array and posts
     * it as JSON. An itinerary that is not a FlightItinerary or is not valid is ignored without
     * notice. Any exception, including a network error, is only printed.
     */
    public void saveItinerary(TravelItinerary itinerary) {
        try {
            JSONObject trip;
            if (isSaveable(itinerary)) {
                ItineraryWrapper itineraryWrapper = new ItineraryWrapper();
                itineraryWrapper.setCreationDate(DateUtils.now());
                // The PNR is used both as the wrapper id and in its name, which is "FLIGHT "
                // followed by the PNR.
                itineraryWrapper.setName("FLIGHT " + itinerary.getPnr());
                itineraryWrapper.setId(itinerary.getPnr());
                itineraryWrapper.setVersion(itinerary.getTypeVersion());

                // The email comes from the signed-in user profile when the token belongs to the
                // current domain, and otherwise from CommonUtils.getPrimaryGoogleAccount. It is
                // set on the itinerary before the itinerary is serialized below.
                if (AccessTokenManager.getInstance(context).isTokenForCurrentDomain()) {
                    itinerary.setUserEmail(AccessTokenManager.getInstance(context).getUserProfile().getEmail());
                } else {
                    itinerary.setUserEmail(CommonUtils.getPrimaryGoogleAccount(context));
                }

                // The wrapper is serialized first, and the itineraries key is added to its JSON
                // afterwards.
                trip = itineraryWrapper.toJsonObject();


                JSONObject jsonObj = itinerary.toJsonObject();
                JSONArray itineraries = new JSONArray();
                itineraries.put(jsonObj);
                trip.put("itineraries", itineraries);

                if (trip != null) {
                    new StringBuilder("JSON Trip:").append(trip);
                    // The upload URL uses CommonUtils.getUserEmail, a separate lookup from the
                    // email set on the itinerary above.
                    String url = FlightUrlBuilder.buildTripSyncUrl(context, CommonUtils.getUserEmail(context));

                    NetworkClient.getInstance().send(String.class, url, NetworkClient.MediaTypes.JSON, trip.toString());


                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only for a FlightItinerary whose isValid returns true.
     */
    private boolean isSaveable(TravelItinerary itinerary) {
        boolean saveable = false;

        if (itinerary instanceof FlightItinerary) {
            if (itinerary.isValid()) {
                saveable = true;
            }
        }
        return saveable;
    }
}
