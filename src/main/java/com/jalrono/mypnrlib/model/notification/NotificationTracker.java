package com.jalrono.mypnrlib.model.notification;

import com.jalrono.mypnrlib.model.flight.FlightItinerary;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

/**
 * Remembers which notification (type and key, e.g. DELAY_TRAIN for a PNR) was sent for a trip, so
 * that it is not sent again.
 */
@DatabaseTable(tableName = "NotificationTracker")
public class NotificationTracker implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "type")
    private String type;

    @DatabaseField(columnName = "uniqueKey")
    private String uniqueKey;

    @DatabaseField(columnName = "sent")
    private boolean sent;

    @DatabaseField(columnName = "lastSent", dataType = DataType.DATE_LONG)
    private Date lastSent;

    @DatabaseField(columnName = "flightItinerary_id", foreign = true)
    private FlightItinerary flightItinerary;

    @DatabaseField(columnName = "trainItinerary_id", foreign = true)
    private TrainItinerary trainItinerary;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public boolean isSent() {
        return sent;
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setLastSent(Date lastSent) {
        this.lastSent = lastSent;
    }

    public void setFlightItinerary(FlightItinerary flightItinerary) {
        this.flightItinerary = flightItinerary;
    }

    public void setTrainItinerary(TrainItinerary trainItinerary) {
        this.trainItinerary = trainItinerary;
    }
}
