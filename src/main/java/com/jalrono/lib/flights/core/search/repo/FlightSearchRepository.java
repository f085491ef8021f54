package com.jalrono.lib.flights.core.search.repo;

import com.jalrono.lib.flights.core.search.db.FlightSearchDao;

/**
 * The stored flight searches, through their DAO.
 */
public class FlightSearchRepository {

    private final FlightSearchDao dao;

    public FlightSearchRepository(FlightSearchDao dao) {
        this.dao = dao;
    }

    public FlightSearchDao getDao() {
        return dao;
    }
}
