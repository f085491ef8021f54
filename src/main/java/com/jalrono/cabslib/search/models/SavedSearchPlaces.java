/*
 * Stores a place the user searched for as a saved_search_places row via ORMLite, extending
 * PlacesEntity with the time of the search and a favourite flag.
 */
package com.jalrono.cabslib.search.models;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "saved_search_places")
public class SavedSearchPlaces extends PlacesEntity {

    @DatabaseField(columnName = "search_date", canBeNull = false)
    private Date searchDate;

    @DatabaseField(columnName = "favourite", canBeNull = false)
    private boolean favourite;

    /**
     * Copies only the address, coordinates and place id from the given place, then adds the date,
     * favourite flag, icon and type; other PlacesEntity fields keep their defaults.
     */
    public SavedSearchPlaces(PlacesEntity savedSearchPlaces,
                             Date currentDate, boolean favourite, int iconId, Type type) {
        this.setAddress(savedSearchPlaces.getAddress());
        this.setLatitude(savedSearchPlaces.getLatitude());
        this.setLongitude(savedSearchPlaces.getLongitude());
        this.setPlaceId(savedSearchPlaces.getPlaceId());
        this.setFavourite(favourite);
        this.setSearchDate(currentDate);
        this.setIcon(iconId);
        this.setType(type);
    }

    /**
     * ORMLite builds rows through a no-argument constructor, so this one must stay.
     */
    public SavedSearchPlaces() {
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    public static SavedSearchPlaces build(PlacesEntity savedSearchPlaces,
                                          Date currentDate, boolean favourite, int iconId, PlacesEntity.Type type) {
        return new SavedSearchPlaces(savedSearchPlaces,
                currentDate, favourite, iconId, type);
    }
}
