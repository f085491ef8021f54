/*
 * ORMLite DAO for saved flight searches, keyed by Date. When a saved search is deleted, it also
 * removes that search's depart and arrive airport rows.
 */
package com.jalrono.sdk.flight.base.database;

import androidx.annotation.Keep;

import com.jalrono.sdk.flight.base.entity.Airport;
import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.Date;

/**
 * DAO implementation for saved search
 */
@Keep
public class SavedFlightSearchRequestDaoImpl extends BaseDaoImpl<SavedFlightSearchRequest, Date>
        implements SavedFlightSearchRequestDao {
    private final Dao<Airport, Integer> airportDao;

    public SavedFlightSearchRequestDaoImpl(ConnectionSource connectionSource) throws SQLException {
        //Always call super
        super(connectionSource, SavedFlightSearchRequest.class);

        // A separate airport DAO on the same connection source, used only by delete.
        airportDao = DaoManager.createDao(connectionSource, Airport.class);
    }

    /**
     * Airports are deleted first, each only if it is set. The returned count covers only the
     * saved-search rows removed, not the airport rows. If an airport delete throws, the search row
     * itself is not deleted.
     */
    @Override
    public int delete(final SavedFlightSearchRequest model) throws SQLException {
        if (model.getDepartAirport() != null) {
            airportDao.delete(model.getDepartAirport());
        }

        if (model.getArriveAirport() != null) {
            airportDao.delete(model.getArriveAirport());
        }

        return super.delete(model);
    }
}
