/*
 * Typed ORMLite DAO for saved flight searches, keyed by a Date id.
 */
package com.jalrono.sdk.flight.base.database;

import com.jalrono.sdk.flight.base.entity.SavedFlightSearchRequest;
import com.j256.ormlite.dao.Dao;

import java.util.Date;

public interface SavedFlightSearchRequestDao
    extends Dao<SavedFlightSearchRequest, Date> {
}
