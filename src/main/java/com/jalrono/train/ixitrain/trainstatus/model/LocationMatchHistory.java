/*
 * Persists, through ORMLite, which station a train's position was matched to and whether GPS or a
 * cell tower produced the match. The key combines the train number with its start date, so there
 * is one row per train run. @Keep stops the shrinker from removing or renaming the class and its
 * enum, which ORMLite reaches through reflection.
 */
package com.jalrono.train.ixitrain.trainstatus.model;

import androidx.annotation.Keep;

import com.jalrono.lib.utils.DateFormatter;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable
@Keep
public class LocationMatchHistory implements Serializable {
    /**
     * Primary key. The match type and the station are not part of it, so a second match for the
     * same train and start date has the same id.
     */
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private Type type;

    @DatabaseField
    private String trainNumber;

    @DatabaseField
    private String matchedStationCode;

    @DatabaseField
    private Date trainStartDate;

    /**
     * A no-argument constructor that ORMLite uses to create instances when it reads rows.
     */
    public LocationMatchHistory() {
    }

    public LocationMatchHistory(Type type, String trainNumber, String matchedStationCode, Date trainStartDate) {
        // Built as the train number, an underscore, then the start date as eight digits (day,
        // month, four-digit year); for train 12345 the id is "12345_" followed by those digits.
        this.id = trainNumber + "_" + DateFormatter.format(trainStartDate, "ddMMyyyy");
        this.type = type;
        this.trainNumber = trainNumber;
        this.matchedStationCode = matchedStationCode;
        this.trainStartDate = trainStartDate;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getTrainNumber() {
        return trainNumber;
    }

    /**
     * The setters do not rebuild id, so changing the train number or the start date after
     * construction leaves the old key in place.
     */
    public void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public String getMatchedStationCode() {
        return matchedStationCode;
    }

    public void setMatchedStationCode(String matchedStationCode) {
        this.matchedStationCode = matchedStationCode;
    }

    public Date getTrainStartDate() {
        return trainStartDate;
    }

    public void setTrainStartDate(Date trainStartDate) {
        this.trainStartDate = trainStartDate;
    }

    @Keep
    public static enum Type {

        GPS, CELL_TOWER

    }

}
