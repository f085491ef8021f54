/*
 * Keeps the signed-in user's trips in step between a remote trips endpoint and the local ORMLite
 * tables, and posts single trips back to it. sync() reads the last-sync timestamp from the default
 * SharedPreferences and passes it to fetchTrips, which turns the response's "trips" array into
 * Itinerary objects through parseItineraries and the flight, train and hotel parsers. saveTrips
 * compares those with getLocalTrips and inserts or replaces rows, and sync() then stores the
 * largest fetched lastUpdated as the next timestamp. sendTrip wraps one flight or train itinerary
 * into a trip payload and posts it. LoginReceiver either posts an empty payload and syncs, or,
 * when signed out, deletes synced rows and clears the timestamp.
 */
package com.jalrono.mypnrlib.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.ClientIdentifier;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonMapperProvider;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.MyPNR;
import com.jalrono.mypnrlib.common.UrlBuilder;
import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.exception.TripParseException;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.ItineraryWrapper;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.BookingStatus;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.Hotel;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.j256.ormlite.dao.Dao;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance holds only a Context; all database access goes through
 * OrmDatabaseHelper.getInstance(context) and all preference access through that context's default
 * SharedPreferences.
 */
public class TripSyncHelper {

    public static final String TAG = TripSyncHelper.class.getSimpleName();

    /**
     * Preference key that sync() reads and writes and LoginReceiver removes on logout; while it is
     * absent, sync() sends a null lastSync.
     */
    private static final String KEY_LAST_SYNC_TIMESTAMP = "KEY_LAST_SYNC_TIMESTAMP";

    private Context context;

    /**
     * The context is kept as given and used for preferences, the database helper and, in sendTrip,
     * the client identifier.
     */
    public TripSyncHelper(Context context) {
        this.context = context;
    }

