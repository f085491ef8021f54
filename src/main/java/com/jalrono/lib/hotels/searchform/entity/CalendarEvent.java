package com.jalrono.lib.hotels.searchform.entity;

import java.io.Serializable;
import java.util.Date;

public class CalendarEvent implements Serializable {

    public enum TYPE {
        GAZETTED_HOLIDAY, NATIONAL_HOLIDAY, RESTRICTED_HOLIDAY, WEEKEND, EVENT;

        /** The type named by the server's text (any case); other text is an EVENT. */
        public static TYPE getEnum(String value) {
            for (TYPE type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            return EVENT;
        }
    }

    private String name;
    private Date startDate;
    private Date endDate;
    private String icon;
    private int duration;
    private int extraDays;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getExtraDays() {
        return extraDays;
    }

    public void setExtraDays(int extraDays) {
        this.extraDays = extraDays;
    }
}
