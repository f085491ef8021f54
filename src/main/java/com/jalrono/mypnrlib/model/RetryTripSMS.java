package com.jalrono.mypnrlib.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * A trip SMS that the parser could not read yet (no network, server error), kept to be parsed again
 * up to {@link TripSMS#MAX_RETRY_COUNT} times.
 */
@DatabaseTable(tableName = "RetryTripSMS")
public class RetryTripSMS extends TripSMS {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "retryCount")
    private int retryCount;

    public RetryTripSMS() {
    }

    public RetryTripSMS(String sms, Date smsTime, String smsSender) {
        super(sms, smsTime, smsSender);
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }
}
