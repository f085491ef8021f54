/*
 * Persists a past intercity cab search as a row of the saved_search_request table through ORMLite,
 * with SavedCabSearchRequestIml as its DAO. The copying constructor, or build, takes an
 * IntercityCabSearchRequest and stamps it with the time of saving. compareTo orders saved searches
 * by that stamp, while equals and hashCode combine the generated id with the stamp.
 */
package com.jalrono.cabslib.search.models;

import androidx.annotation.Keep;

import com.jalrono.cabslib.login.provider.SavedCabSearchRequestIml;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(daoClass = SavedCabSearchRequestIml.class, tableName = "saved_search_request")
@Keep
public class SavedCabSearchRequest extends IntercityCabSearchRequest implements Serializable, Comparable<SavedCabSearchRequest> {

    @DatabaseField(generatedId = true)
    private int id;

    /**
     * Unique at the database level, so two searches saved with the same timestamp cannot both be
     * stored; inserting the second one fails.
     */
    @DatabaseField(columnName = "search_date", unique = true, canBeNull = false)
    private Date searchDate;

    public SavedCabSearchRequest() {
    }

    public SavedCabSearchRequest(IntercityCabSearchRequest cabSearchRequest, Date currentDate) {
        this.setLongitude(cabSearchRequest.getLongitude());
        this.setLatitude(cabSearchRequest.getLatitude());
        this.setAddress(cabSearchRequest.getAddress());
        this.setDepartureDate(cabSearchRequest.getDepartureDate());
        this.setReturnDate(cabSearchRequest.getReturnDate());
        this.setOriginCity(cabSearchRequest.getOriginCity());
        this.setDestinationCity(cabSearchRequest.getDestinationCity());
        this.setProductType(cabSearchRequest.getProductType());
        this.setViaCities(cabSearchRequest.getViaCities());
        this.setCityEntities(cabSearchRequest.getCityEntities());
        this.searchDate = currentDate;
    }

    public static SavedCabSearchRequest build(IntercityCabSearchRequest cabSearchRequest, Date currentDate) {
        return new SavedCabSearchRequest(cabSearchRequest, currentDate);
    }

    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    /**
     * Sorts newest first: if this was saved at 10:00 and another at 09:00, another is before this,
     * so the result is -1 and this comes first.
     */
    @Override
    public int compareTo(SavedCabSearchRequest another) {
        if (another.getSearchDate().before(searchDate)) {
            return -1;
        } else if (another.getSearchDate().after(searchDate)) {
            return 1;
        }
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        SavedCabSearchRequest that = (SavedCabSearchRequest) o;

        // Rows not yet inserted all carry id 0, so two unsaved copies are equal exactly when their
        // timestamps match; both timestamps must be set, as the non-null column expects.
        if (id != that.id) {
            return false;
        }
        return searchDate.equals(that.searchDate);
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + searchDate.hashCode();
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
