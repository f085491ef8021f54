/*
 * Reads and writes flight, train and hotel itineraries through the DAOs of the OrmDatabaseHelper
 * singleton. getAllValidTrips is the base query for the presence check, the active-trip filters
 * and getRelevantTrip. It loads the non-deleted rows of all three kinds, keeps the valid ones and
 * sorts them. getRelevantTrip uses the depart and arrive date helpers to pick one current,
 * upcoming or recent trip. createOrReplaceItinerary saves a flight or train by PNR and then sends
 * it through TripSyncHelper on a background AsyncTask. SQL errors are printed and swallowed
 * throughout, so callers see empty or null results instead of exceptions.
 */
package com.jalrono.mypnrlib.helper;

import android.content.Context;
import android.os.AsyncTask;

import com.jalrono.mypnrlib.database.OrmDatabaseHelper;
import com.jalrono.mypnrlib.model.Itinerary;
import com.jalrono.mypnrlib.model.TravelItinerary;
import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.hotel.Booking;
import com.jalrono.mypnrlib.model.hotel.HotelItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ItineraryHelper {

    /**
     * Only non-deleted, valid trips count. The match uses the list's equals-based lookup on the
     * Itinerary type.
     */
    public static boolean isItineraryPresent(Context context, Itinerary itinerary) {
        return getAllValidTrips(context).contains(itinerary);
    }

    /**
     * Returns null if nothing matches, if a SQLException occurs, or if the class is not one of the
     * three handled. The cast is unchecked and relies on the class matching its DAO.
     */
    public static <T extends Itinerary> T getItinerary(Context context, Class<T> itineraryClass,
            String pnr) {
        try {
            if (itineraryClass == FlightItinerary.class) {
                return (T) OrmDatabaseHelper.getInstance(context).getFlightItineraryDao().queryBuilder().where().eq("pnr", pnr).queryForFirst();

            } else if (itineraryClass == TrainItinerary.class) {
                return (T) OrmDatabaseHelper.getInstance(context).getTrainItineraryDao().queryBuilder().where().eq("pnr", pnr).queryForFirst();

            } else if (itineraryClass == HotelItinerary.class) {
                // Hotels are found in two steps. The pnr is matched against the booking's
                // providerBookingId, and that booking's id then locates the hotel itinerary.
                Booking booking = OrmDatabaseHelper.getInstance(context).getHotelBookingDao()
                        .queryBuilder().where().eq("providerBookingId", pnr).queryForFirst();
                if (booking != null) {
                    return (T) OrmDatabaseHelper.getInstance(context).getHotelItineraryDao()
                            .queryBuilder().where().eq("bookingId", booking.getId())
                            .queryForFirst();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result keeps the sorted order of getAllValidTrips. The inner loop does not stop at the
     * first match, so an itinerary matching two of the given classes is added twice.
     */
    public static <T extends Itinerary> List<T> getActiveTrips(Context context,
            Class<? extends T>... classes) {
        List<T> validTrips = new ArrayList<>();
        for (Itinerary itinerary : getActiveTrips(context)) {
            for (Class<? extends T> itineraryClass : classes) {
                if (itineraryClass.isInstance(itinerary)) {
                    validTrips.add((T) itinerary);
                }
            }
        }
        return validTrips;
    }

    /**
     * Filters the valid, non-deleted trips by each itinerary's own isActive.
     */
    public static List<Itinerary> getActiveTrips(Context context) {
        List<Itinerary> itineraries = new ArrayList<>();
        for (Itinerary itinerary : getAllValidTrips(context)) {
            if (itinerary.isActive()) {
                itineraries.add(itinerary);
            }
        }
        return itineraries;
    }

    /**
     * Travel itineraries are kept only when isValid returns true, while other kinds are added
     * unchecked. If any query throws, the loop never runs and an empty list is returned.
     */
    public static List<Itinerary> getAllValidTrips(Context context) {
        List<Itinerary> validTrips = new ArrayList<>();
        try {
            List<Itinerary> allTrips = new ArrayList<>();
            allTrips.addAll(OrmDatabaseHelper.getInstance(context).getFlightItineraryDao()
                    .queryForEq("deleted", false));
            allTrips.addAll(OrmDatabaseHelper.getInstance(context).getTrainItineraryDao()
                    .queryForEq("deleted", false));
            allTrips.addAll(OrmDatabaseHelper.getInstance(context).getHotelItineraryDao()
                    .queryForEq("deleted", false));
            for (Itinerary trip : allTrips) {
                if (trip instanceof TravelItinerary) {
                    if (((TravelItinerary) trip).isValid()) {
                        validTrips.add(trip);
                    }
                } else {
                    validTrips.add(trip);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Sorting uses Itinerary's natural ordering and runs even after a caught exception.
        Collections.sort(validTrips);
        return validTrips;
    }

    /**
     * Picks the trip in progress; otherwise the next upcoming trip if it departs within
     * beforeDepart, otherwise the last finished trip if it arrived within afterArrive.
     */
    public static TravelItinerary getRelevantTrip(Context context, long beforeDepart,
            long afterArrive) {
        TravelItinerary relevantTrip = null;

        // These are the three candidates: a trip in progress, the soonest upcoming trip, and the
        // most recently finished trip.
        TravelItinerary liveTrip = null;
        TravelItinerary nextTrip = null;
        TravelItinerary lastTrip = null;

        List<Itinerary> activeTrips = getAllValidTrips(context);

        Date now = new Date();
        for (Itinerary itinerary : activeTrips) {
            // Skipped entries are non-travel itineraries such as hotels, canceled trips, and
            // flights whose type is anything but BOOKING.
            if (!(itinerary instanceof TravelItinerary) || itinerary.isCanceled()) {
                continue;
            }
            if (itinerary instanceof FlightItinerary
                    && ((FlightItinerary) itinerary).getType() != FlightItinerary.Type.BOOKING) {
                continue;
            }

            TravelItinerary trip = (TravelItinerary) itinerary;
            Date depart = getDepartDate(trip);
            Date arrive = getArriveDate(trip);
            if (depart == null || arrive == null) {
                continue;
            }
            // Both bounds are strict. The first trip in progress wins and ends the scan, so later
            // candidates are never examined.
            if (now.after(depart) && now.before(arrive)) {
                liveTrip = trip;
                break;
            }

            // A trip departing exactly now counts as upcoming. Using <= means that when two
            // departures tie, the later entry in the sorted list replaces the earlier one.
            if (now.before(depart) || now.equals(depart)) {
                if (nextTrip != null) {
                    Date nextTripDate = getDepartDate(nextTrip);
                    if (depart.before(nextTripDate) || depart.equals(nextTripDate)) {
                        nextTrip = trip;
                    }
                } else {
                    nextTrip = trip;
                }
            }
            // Arrival exactly now counts as finished. The latest arrival wins, and ties again go
            // to the later list entry.
            if (now.after(arrive) || now.equals(arrive)) {
                if (lastTrip != null) {
                    Date lastTripDate = getArriveDate(lastTrip);
                    if (arrive.after(lastTripDate) || arrive.equals(lastTripDate)) {
                        lastTrip = trip;
                    }
                } else {
                    lastTrip = trip;
                }
            }
        }

        // With beforeDepart at 10,800,000 ms (3 h), a next trip departing at 15:00 is chosen from
        // 12:00 through 15:00 inclusive. Otherwise the last trip is chosen if now lies between its
        // arrival and arrival plus afterArrive.
        if (liveTrip != null) {
            relevantTrip = liveTrip;
        } else if (nextTrip != null && isDepartureWithinInterval(nextTrip, beforeDepart, 0)) {
            relevantTrip = nextTrip;
        } else if (lastTrip != null && isArrivalWithinInterval(lastTrip, 0, afterArrive)) {
            relevantTrip = lastTrip;
        }
        return relevantTrip;
    }

    public static Date getDepartDate(TravelItinerary trip) {
        if (trip instanceof TrainItinerary) {
            return ((TrainItinerary) trip).getUpdatedBoardTime();
        } else if (trip instanceof FlightItinerary) {
            // Expects at least one onward segment, because get(0) throws on an empty list. Hotels
            // and other types return null, which getRelevantTrip skips.
            return ((FlightItinerary) trip).getOnwardSegments().get(0).getUpdatedDepart();
        }
        return null;
    }

    public static Date getArriveDate(TravelItinerary trip) {
        if (trip instanceof TrainItinerary) {
            return ((TrainItinerary) trip).getUpdatedDeboardTime();
        } else if (trip instanceof FlightItinerary) {
            // The arrival date is the updated arrival of the final onward segment, so multi-leg
            // flights span their whole journey.
            int segmentCount = ((FlightItinerary) trip).getOnwardSegments().size();
            return ((FlightItinerary) trip).getOnwardSegments().get(segmentCount - 1)
                    .getUpdatedArrive();
        }
        return null;
    }

    /**
     * Both bounds are inclusive and in milliseconds. The depart date must be non-null, since
     * getTime is called directly on it.
     */
    public static boolean isDepartureWithinInterval(TravelItinerary trip, long intervalBefore,
            long intervalAfter) {
        Date departDate = getDepartDate(trip);
        long minDepartDate = departDate.getTime() - intervalBefore;
        long maxDepartDate = departDate.getTime() + intervalAfter;
        long now = System.currentTimeMillis();
        return ((now >= minDepartDate) && (now <= maxDepartDate));
    }

    public static boolean isArrivalWithinInterval(TravelItinerary trip, long intervalBefore,
            long intervalAfter) {
        Date arriveDate = getArriveDate(trip);
        long minArriveDate = arriveDate.getTime() - intervalBefore;
        long maxArriveDate = arriveDate.getTime() + intervalAfter;
        long now = System.currentTimeMillis();
        return ((now >= minArriveDate) && (now <= maxArriveDate));
    }

    /**
     * Any row with the same PNR is deleted before the new one is created, so at most one row per
     * PNR is kept by this path. Only flights and trains are handled, and any other itinerary type
     * is ignored. A SQLException from the query, delete or create skips the sync.
     */
    public static void createOrReplaceItinerary(final Context context, Itinerary itinerary) {
        if (itinerary instanceof FlightItinerary) {
            final FlightItinerary flightItinerary = ((FlightItinerary) itinerary);
            try {
                Dao<FlightItinerary, Integer> dao =
                        OrmDatabaseHelper.getInstance(context).getFlightItineraryDao();

                FlightItinerary existing = dao.queryBuilder().where().eq("pnr",
                        flightItinerary.getPnr()).queryForFirst();
                if (existing != null) {
                    dao.delete(existing);
                }
                dao.create(flightItinerary);
                // The sync starts only after the local create succeeds and runs off the calling
                // thread. The captured context is used when the task executes.
                new AsyncTask<FlightItinerary, Void, Void>() {
                    @Override
                    protected Void doInBackground(FlightItinerary... params) {
                        FlightItinerary trip = params[0];
                        new TripSyncHelper(context).sendTrip(trip);
                        return null;
                    }
                }.execute(flightItinerary);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else if (itinerary instanceof TrainItinerary) {
            final TrainItinerary trainItinerary = (TrainItinerary) itinerary;
            // Trains follow the same replace-by-PNR and background-sync steps as flights, using
            // the train DAO.
            try {
                Dao<TrainItinerary, Integer> dao =
                        OrmDatabaseHelper.getInstance(context).getTrainItineraryDao();
                TrainItinerary existing = dao.queryBuilder().where().eq("pnr",
                        trainItinerary.getPnr()).queryForFirst();
                if (existing != null) {
                    dao.delete(existing);
                }
                dao.create(trainItinerary);

                new AsyncTask<TrainItinerary, Void, Void>() {
                    @Override
                    protected Void doInBackground(TrainItinerary... params) {
                        TrainItinerary trip = params[0];
                        new TripSyncHelper(context).sendTrip(trip);
                        return null;
                    }
                }.execute(trainItinerary);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