    /**
     * Does nothing unless SocialManager reports a signed-in user. The fetch and database work run
     * on the calling thread, and LoginReceiver calls this from AsyncTask.doInBackground.
     */
    public void sync() {
        if (SocialManager.getInstance().isLoggedIn()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The contains check separates a stored timestamp from "never synced"; getLong alone
            // would return 0 for a missing key, whereas here a missing key becomes null.
            Long lastSync = prefs.contains(KEY_LAST_SYNC_TIMESTAMP) ? prefs.getLong(KEY_LAST_SYNC_TIMESTAMP, 0) : null;

            // Declared outside the try so that an I/O or parse failure in fetchTrips leaves it
            // null, and the timestamp below is not advanced.
            List<Itinerary> fetchedItineraries = null;

            try {
                // If fetchTrips throws, saveTrips is skipped; exceptions are only printed, so
                // sync() never reports failure to its caller.
                fetchedItineraries = fetchTrips(lastSync);
                saveTrips(fetchedItineraries);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (TripParseException e) {
                e.printStackTrace();
            }

            // The timestamp moves only when at least one itinerary came back; an empty list keeps
            // the previous value, so the next request starts from the same point. Invalid
            // itineraries that saveTrips skips still count here.
            if (fetchedItineraries != null && !fetchedItineraries.isEmpty()) {
                // Starts at 0, so if every fetched itinerary has a null lastUpdated, 0 is stored
                // and the next sync sends 0 instead of null. Example: lastUpdated values 1000,
                // null and 2500 store 2500.
                long maxLastUpdated = 0;
                for (Itinerary itinerary : fetchedItineraries) {
                    if (itinerary.getLastUpdated() != null &&
                            maxLastUpdated < itinerary.getLastUpdated().getTime()) {
                        maxLastUpdated = itinerary.getLastUpdated().getTime();
                    }
                }

                // commit() writes synchronously before sync() returns; its boolean result is not
                // checked.
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                        .putLong(KEY_LAST_SYNC_TIMESTAMP, maxLastUpdated)
                        .commit();
            }

        }
    }

    /**
     * Two passes: the first decides which fetched itineraries should be added or should replace
     * local data, the second writes each chosen one through its type's DAO, first deleting any row
     * with the same PNR or booking. SQL failures are printed per trip and do not stop the others.
     */
    private void saveTrips(List<Itinerary> fetchedTrips) {
        List<Itinerary> tripsToBeSaved = new ArrayList<Itinerary>();
        // This list holds only valid travel itineraries and all hotel itineraries, so a local trip
        // that fails isValid() counts as absent and its fetched copy is saved as new.
        List<Itinerary> localTrips = getLocalTrips();
        for (Itinerary fetchedTrip : fetchedTrips) {

            // Fetched TravelItinerary objects that fail isValid() are never compared or saved.
            if (fetchedTrip instanceof TravelItinerary && !((TravelItinerary) fetchedTrip).isValid()) {
                continue;
            }

            // contains and indexOf rely on Itinerary.equals, so the fields it compares decide
            // whether a fetched trip matches a local one.
            if (!localTrips.contains(fetchedTrip)) {
                tripsToBeSaved.add(fetchedTrip);
            } else {
                Itinerary oldTrip = localTrips.get(localTrips.indexOf(fetchedTrip));
                if (oldTrip.getLastUpdated() == null || fetchedTrip.getLastUpdated() == null) {
                    // Exactly one timestamp is null here, and only a null local timestamp leads to
                    // a save; a fetched trip without lastUpdated never overwrites a dated local
                    // one.
                    if (oldTrip.getLastUpdated() != null || fetchedTrip.getLastUpdated() != null) {
                        if (oldTrip.getLastUpdated() == null && // fetched trip last updated
                                fetchedTrip.getLastUpdated() != null) {
                            // then save
                            tripsToBeSaved.add(fetchedTrip);
                        }
                    } else { // both null, local can't confirm, so save
                        tripsToBeSaved.add(fetchedTrip);
                    }
                } else { // both not null, only trips created via IXIBOOK replace the local ones
                    // The two timestamps are never compared in this branch, so a newer fetched
                    // trip from another source does not replace the local one; enum constants are
                    // safely compared with ==.
                    if (fetchedTrip.getCreationSource() == Itinerary.CreationSource.IXIBOOK) {
                        tripsToBeSaved.add(fetchedTrip);
                    }
                }
            }
        }

        // Each instanceof branch picks the DAO for its concrete type; an itinerary of none of
        // these three types is not written.
        for (Itinerary tripToBeSaved : tripsToBeSaved) {

            if (tripToBeSaved instanceof FlightItinerary) {
                FlightItinerary flightItinerary = (FlightItinerary)tripToBeSaved;
                try {
                    // Replacement is delete-then-create keyed on the "pnr" column, not on the
                    // database id, so the new row gets its own id and only the first matching row
                    // is removed. If create throws after delete, the SQLException is printed and
                    // the old row stays deleted.
                    Dao<FlightItinerary, Integer> dao = OrmDatabaseHelper.getInstance(context)
                            .getFlightItineraryDao();
                    // check if it already exists
                    FlightItinerary localFlightItinerary = dao.queryBuilder()
                            .where()
                            .eq("pnr", flightItinerary.getPnr())
                            .queryForFirst();

                    // delete if exist
                    if (localFlightItinerary != null) {
                        dao.delete(localFlightItinerary);
                    }

                    dao.create(flightItinerary);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (tripToBeSaved instanceof TrainItinerary) {
                TrainItinerary trainItinerary = (TrainItinerary)tripToBeSaved;
                try {
                    // Same delete-then-create on the "pnr" column as the flight branch, using the
                    // train DAO.
                    Dao<TrainItinerary, Integer> dao = OrmDatabaseHelper.getInstance(context)
                            .getTrainItineraryDao();
                    // check if it already exists
                    TrainItinerary localTrainItinerary = dao.queryBuilder()
                            .where()
                            .eq("pnr", trainItinerary.getPnr())
                            .queryForFirst();

                    // delete if exists
                    if (localTrainItinerary != null) {
                        dao.delete(localTrainItinerary);
                    }

                    dao.create(trainItinerary);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            if (tripToBeSaved instanceof HotelItinerary) {
                HotelItinerary hotelItinerary = (HotelItinerary)tripToBeSaved;
                try {
                    // Hotels are matched through their booking: the Booking row with the fetched
                    // providerBookingId is looked up, and its id is used to find the old itinerary
                    // in the "bookingId" column. getBooking() is non-null here because
                    // parseHotelItinerary always sets it.
                    Booking booking = OrmDatabaseHelper.getInstance(context).getHotelBookingDao()
                            .queryBuilder()
                            .where()
                            .eq("providerBookingId", hotelItinerary.getBooking().getProviderBookingId())
                            .queryForFirst();

                    Dao<HotelItinerary, Integer> dao = OrmDatabaseHelper.getInstance(context)
                            .getHotelItineraryDao();

                    // When no booking with that provider id exists, nothing is deleted and the
                    // itinerary is created as new; the old Booking row itself is not deleted here.
                    if (booking != null) {
                        HotelItinerary oldHotelItinerary = dao.queryBuilder()
                                .where()
                                .eq("bookingId", booking.getId())
                                .queryForFirst();

                        if (oldHotelItinerary != null) {
                            dao.delete(oldHotelItinerary);
                        }
                    }
                    dao.create(hotelItinerary);

                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Builds the fetch URL from lastSync (null on a first sync) and a true flag, and reads the
     * response as a JSONObject through CacheManager. A missing "trips" key fails the whole fetch
     * with TripParseException. A malformed trip entry, or one that parseItineraries rejects, is
     * printed and skipped, so the result can be empty without an error. Each trip can yield
     * several itineraries, all flattened into one list.
     */
    private List<Itinerary> fetchTrips(Long lastSync) throws TripParseException, IOException {
        JSONObject jsonObject = CacheManager.getInstance().get(JSONObject.class,
                UrlBuilder.getFetchTripsUrl(true, lastSync));

        if (!JsonUtils.hasKey(jsonObject, "trips")) {
            throw new TripParseException("Unable to parse trips");
        }

        List<Itinerary> trips = new ArrayList<Itinerary>();
        JSONArray tripsArray = JsonUtils.getArray(jsonObject, "trips");
        for (int index = 0; index < tripsArray.length(); index++) {
            try {
                JSONObject tripObject = tripsArray.getJSONObject(index);
                trips.addAll(
                        parseItineraries(tripObject)
                );
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (TripParseException e) {
                e.printStackTrace();
            }
        }

        return trips;
    }


    /**
     * Static and needs no Context. Accepts a trip object only when "version", read with default 0,
     * equals 1, and requires an "itineraries" key. Which entries are kept depends on MyPNR's mode:
     * FLIGHT entries in BOTH or FLIGHT, TRAIN entries in BOTH or TRAIN, HOTEL entries only in
     * FLIGHT, and all others are ignored. Example: in TRAIN mode a trip holding one flight and one
     * train entry yields a list with just the train itinerary.
     */
    public static List<Itinerary> parseItineraries(JSONObject tripObject) throws TripParseException {
        int version = JsonUtils.getIntOrDefault(tripObject, "version", 0);
        if (version != 1) {
            throw new TripParseException("Unsupported trip version");
        }

        if (!JsonUtils.hasKey(tripObject, "itineraries")) {
            throw new TripParseException("Itineraries are not parsable");
        }

        JSONArray itinerariesJsonArray = JsonUtils.getArray(tripObject, "itineraries");

        // The mode is read once before the loop, so every entry of this trip is filtered against
        // the same mode.
        MyPNR.Mode mode = MyPNR.getInstance().getMode();
        List<Itinerary> itineraries = new ArrayList<>();
        for (int i = 0; i < itinerariesJsonArray.length(); i++) {
            JSONObject jsonObject;
            try {
                // Entries that are not JSON objects are skipped silently.
                jsonObject = itinerariesJsonArray.getJSONObject(i);
            } catch (JSONException e) {
                continue;
            }

            // Calling equalsIgnoreCase on the literal means a null type returns false, so such an
            // entry matches no branch and is ignored.
            if ((MyPNR.Mode.BOTH == mode || MyPNR.Mode.FLIGHT == mode)
                    && "FLIGHT".equalsIgnoreCase(JsonUtils.getString(jsonObject, "type"))) {
                // A TripParseException for one itinerary is printed and sent to Crashlytics; any
                // other exception is only printed. Either way that entry is dropped and the
                // remaining entries still parse.
                try {
                    FlightItinerary flightItinerary = parseFlightItinerary(jsonObject);
                    itineraries.add(flightItinerary);
                } catch (TripParseException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ((MyPNR.Mode.BOTH == mode || MyPNR.Mode.TRAIN == mode)
                    && "TRAIN".equalsIgnoreCase(JsonUtils.getString(jsonObject, "type"))) {
                try {
                    TrainItinerary trainItinerary = parseTrainItinerary(jsonObject);
                    itineraries.add(trainItinerary);
                } catch (TripParseException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (MyPNR.Mode.FLIGHT == mode &&
                    "HOTEL".equalsIgnoreCase(JsonUtils.getString(jsonObject, "type"))) {
                try {
                    HotelItinerary hotelItinerary = parseHotelItinerary(jsonObject);
                    itineraries.add(hotelItinerary);
                } catch (TripParseException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return itineraries;
    }

    /**
     * Requires "typeVersion" 1. Top-level fields are copied through JsonUtils getters; "segments"
     * is mandatory and any failure inside one segment rejects the whole itinerary, while
     * "passengers" is optional. Each segment and passenger gets a back-reference to the itinerary
     * and is appended to a list created on first use.
     */
    private static FlightItinerary parseFlightItinerary(JSONObject jsonObject) throws TripParseException {
        int typeVersion = JsonUtils.getIntOrDefault(jsonObject, "typeVersion", 0);
        if (typeVersion != 1) {
            throw new TripParseException("Type Version not supported");
        }

        FlightItinerary flightItinerary = new FlightItinerary();
        flightItinerary.setBookingId(JsonUtils.getString(jsonObject, "pnr"));
        flightItinerary.setProviderId(JsonUtils.getInt(jsonObject, "providerId"));
        flightItinerary.setProviderPhone(JsonUtils.getString(jsonObject, "providerPhoneNo"));
        flightItinerary.setEmail(JsonUtils.getString(jsonObject, "email"));
        flightItinerary.setDeleted(JsonUtils.getBoolean(jsonObject, "deleted"));
        flightItinerary.setFirstName(JsonUtils.getString(jsonObject, "firstName"));
        flightItinerary.setLastName(JsonUtils.getString(jsonObject, "lastName"));
        // CreationSource.parse receives the raw "creationSrc" string; saveTrips uses the result to
        // decide whether a dated trip replaces a local one.
        flightItinerary.setCreationSource(Itinerary.CreationSource.parse(JsonUtils.getString(jsonObject, "creationSrc")));
        // lastUpdated is null when the key is absent, which saveTrips treats as an unconfirmed
        // local copy and which sync() skips when picking the next timestamp.
        flightItinerary.setLastUpdated(JsonUtils.hasKey(jsonObject, "lastUpdate") ?
                new Date(JsonUtils.getLong(jsonObject, "lastUpdate")) : null
        );
        flightItinerary.setProviderName(JsonUtils.getString(jsonObject, "providerName"));
        flightItinerary.setProviderEmail(JsonUtils.getString(jsonObject, "email"));
        flightItinerary.setBookingStatus(BookingStatus.parse(JsonUtils.getString(jsonObject, "tripStatus")));

        if (!JsonUtils.hasKey(jsonObject, "segments")) {
            throw new TripParseException("Unable to parse segments");
        }

        JSONArray segments = JsonUtils.getArray(jsonObject, "segments");
        // An empty segments array passes this loop and leaves the itinerary's segment list null.
        for (int i = 0; i < segments.length(); i++) {
            try {
                JSONObject segment = segments.getJSONObject(i);
                FlightSegment flightSegment = new FlightSegment();
                flightSegment.setPnr(JsonUtils.getString(segment, "segmentPNR"));
                flightSegment.setOrigin(JsonUtils.getString(segment, "origin"));
                flightSegment.setDepartAirportCode(JsonUtils.getString(segment, "departAirportCode"));
                flightSegment.setDepartAirport(JsonUtils.getString(segment, "departAirport"));
                flightSegment.setDepartTimezone(JsonUtils.getString(segment, "departTimezone"));
                flightSegment.setDepartureTerminal(JsonUtils.getString(segment, "departureTerminal"));
                flightSegment.setDestination(JsonUtils.getString(segment, "destination"));
                flightSegment.setArriveAirportCode(JsonUtils.getString(segment, "arriveAirportCode"));
                flightSegment.setArriveAirport(JsonUtils.getString(segment, "arriveAirport"));
                flightSegment.setArriveTimezone(JsonUtils.getString(segment, "arriveTimezone"));
                flightSegment.setArrivalTerminal(JsonUtils.getString(segment, "arrivalTerminal"));
                flightSegment.setAirlineName(JsonUtils.getString(segment, "airlineName"));
                flightSegment.setAirlineCode(JsonUtils.getString(segment, "airlineCode"));
                flightSegment.setFlightNumber(JsonUtils.getString(segment, "flightNumber"));
                flightSegment.setAircraft(JsonUtils.getString(segment, "aircraft"));
                flightSegment.setAirlinePhone(JsonUtils.getString(segment, "airlinePhone"));
                // Scheduled times are always turned into Dates from epoch milliseconds; estimated
                // and actual times become null when absent, and the check-in window fields are
                // left unset.
                flightSegment.setScheduledDeparture(new Date(JsonUtils.getLong(segment, "scheduledDeparture")));
                flightSegment.setScheduledArrival(new Date(JsonUtils.getLong(segment, "scheduledArrival")));
                flightSegment.setEstimatedDeparture(JsonUtils.hasKey(segment, "estimatedDeparture")
                        ? new Date(JsonUtils.getLong(segment, "estimatedDeparture")) : null);
                flightSegment.setEstimatedArrival(JsonUtils.hasKey(segment, "estimatedArrival")
                        ? new Date(JsonUtils.getLong(segment, "estimatedArrival")) : null);
                flightSegment.setActualDeparture(JsonUtils.hasKey(segment, "actualDeparture")
                        ? new Date(JsonUtils.getLong(segment, "actualDeparture")) : null);
                flightSegment.setActualArrival(JsonUtils.hasKey(segment, "actualArrival")
                        ? new Date(JsonUtils.getLong(segment, "actualArrival")) : null);
                flightSegment.setCheckinUrl(JsonUtils.getString(segment, "checkinUrl"));
                flightSegment.setBookingClass(JsonUtils.getString(segment, "bookingClass"));

                if (JsonUtils.hasKey(segment, "checkinWindowStartTime")) {
                    flightSegment.setWebCheckinStart(
                            new Date(JsonUtils.getLong(segment, "checkinWindowStartTime"))
                    );
                }

                if (JsonUtils.hasKey(segment, "checkinWindowEndTime")) {
                    flightSegment.setWebCheckinEnd(
                            new Date(JsonUtils.getLong(segment, "checkinWindowEndTime"))
                    );
                }

                flightSegment.setFlightItinerary(flightItinerary);
                if (flightItinerary.getSegments() == null) {
                    flightItinerary.setSegments(new ArrayList<FlightSegment>());
                }
                flightItinerary.getSegments().add(flightSegment);

            } catch (Exception ex) {
                throw new TripParseException("Unable to parse segment");
            }
        }

        // Passengers are optional, and without the key the passenger list stays null; a non-object
        // entry rejects the whole itinerary.
        if (JsonUtils.hasKey(jsonObject, "passengers")) {
            JSONArray passengers = JsonUtils.getArray(jsonObject, "passengers");
            for (int i = 0; i < passengers.length(); i++) {
                JSONObject passenger;
                try {
                    passenger = passengers.getJSONObject(i);
                } catch (JSONException e) {
                    throw new TripParseException("Unable to parse");
                }

                FlightPax flightPax = new FlightPax();
                flightPax.setFlightItinerary(flightItinerary);
                flightPax.setName(JsonUtils.getString(passenger, "name"));
                flightPax.setSeat(JsonUtils.getString(passenger, "seat"));
                flightPax.setFlightItinerary(flightItinerary);
                if (flightItinerary.getPassengers() == null) {
                    flightItinerary.setPassengers(new ArrayList<FlightPax>());
                }
                flightItinerary.getPassengers().add(flightPax);
            }
        }
        return flightItinerary;
    }

    /**
     * Requires "typeVersion" 1 and reads flat fields from the itinerary object itself, with no
     * segments. The "passengers" array is required: an empty array leaves the passenger list null,
     * and any non-object entry rejects the whole itinerary.
     */
    private static TrainItinerary parseTrainItinerary(JSONObject jsonObject) throws TripParseException {
        int typeVersion = JsonUtils.getIntOrDefault(jsonObject, "typeVersion", 0);
        if (typeVersion != 1) {
            throw new TripParseException("Type Version not supported");
        }

        TrainItinerary trainItinerary = new TrainItinerary();
        trainItinerary.setPnr(JsonUtils.getString(jsonObject, "pnr"));
        trainItinerary.setDeleted(JsonUtils.getBoolean(jsonObject, "deleted"));
        trainItinerary.setTrainNumber(JsonUtils.getString(jsonObject, "trainNumber"));
        trainItinerary.setTrainName(JsonUtils.getString(jsonObject, "trainName"));
        trainItinerary.setDepartStationName(JsonUtils.getString(jsonObject, "departStationName"));
        trainItinerary.setDepartStationCode(JsonUtils.getString(jsonObject, "departStationCode"));
        trainItinerary.setBoardingStationName(JsonUtils.getString(jsonObject, "boardingStationName"));
        trainItinerary.setBoardingStationCode(JsonUtils.getString(jsonObject, "boardingStationCode"));
        // Board and deboard times are always non-null Dates here, which satisfies the extra checks
        // isItineraryValid applies to trains before sending.
        trainItinerary.setScheduledBoardTime(new Date(JsonUtils.getLong(jsonObject, "scheduledBoardTime")));
        trainItinerary.setArriveStationName(JsonUtils.getString(jsonObject, "arriveStationName"));
        trainItinerary.setArriveStationCode(JsonUtils.getString(jsonObject, "arriveStationCode"));
        trainItinerary.setDeboardingStationName(JsonUtils.getString(jsonObject, "deboardingStationName"));
        trainItinerary.setDeboardingStationCode(JsonUtils.getString(jsonObject, "deboardingStationCode"));
        trainItinerary.setScheduledDeboardTime(new Date(JsonUtils.getLong(jsonObject, "scheduledDeboardTime")));
        trainItinerary.setFare(JsonUtils.getInt(jsonObject, "fare"));
        trainItinerary.setFareClass(JsonUtils.getString(jsonObject, "fareClass"));
        trainItinerary.setQuota(JsonUtils.getString(jsonObject, "quota"));
        trainItinerary.setChartPrepared(JsonUtils.getBoolean(jsonObject, "chartPrepared"));
        trainItinerary.setScheduleUpdated(JsonUtils.getBoolean(jsonObject, "scheduleUpdated"));
        trainItinerary.setCreationSource(Itinerary.CreationSource.parse(JsonUtils.getString(jsonObject, "creationSrc")));

        // As for flights, an absent "lastUpdate" leaves lastUpdated null and affects how saveTrips
        // compares this train with a local copy.
        trainItinerary.setLastUpdated(JsonUtils.hasKey(jsonObject, "lastUpdate") ?
                new Date(JsonUtils.getLong(jsonObject, "lastUpdate")) : null);

        if (!JsonUtils.hasKey(jsonObject, "passengers")) {
            throw new TripParseException("Unable to parse passengers");
        }

        JSONArray paxArray = JsonUtils.getArray(jsonObject, "passengers");
        for (int i = 0; i < paxArray.length(); i++) {
            JSONObject paxObject;
            try {
                paxObject = paxArray.getJSONObject(i);
            } catch (JSONException e) {
                throw new TripParseException("Unable to parse passsenger");
            }
            TrainPax trainPax = new TrainPax();
            trainPax.setName(JsonUtils.getString(paxObject, "name"));
            trainPax.setStatus(JsonUtils.getString(paxObject, "status"));
            trainPax.setSeat(JsonUtils.getString(paxObject, "seat"));
            trainPax.setTrainItinerary(trainItinerary);
            if (trainItinerary.getPassengers() == null) {
                trainItinerary.setPassengers(new ArrayList<TrainPax>());
            }
            trainItinerary.getPassengers().add(trainPax);
        }
        return trainItinerary;
    }

    /**
     * Builds a Hotel and a Booking from one flat object plus the optional nested "address",
     * "location", "contactDetails" and "roomTariff" objects, and attaches both to a new
     * HotelItinerary. Only typeVersion is validated; each nested block is read only when its key
     * is present.
     */
    private static HotelItinerary parseHotelItinerary(JSONObject tripObject) throws TripParseException {
        int typeVersion = JsonUtils.getIntOrDefault(tripObject, "typeVersion", 0);
        if (typeVersion != 1) {
            throw new TripParseException("Type Version not supported");
        }

        HotelItinerary hotelItinerary = new HotelItinerary();
        hotelItinerary.setLastUpdated(JsonUtils.hasKey(tripObject, "lastUpdate") ?
                new Date(JsonUtils.getLong(tripObject, "lastUpdate")) : null);
        hotelItinerary.setCreationSource(Itinerary.CreationSource.parse(JsonUtils.getString(tripObject, "creationSrc")));

        Hotel hotel = new Hotel();
        hotel.setxId(JsonUtils.getInt(tripObject, "hotelId"));
        hotel.setmId(JsonUtils.getString(tripObject, "hotelMongoId"));
        hotel.setName(JsonUtils.getString(tripObject, "hotelName"));
        if (JsonUtils.hasKey(tripObject, "address")) {
            JSONObject addressObject = JsonUtils.getObject(tripObject, "address");
            hotel.setAddressLine1(JsonUtils.getString(addressObject, "address1"));
            hotel.setAddressLine2(JsonUtils.getString(addressObject, "address2"));
            hotel.setAddressLine3(JsonUtils.getString(addressObject, "address3"));
            hotel.setLandmark(JsonUtils.getString(addressObject, "landmark"));
            hotel.setLocality(JsonUtils.getString(addressObject, "locality"));
            hotel.setCity(JsonUtils.getString(addressObject, "cityName"));
            hotel.setState(JsonUtils.getString(addressObject, "stateName"));
            hotel.setCountry(JsonUtils.getString(addressObject, "country"));
            hotel.setPin(JsonUtils.getString(addressObject, "pincode"));
        }
        if (JsonUtils.hasKey(tripObject, "location")) {
            JSONObject locationObject = JsonUtils.getObject(tripObject, "location");
            hotel.setLatitiude(JsonUtils.getDouble(locationObject, "latitude"));
            hotel.setLongitude(JsonUtils.getDouble(locationObject, "longitude"));
        }
        hotel.setTimeZone(JsonUtils.getString(tripObject, "hotelTimeZone"));
        hotel.setCheckInTime(JsonUtils.getString(tripObject, "checkInTime"));
        hotel.setCheckOutTime(JsonUtils.getString(tripObject, "checkOutTime"));
        if (JsonUtils.hasKey(tripObject, "contactDetails")) {
            JSONObject contactDetailsObject = JsonUtils.getObject(tripObject, "contactDetails");
            hotel.setWebsite(JsonUtils.getString(contactDetailsObject, "website"));
            JsonUtils.hasKey(contactDetailsObject, "email");
        }

        Booking booking = new Booking();
        // saveTrips matches hotels on this providerBookingId, so it is the value that decides
        // whether an older local hotel itinerary is replaced.
        booking.setProviderBookingId(JsonUtils.getString(tripObject, "bookingId"));
        booking.setInvoiceId(JsonUtils.getString(tripObject, "invoiceId"));
        booking.setType(Booking.Type.parseType(JsonUtils.getString(tripObject, "subType")));
        booking.setProviderId(JsonUtils.getInt(tripObject, "providerId"));
        // Joins firstName and lastName with one space; what appears for a missing part depends on
        // what JsonUtils.getString returns for it.
        booking.setGuestName(JsonUtils.getString(tripObject, "firstName") + " " + JsonUtils.getString(tripObject, "lastName"));
        booking.setGuestEmail(JsonUtils.getString(tripObject, "userEmail"));
        booking.setGuestPhone(JsonUtils.getString(tripObject, "userPhone"));
        // Check-in and check-out dates are set from epoch milliseconds with no presence check,
        // unlike the nested blocks above.
        booking.setCheckInDate(new Date(JsonUtils.getLong(tripObject, "checkInDate")));
        booking.setCheckOutDate(new Date(JsonUtils.getLong(tripObject, "checkOutDate")));
        if (JsonUtils.hasKey(tripObject, "roomTariff")) {
            JSONObject tariffObject = JsonUtils.getObject(tripObject, "roomTariff");
            booking.setAmount(JsonUtils.getInt(tariffObject, "total"));
        }
        // Adult and child counts are summed over all rooms and the room count is the array length.
        // Example: rooms with 2 adults and 1 child plus 1 adult and 0 children give 3 adults, 1
        // child and 2 rooms. A missing or malformed "rooms" array is printed and leaves all three
        // unset, and so does an error midway, because the setters run after the loop.
        try {
            JSONArray roomsArray = tripObject.getJSONArray("rooms");
            int adultCount = 0;
            int childCount = 0;
            for (int i = 0; i < roomsArray.length(); i++) {
                JSONObject roomObject = roomsArray.getJSONObject(i);
                adultCount = adultCount + JsonUtils.getInt(roomObject, "adultCount");
                childCount = childCount + JsonUtils.getInt(roomObject, "childCount");
            }
            booking.setAdultCount(adultCount);
            booking.setChildCount(childCount);
            booking.setRoomCount(roomsArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The cancellation flag lives on the Booking, whereas flights and trains carry a deleted
        // flag on the itinerary.
        booking.setCancelled(JsonUtils.getBoolean(tripObject, "cancelled"));

        hotelItinerary.setHotel(hotel);
        hotelItinerary.setBooking(booking);
        return hotelItinerary;
    }

    /**
     * Loads every flight, train and hotel row, then keeps hotel itineraries unconditionally and
     * travel itineraries only when isValid() holds. If a query throws, the rows loaded before it
     * are still returned and later tables are missing, so saveTrips treats their trips as absent.
     */
    private List<Itinerary> getLocalTrips() {
        List<Itinerary> trips = new ArrayList<Itinerary>();

        List<Itinerary> localTrips = new ArrayList<>();
        try {
            localTrips.addAll(
                    OrmDatabaseHelper.getInstance(context).getFlightItineraryDao().queryForAll());
            localTrips.addAll(
                    OrmDatabaseHelper.getInstance(context).getTrainItineraryDao().queryForAll());
            localTrips.addAll(
                    OrmDatabaseHelper.getInstance(context).getHotelItineraryDao().queryForAll());
        } catch (SQLException e) {
            e.printStackTrace();
        }

        for (Itinerary localTrip : localTrips) {
            // && binds tighter than ||, so this reads as (TravelItinerary and valid) or
            // HotelItinerary.
            if (localTrip instanceof TravelItinerary && ((TravelItinerary) localTrip).isValid()
                    || localTrip instanceof HotelItinerary) {
                trips.add(localTrip);
            }
        }
        return trips;
    }

    /**
     * Posts one flight or train itinerary to the send-trips URL built from the device's client id.
     * The payload is the ItineraryWrapper serialised by Jackson, plus an "itineraries" array
     * holding the itinerary's own JSON. Itineraries that fail isItineraryValid are dropped without
     * a request, and every failure, including the request itself, is caught and printed, so
     * callers get no result.
     */
    public void sendTrip(TravelItinerary itinerary) {
        try {
            if (!isItineraryValid(itinerary)) {
                return;
            }

            ItineraryWrapper wrapper = new ItineraryWrapper();
            wrapper.setCreationDate(DateUtils.now());
            // isItineraryValid already returned false for anything that is neither flight nor
            // train, so type is never null by the time the name is built; a train with PNR 4521
            // gets the name "TRAIN 4521".
            String type = null;
            if (itinerary instanceof FlightItinerary) {
                type = "FLIGHT";
            } else if (itinerary instanceof TrainItinerary) {
                type = "TRAIN";
            }
            wrapper.setName(type + " " + itinerary.getPnr());
            wrapper.setId(itinerary.getPnr());
            wrapper.setVersion(itinerary.getTypeVersion());

            JSONObject tripJson = null;
            try {
                // tripJson is assigned before the itinerary is added, so a failure in toJsonObject
                // or put still sends the wrapper without an "itineraries" array; only a failure on
                // this line leaves it null and skips the request.
                tripJson = new JSONObject(JsonMapperProvider.getInstance().writeValueAsString(wrapper));
                JSONObject itineraryJson = itinerary.toJsonObject();
                JSONArray itineraries = new JSONArray();
                itineraries.put(itineraryJson);
                tripJson.put("itineraries", itineraries);
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (tripJson != null) {
                ClientIdentifier ci = new ClientIdentifier(context);
                // The client id is what ties the send URL to this device; LoginReceiver builds the
                // same URL the same way.
                String deviceId = ci.getClientId().toString();
                String url = UrlBuilder.getSendTripsUrl(context, deviceId);
                CacheManager.getInstance().request(String.class, url, CacheManager.RequestType.POST, tripJson.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Trains also need non-null scheduled board and deboard times, flights need only isValid(),
     * and any other type, or null, returns false.
     */
    private boolean isItineraryValid(TravelItinerary itinerary) {
        if (itinerary instanceof TrainItinerary) {
            return itinerary.isValid()
                    && ((TrainItinerary)itinerary).getScheduledBoardTime() != null
                    && ((TrainItinerary)itinerary).getScheduledDeboardTime() != null;
        } else if (itinerary instanceof FlightItinerary) {
            return itinerary.isValid();
        }
        return false;
    }

    /**
     * Checks the sign-in state when the broadcast arrives. When signed in, it posts "{}" to the
     * send-trips URL and then runs a full sync, both inside an AsyncTask because onReceive runs on
     * the main thread. When signed out, it deletes synced rows on the main thread and clears the
     * sync timestamp.
     */
    public static class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (SocialManager.getInstance().isLoggedIn()) {

                // post an empty trip payload to the trips endpoint
                AsyncTask<Context, Void, Void> asyncTask = new AsyncTask<Context, Void, Void>() {

                    @Override
                    protected Void doInBackground(Context... params) {
                        // The application context passed to execute is used for the client id and
                        // URL, while the sync below uses the receiver's context captured from
                        // onReceive.
                        Context appContext = params[0];
                        ClientIdentifier ci = new ClientIdentifier(appContext);
                        String deviceId = ci.getClientId().toString();
                        String url = UrlBuilder.getSendTripsUrl(appContext, deviceId);
                        try {
                            // An IOException from this post is only logged to Crashlytics, and the
                            // sync still runs afterwards.
                            CacheManager.getInstance().request(String.class, url, CacheManager.RequestType.POST, "{}");
                        } catch (IOException e) {
                            Crashlytics.logException(e);
                        }

                        // sync trips if logged in
                        TripSyncHelper tripSyncHelper = new TripSyncHelper(context);
                        tripSyncHelper.sync();
                        return null;
                    }
                };
                asyncTask.execute(context.getApplicationContext());
            } else { // if user not logged in
                // Flights and trains whose creation source is not APP are deleted and app-created
                // ones stay, while every hotel itinerary is deleted. Example: an APP flight, an
                // IXIBOOK train and any hotel leave only the flight.
                List<Itinerary> localTrips = new ArrayList<>();
                try {
                    Dao<FlightItinerary, Integer> flightDao = OrmDatabaseHelper.getInstance(context)
                            .getFlightItineraryDao();
                    Dao<TrainItinerary, Integer> trainDao = OrmDatabaseHelper.getInstance(context)
                            .getTrainItineraryDao();
                    Dao<HotelItinerary, Integer> hotelDao = OrmDatabaseHelper.getInstance(context)
                            .getHotelItineraryDao();

                    // If any query or delete throws, the remaining deletions are skipped, but the
                    // timestamp below is still cleared.
                    localTrips.addAll(flightDao.queryForAll());
                    localTrips.addAll(trainDao.queryForAll());
                    localTrips.addAll(hotelDao.queryForAll());

                    for (Itinerary localTrip : localTrips) {
                        if (Itinerary.CreationSource.APP != localTrip.getCreationSource()) {
                            if (localTrip instanceof FlightItinerary) {
                                flightDao.delete((FlightItinerary) localTrip);
                            } else if (localTrip instanceof TrainItinerary) {
                                trainDao.delete((TrainItinerary) localTrip);
                            }
                        }

                        // hotel trips are deleted regardless of creation source
                        if (localTrip instanceof HotelItinerary) {
                            hotelDao.delete((HotelItinerary) localTrip);
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                }

                // Removing the key makes the next sync() send a null lastSync.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit()
                        .remove(KEY_LAST_SYNC_TIMESTAMP)
                        .commit();
            }
        }
    }

}
