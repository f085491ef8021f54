/*
 * An ORMLite table row for a past bus search. It copies the mapped fields of a BusSearchRequest
 * and adds searchDate as the primary key. @Keep stops Android code shrinking from removing or
 * renaming the class, which reflection-based ORMLite mapping depends on. compareTo orders saved
 * searches newest first.
 */
package com.jalrono.lib.bus.common.entity;

import androidx.annotation.Keep;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable(tableName = "saved_bus_search_requests")
@Keep
public class SavedBusSearchRequest extends BusSearchRequest implements Comparable<SavedBusSearchRequest> {

    public static final String TAG = SavedBusSearchRequest.class.getSimpleName();

    /**
     * id = true makes the search date the primary key, so two saves with the same Date refer to
     * one row.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "search_date")
    private Date searchDate;

    public static SavedBusSearchRequest build(BusSearchRequest request, Date searchDate) {
        return new SavedBusSearchRequest(request, searchDate);
    }

    public SavedBusSearchRequest() {
        super();
    }

    /**
     * Copies the five mapped fields but not tracked, so the new object starts with tracked false.
     */
    public SavedBusSearchRequest(BusSearchRequest request, Date userDefineDate){
        super();
        this.setOriginId(request.getOriginId());
        this.setOrigin(request.getOrigin());
        this.setDestinationId(request.getDestinationId());
        this.setDestination(request.getDestination());
        this.setLeaveDate(request.getLeaveDate());
        this.searchDate = userDefineDate;
    }


    public Date getSearchDate() {
        return searchDate;
    }

    public void setSearchDate(Date searchDate) {
        this.searchDate = searchDate;
    }

    /**
     * Orders in reverse: with this at 10:00 and the other at 09:00 it returns -1, so sorting a
     * list puts the most recent searches first. A null date on either side throws
     * NullPointerException.
     */
    @Override
    public int compareTo(SavedBusSearchRequest savedRequest) {
        if (savedRequest.getSearchDate().before(this.searchDate)) return -1;
        if (savedRequest.getSearchDate().after(this.searchDate)) return 1;
        return 0;
    }
}
