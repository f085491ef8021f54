package com.jalrono.cabslib.login.provider;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.support.ConnectionSource;
import com.jalrono.cabslib.search.models.SavedCabSearchRequest;

import java.sql.SQLException;

/**
 * The data access object of the saved intercity searches' table.
 */
public class SavedCabSearchRequestIml extends BaseDaoImpl<SavedCabSearchRequest, Integer> {

    public SavedCabSearchRequestIml(ConnectionSource connectionSource, Class<SavedCabSearchRequest> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }
}
