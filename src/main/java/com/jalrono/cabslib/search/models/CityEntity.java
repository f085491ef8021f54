/*
 * Maps a city row for ORMLite, holding the external city id, the names and the coordinates, and
 * links it to a saved search request through a foreign column. Identity for equals and hashCode
 * rests only on xid, so two entities with the same xid but different names or database ids count
 * as equal.
 */
package com.jalrono.cabslib.search.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "city")
public class CityEntity implements Serializable {

    /**
     * Database row id assigned by ORMLite on insert; it plays no part in equality.
     */
    @DatabaseField(generatedId = true)
    private long id;
    @DatabaseField(columnName = "city_xid", canBeNull = false)
    private long xid;
    @DatabaseField(columnName = "city_name", canBeNull = false)
    private String city;
    @DatabaseField(columnName = "state_name", canBeNull = false)
    private String state;
    @DatabaseField(columnName = "country_name", canBeNull = false)
    private String country;
    @DatabaseField(columnName = "city_latitude", canBeNull = false)
    private double latitude;
    @DatabaseField(columnName = "city_longitude", canBeNull = false)
    private double longitude;
    private boolean popular;
    private boolean other;

    @DatabaseField(foreign = true)
    private SavedCabSearchRequest request;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CityEntity that = (CityEntity) o;

        if (xid != that.xid) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit xid into 32 bits the same way Long.hashCode does. For example, xid 5
        // gives 5 and xid 1L<<32 gives 1. This matches equals, which compares xid alone.
        return (int) (xid ^ (xid >>> 32));
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public long getXid() {
        return xid;
    }

    public void setXid(long xid) {
        this.xid = xid;
    }

    public void setRequest(SavedCabSearchRequest request) {
        this.request = request;
    }
}
