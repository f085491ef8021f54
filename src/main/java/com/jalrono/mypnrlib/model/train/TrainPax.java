package com.jalrono.mypnrlib.model.train;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A passenger of a train PNR: name, booking status (e.g. "CNF/B2/34/LB", "RAC 12", "WL 7") and seat.
 */
@DatabaseTable(tableName = "TrainPax")
public class TrainPax implements Serializable {

    private static final long serialVersionUID = 1L;

    @JsonIgnore
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @JsonIgnore
    @DatabaseField(columnName = "trainItinerary_id", foreign = true)
    private TrainItinerary trainItinerary;

    @DatabaseField(columnName = "name")
    private String name;

    @DatabaseField(columnName = "status")
    private String status;

    @DatabaseField(columnName = "seat")
    private String seat;

    @DatabaseField(columnName = "coachPosition")
    private String coachPosition;

    @DatabaseField(columnName = "seatType")
    private String seatType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeat() {
        return seat;
    }

    public void setSeat(String seat) {
        this.seat = seat;
    }

    public String getCoachPosition() {
        return coachPosition;
    }

    public void setCoachPosition(String coachPosition) {
        this.coachPosition = coachPosition;
    }

    public String getSeatType() {
        return seatType;
    }

    public void setSeatType(String seatType) {
        this.seatType = seatType;
    }

    /** The status as the trip list shows it: the part before the first '/' ("CNF/B2/34" shows "CNF"). */
    @JsonIgnore
    public String getStatusForListview() {
        if (status == null) {
            return "";
        }
        int slash = status.indexOf('/');
        return (slash > 0 ? status.substring(0, slash) : status).trim();
    }

    @JsonIgnore
    public TrainItinerary getTrainItinerary() {
        return trainItinerary;
    }

    public void setTrainItinerary(TrainItinerary trainItinerary) {
        this.trainItinerary = trainItinerary;
    }
}
