package com.jalrono.mypnrlib.database;

import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.flight.FlightPax;
import com.jalrono.mypnrlib.model.flight.FlightSegment;
import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

/**
 * The DAO of flight itineraries: like {@link TrainItineraryDaoImpl}, it writes the segments,
 * passengers and notification trackers with their itinerary.
 */
public class FlightItineraryDaoImpl extends BaseDaoImpl<FlightItinerary, Integer> {

    private final Dao<FlightSegment, Integer> segmentDao;
    private final Dao<FlightPax, Integer> paxDao;
    private final Dao<NotificationTracker, Integer> notifTrackerDao;

    public FlightItineraryDaoImpl(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, FlightItinerary.class);
        segmentDao = DaoManager.createDao(connectionSource, FlightSegment.class);
        paxDao = DaoManager.createDao(connectionSource, FlightPax.class);
        notifTrackerDao = DaoManager.createDao(connectionSource, NotificationTracker.class);
    }

    @Override
    public int create(FlightItinerary data) throws SQLException {
        int id = super.create(data);
        for (FlightSegment segment : data.getSegments()) {
            segment.setFlightItinerary(data);
            segmentDao.create(segment);
        }
        for (FlightPax pax : data.getPassengers()) {
            pax.setFlightItinerary(data);
            paxDao.create(pax);
        }
        for (NotificationTracker tracker : data.getNotifTrackers()) {
            tracker.setFlightItinerary(data);
            notifTrackerDao.createOrUpdate(tracker);
        }
        return id;
    }

    @Override
    public int update(FlightItinerary data) throws SQLException {
        for (FlightSegment segment : data.getSegments()) {
            segment.setFlightItinerary(data);
            segmentDao.createOrUpdate(segment);
        }
        for (FlightPax pax : data.getPassengers()) {
            pax.setFlightItinerary(data);
            paxDao.createOrUpdate(pax);
        }
        for (NotificationTracker tracker : data.getNotifTrackers()) {
            tracker.setFlightItinerary(data);
            notifTrackerDao.createOrUpdate(tracker);
        }
        return super.update(data);
    }

    @Override
    public int delete(FlightItinerary data) throws SQLException {
        segmentDao.delete(data.getSegments());
        paxDao.delete(data.getPassengers());
        notifTrackerDao.delete(data.getNotifTrackers());
        return super.delete(data);
    }
}
