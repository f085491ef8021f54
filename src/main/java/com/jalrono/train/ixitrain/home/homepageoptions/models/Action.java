/*
 * Describes what a homepage option does when chosen: a type saying whether it opens a native page,
 * a deep link or a web URL, plus a field for each kind of target. Gson reads the enum fields from
 * the exact strings in their SerializedName annotations, and an unrecognised string leaves the
 * field null.
 */
package com.jalrono.train.ixitrain.home.homepageoptions.models;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Action {

    private ActionPages page;

    private ActionType type;

    private String deepLinkURL;

    private String url;

    private String packageName;

    /**
     * Gson matches on the annotation string, not the constant name. Renaming a constant does not
     * change the JSON it accepts, but editing an annotation does.
     */
    @Keep
    public enum ActionType {

        @SerializedName("NATIVE")
        NATIVE,

        @SerializedName("DEEPLINK")
        DEEPLINK,

        @SerializedName("WEB")
        WEB
    }

    /**
     * A page added without an annotation is still read by its Java name. Each serialized string
     * must match the text in the incoming JSON character for character, including case.
     */
    @Keep
    public enum ActionPages {

        @SerializedName("IRCTC_BOOKING")
        IRCTC_BOOKING,

        @SerializedName("SEARCH_BW_STATIONS")
        SEARCH_BW_STATIONS,

        @SerializedName("RUNNING_STATUS")
        RUNNING_STATUS,

        @SerializedName("MY_TRIPS")
        MY_TRIPS,

        @SerializedName("SEAT_CALENDAR")
        SEAT_CALENDAR,

        @SerializedName("FIND_TRAIN")
        FIND_TRAIN,

        @SerializedName("LOCAL_AND_METRO")
        LOCAL_AND_METRO,

        @SerializedName("SEAT_MAP")
        SEAT_MAP,

        @SerializedName("OFFLINE_ROUTES")
        OFFLINE_ROUTES,

        @SerializedName("STATION_STATUS")
        STATION_STATUS,

        @SerializedName("STATION_ALARM")
        STATION_ALARM,

        @SerializedName("FLIGHT")
        FLIGHT,

        @SerializedName("HOTEL")
        HOTEL,

        @SerializedName("BUS")
        BUS,

        @SerializedName("CAB")
        CAB,

        @SerializedName("REVISED_TRAINS")
        REVISED_TRAINS,

        @SerializedName("BOOKING_REMINDER")
        BOOKING_REMINDER,

        @SerializedName("REFUND_CALCULATOR")
        REFUND_CALCULATOR,

        @SerializedName("PLATFORM_LOCATOR")
        PLATFORM_LOCATOR, 

        @SerializedName("COACH_POSITION")
        COACH_POSITION
    }

    public ActionPages getPage() {
        return page;
    }

    public void setPage(ActionPages page) {
        this.page = page;
    }

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getDeepLinkURL() {
        return deepLinkURL;
    }

    public void setDeepLinkURL(String deepLinkURL) {
        this.deepLinkURL = deepLinkURL;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
