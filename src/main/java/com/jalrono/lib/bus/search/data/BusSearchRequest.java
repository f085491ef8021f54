package com.jalrono.lib.bus.search.data;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.TypeConverters;

import com.jalrono.lib.bus.search.repo.BusDb;
import com.jalrono.lib.utils.DateConfig;

import java.io.Serializable;
import java.util.Date;

/**
 * One row per journey date, origin id and destination id. Two searches with the same three values
 * share a primary key and cannot be stored as separate rows.
 */
@Entity( tableName = "bus_searches", primaryKeys = {"journey_date", "origin_id", "destination_id"} )
@TypeConverters( BusDb.DateConverters.class )
public class BusSearchRequest implements Serializable
{

    // Nullable: this field is not part of the key and has no NOT NULL constraint.
    @ColumnInfo( name = "search_timestamp" )
    private Date searchTimestamp;

    @NonNull
    @ColumnInfo( name = "journey_date" )
    private Date journeyDate;

    // The station's fields become the origin_id and origin_name columns, and origin_id is part of
    // the key.
    @Embedded( prefix = "origin_" )
    @NonNull
    private BusStation originBusStation;

    @Embedded( prefix = "destination_" )
    @NonNull
    private BusStation destinationBusStation;

    public BusSearchRequest()
    {
    }

    public BusSearchRequest( BusStation originBusStation, BusStation destinationBusStation, Date journeyDate, Date searchTimestamp )
    {
        this.originBusStation = originBusStation;
        this.destinationBusStation = destinationBusStation;
        this.journeyDate = journeyDate;
        this.searchTimestamp = searchTimestamp;
    }

    /**
     * Exchanges origin and destination in place and returns this request.
     */
    public final BusSearchRequest swap()
    {
        BusStation origin = originBusStation;
        originBusStation = destinationBusStation;
        destinationBusStation = origin;
        return this;
    }

    // Only the journey date is set. Both stations must be set before saving, because their columns
    // are NOT NULL.
    public static BusSearchRequest createWithCurrentDate()
    {
        BusSearchRequest busSearchRequest = new BusSearchRequest();
        // value is read but not used
        int dateOffset = DateConfig.dateOffset;
        // new Date() holds the current instant, not the start of the day.
        busSearchRequest.setJourneyDate(new Date());
        return busSearchRequest;
    }

    /**
     * To get the destinationBusStation
     *
     * @return the destinationBusStation of type {@link BusStation}
     */
    public final BusStation getDestinationBusStation()
    {
        return destinationBusStation;
    }


    /**
     * To get the journeyDate
     *
     * @return the journeyDate of type {@link Date}
     */
    public final Date getJourneyDate()
    {
        return journeyDate;
    }

    /**
     * To get the originBusStation
     *
     * @return the originBusStation of type {@link BusStation}
     */
    public final BusStation getOriginBusStation()
    {
        return originBusStation;
    }

    /**
     * To get the searchTimestamp
     *
     * @return the searchTimestamp of type {@link Date}
     */
    public final Date getSearchTimestamp()
    {
        return searchTimestamp;
    }

    /**
     * To set the destinationBusStation
     *
     * @param destinationBusStation the destinationBusStation to set of type {@link BusStation}
     */
    public final void setDestinationBusStation(BusStation destinationBusStation)
    {
        this.destinationBusStation = destinationBusStation;
    }

    /**
     * To set the journeyDate
     *
     * @param journeyDate the journeyDate to set of type {@link Date}
     */
    public final void setJourneyDate(Date journeyDate)
    {
        this.journeyDate = journeyDate;
    }

    /**
     * To set the originBusStation
     *
     * @param originBusStation the originBusStation to set of type {@link BusStation}
     */
    public final void setOriginBusStation(BusStation originBusStation)
    {
        this.originBusStation = originBusStation;
    }

    /**
     * To set the searchTimestamp
     *
     * @param searchTimestamp the searchTimestamp to set of type {@link Date}
     */
    public final void setSearchTimestamp(Date searchTimestamp)
    {
        this.searchTimestamp = searchTimestamp;
    }
}
