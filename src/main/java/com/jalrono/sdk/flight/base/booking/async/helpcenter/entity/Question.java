/*
 * One node of the help decision tree: display text, an icon link, optional extra info, child
 * questions that make the tree recursive, and tags drawn from a fixed set. DecisionTreeLoader
 * builds each node from JSON, recursing into subQuestions and mapping tag strings to TAGS through
 * fromValue.
 */
package com.jalrono.sdk.flight.base.booking.async.helpcenter.entity;

import java.io.Serializable;
import java.util.List;

public class Question implements Serializable {
    private String header;
    private String content;
    private String iconUrl;
    private String moreInfo;
    /**
     * Stays null when the JSON has no non-empty subQuestions array, so leaf nodes carry null
     * rather than an empty list.
     */
    private List<Question> subQuestions;
    /**
     * Set whenever the tags key is present, even if no value matched, so it can be empty; it stays
     * null only when the key is absent.
     */
    private List<TAGS> tags;

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMoreInfo() {
        return moreInfo;
    }

    public void setMoreInfo(String moreInfo) {
        this.moreInfo = moreInfo;
    }

    public List<Question> getSubQuestions() {
        return subQuestions;
    }

    public void setSubQuestions(List<Question> subQuestions) {
        this.subQuestions = subQuestions;
    }

    public List<TAGS> getTags() {
        return tags;
    }

    public void setTags(List<TAGS> tags) {
        this.tags = tags;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public enum TAGS {
        MANAGE_BOOKING("Manage Booking"),
        WEB_CHECKIN("Web Checkin"),
        CONTACT("Contact Provider"),
        EMAIL("Email"),
        WEBSITE("Website");

        private String value;

        TAGS(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Matches on the display text, ignoring case, so "web checkin" gives WEB_CHECKIN but the
         * constant name "WEB_CHECKIN" gives null; a null or unknown value also yields null.
         */
        public static TAGS fromValue(String value) {
            for (TAGS tag : TAGS.values()) {
                if (tag.getValue().equalsIgnoreCase(value)) {
                    return tag;
                }
            }

            return null;
        }
    }
}
