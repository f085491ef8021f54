/*
 * Saves train itineraries through ORMLite and carries each create, update and delete on to the
 * itinerary's passengers and notification trackers, using two child DAOs opened on the same
 * connection source. Create stores the itinerary first, then links each child back to it and
 * stores the child. Delete and update handle the children first and the itinerary last. A null
 * passenger or tracker collection skips that child step, and the returned count covers only the
 * itinerary row.
 */
package com.jalrono.mypnrlib.database;

import com.jalrono.mypnrlib.model.notification.NotificationTracker;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

public class TrainItineraryDaoImpl extends BaseDaoImpl<TrainItinerary, Integer> implements TrainItineraryDao
{
	public TrainItineraryDaoImpl(ConnectionSource connectionSource) throws SQLException
	{
		super(connectionSource, TrainItinerary.class);
		// Both child DAOs share this connection source, so their rows go to the same database as
		// the itinerary.
		trainPaxDao = DaoManager.createDao(connectionSource, TrainPax.class);
		notifTrackerDao = DaoManager.createDao(connectionSource, NotificationTracker.class);
	}

	private final Dao<TrainPax, Integer>                 trainPaxDao;
	private final Dao<NotificationTracker, Integer> notifTrackerDao;

	@Override
	public int delete(TrainItinerary data) throws SQLException
	{
		// Children are deleted before the itinerary row.
		if (data.getPassengers() != null)
			for (TrainPax pax : data.getPassengers())
				trainPaxDao.delete(pax);

		if (data.getNotifTrackers() != null)
			for (NotificationTracker tracker : data.getNotifTrackers())
				notifTrackerDao.delete(tracker);

		return super.delete(data);
	}

	@Override
	public int create(TrainItinerary data) throws SQLException
	{
		// The itinerary is stored before its children so the back-reference set below points at a
		// stored row; in ORMLite this result is the inserted-row count for the parent alone.
		int id = super.create(data);

		if (data.getPassengers() != null)
			for (TrainPax pax : data.getPassengers())
			{
				// The back-reference must be set before create so the child's link to this
				// itinerary is written with it.
				pax.setTrainItinerary(data);
				trainPaxDao.create(pax);
			}

		if (data.getNotifTrackers() != null)
			for (NotificationTracker tracker : data.getNotifTrackers())
			{
				tracker.setTrainItinerary(data);
				notifTrackerDao.create(tracker);
			}

		return id;
	}

	@Override
	public int update(TrainItinerary data) throws SQLException
	{
		// Each child is updated as it stands, and its back-reference is not reset here.
		if (data.getPassengers() != null)
			for (TrainPax pax : data.getPassengers())
				trainPaxDao.update(pax);

		if (data.getNotifTrackers() != null)
			for (NotificationTracker tracker : data.getNotifTrackers())
				notifTrackerDao.update(tracker);

		return super.update(data);
	}

}
