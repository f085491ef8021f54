/*
 * Record of one received SMS, holding its text, receive time and sender, stored through OrmLite
 * with a database-generated id and Serializable so it can be passed around whole.
 */
package com.jalrono.mypnrlib.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

public class TripSMS implements Serializable {

    public static final String TAG = TripSMS.class.getSimpleName();

    public static final int MAX_RETRY_COUNT = 3;

    private static final long serialVersionUID = -2933279965574186582L;

    /**
     * OrmLite needs a no-argument constructor to build rows it reads.
     */
    public TripSMS() {
    }

    public TripSMS(String sms, Date smsTime, String smsSender) {
        this.sms = sms;
        this.smsTime = smsTime;
        this.smsSender = smsSender;
    }

    /**
     * The database assigns the id when the row is created, so it stays 0 on a new object until
     * then.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "sms")
    private String sms;

    @DatabaseField(columnName = "smsTime")
    private Date smsTime;

    @DatabaseField(columnName = "smsSender")
    private String smsSender;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public Date getSmsTime() {
        return smsTime;
    }

    public void setSmsTime(Date smsTime) {
        this.smsTime = smsTime;
    }

    public String getSmsSender() {
        return smsSender;
    }

    public void setSmsSender(String smsSender) {
        this.smsSender = smsSender;
    }

}
