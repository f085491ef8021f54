package com.jalrono.sdk.flight.base.entity;

import java.util.Date;

/** An event within the calendar */
public final class CalendarEvent {

    private Date startDate;

    private int category;

    private Date endDate;

    private int priority;

    private String title;

    private String description;

    /**
     * Parsing matches these constant names, so renaming a constant changes which input strings map
     * to it.
     */
    public enum TYPE {

        GAZETTED_HOLIDAY(),

        NATIONAL_HOLIDAY(),

        RESTRICTED_HOLIDAY(),

        WEEKEND(),

        EVENT();

        /** Parses the string to a particular enum, falling back to EVENT */
        public static TYPE parse(final String value) {
            // Case-insensitive match on the constant name, so "weekend" and "WEEKEND" give the
            // same result.
            for (TYPE type : values()) {
                if (type.name().equalsIgnoreCase(value)) {
                    return type;
                }
            }
            // Null or unknown text, such as "festival", yields EVENT, so parse never returns null.
            return EVENT;
        }
    }

    /** @return the startDate */
    public Date getStartDate() {
        return startDate;
    }

    /** @param startDate the startDate to set */
    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    /** @return the endDate */
    public Date getEndDate() {
        return endDate;
    }

    /** @param endDate the endDate to set */
    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /** @return the priority */
    public int getPriority() {
        return priority;
    }

    /** @param priority the priority to set */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** @return the title */
    public String getTitle() {
        return title;
    }

    /** @param title the title to set */
    public void setTitle(String title) {
        this.title = title;
    }

    /** @return the description */
    public String getDescription() {
        return description;
    }

    /** @param description the description to set */
    public void setDescription(String description) {
        this.description = description;
    }

    /** @param category the category to set */
    public void setCategory(int category) {
        this.category = category;
    }

}
