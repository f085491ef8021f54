/*
 * Holds one bus search query (origin and destination names with their numeric ids, plus the leave
 * date) that ORMLite can map to columns through the field annotations. The tracked flag has no
 * column annotation, so it is not stored by ORMLite and only lives on the object. isValid is the
 * check a caller can run before searching, and it looks only at the names and the date.
 */
package com.jalrono.lib.bus.common.entity;

import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class BusSearchRequest implements Serializable {

    private static final long serialVersionUID = -6605570839056084308L;

    @DatabaseField(canBeNull = false, columnName = "origin")
    private String origin;

    @DatabaseField(canBeNull = false, columnName = "destination")
    private String destination;

    @DatabaseField(canBeNull = false, columnName = "origin_id")
    private long originId;

    @DatabaseField(canBeNull = false, columnName = "destination_id")
    private long destinationId;

    @DatabaseField(canBeNull = false, columnName = "leave_date")
    private Date leaveDate;

    private boolean tracked;

    /**
     * ORMLite needs a no-argument constructor to build objects when reading rows.
     */
    public BusSearchRequest(){}

    public BusSearchRequest(String origin, long originId, String destination, long destinationId, Date leaveDate) {
        this.origin = origin;
        this.destination = destination;
        this.originId = originId;
        this.destinationId = destinationId;
        this.leaveDate = leaveDate;
    }

    /**
     * Requires both names to be non-empty as judged by StringUtils.isEmpty and a non-null date;
     * the ids are not checked, so a request with originId 0 still passes.
     */
    public boolean isValid() {
        return !StringUtils.isEmpty(origin) && !StringUtils.isEmpty(destination) && leaveDate != null;
    }

    public boolean isTracked() {
        return tracked;
    }

    public void setTracked(boolean tracked) {
        this.tracked = tracked;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public long getOriginId() {
        return originId;
    }

    public void setOriginId(long originId) {
        this.originId = originId;
    }

    public long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(long destinationId) {
        this.destinationId = destinationId;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public Date getLeaveDate() {
        return leaveDate;
    }

    public void setLeaveDate(Date leaveDate) {
        this.leaveDate = leaveDate;
    }
}
