package com.jalrono.mypnrlib.database;

import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.dao.Dao;

/**
 * The DAO of train itineraries, which also writes their passengers and notification trackers.
 */
public interface TrainItineraryDao extends Dao<TrainItinerary, Integer> {
}
