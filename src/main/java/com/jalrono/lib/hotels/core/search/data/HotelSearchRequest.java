/*
 * Holds the parameters of one hotel search: mode, place identifiers, coordinates, dates, rooms and
 * an optional result limit. It also builds, validates, compares and serializes those parameters.
 * Static builders each pick a SearchMode and fill the fields that mode uses; several start from
 * defaults (check-in now, check-out a day later, rooms from RoomChoiceHelper) and then overwrite
 * chosen fields. toJsonObject and fromJsonObject share one set of JSON keys, so a request written
 * by one can be read back by the other. isValid checks, per mode, which fields must be set before
 * a search runs, and plain setters let callers change any field after building.
 */
package com.jalrono.lib.hotels.core.search.data;

import androidx.annotation.Keep;

import com.jalrono.lib.hotels.core.search.RoomChoiceUtils;
import com.jalrono.lib.hotels.core.search.helper.RoomChoiceHelper;
import com.jalrono.lib.utils.CalendarUtils;
import com.jalrono.lib.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class HotelSearchRequest implements Serializable, Cloneable {

    public static final String TAG = HotelSearchRequest.class.getSimpleName();

    /**
     * Stored as a Date here and as epoch milliseconds under the "check_in_date" JSON key.
     */
    private Date checkInDate;

    private Date checkOutDate;

    /**
     * For the city modes, isValid accepts either this id or cityMId as enough to identify the
     * city.
     */
    private Integer cityXId;

    private String cityMId;

    private String cityName;

    /**
     * Paired with hotelMId the same way; the setter for this field is spelled setHotelXId.
     */
    private Integer hotelXid;

    private String hotelMId;

    private String hotelName;

    private String localityName;

    private Double latitude;

    private Double longitude;

    private String stateName;

    private String countryName;

    /**
     * Each room's persona and adult and child counts; the city, hotel and location modes need a
     * non-empty list to pass isValid.
     */
    private List<RoomChoice> roomChoiceList;

    private Integer priceRange;

    private String stationCode;

    private String airportCode;

    private SearchMode searchMode;

    /**
     * Optional cap set only by the airport and station builders; it stays null when no limit
     * argument is passed.
     */
    private Integer limit;


    public HotelSearchRequest() {
    }

    /**
     * Leaves the mode, dates and every other field null, so the result fails isValid until a mode
     * and its fields are set.
     */
    public HotelSearchRequest(LinkedList<RoomChoice> roomChoiceList) {
        this.roomChoiceList = roomChoiceList;
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same Date objects and room
     * list as this request; changing a shared list in place affects both.
     */
    @Override
    public HotelSearchRequest clone() throws CloneNotSupportedException {
        return (HotelSearchRequest) super.clone();
    }

    /**
     * Dates are filled twice, once inside setDefaultSearchFields and again by setDefaultDates, so
     * check-in ends up as the second reading of the current calendar.
     */
    public static HotelSearchRequest buildNearMeSearchRequest(double latitude,
                                                              double longitude) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        setDefaultDates(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.NEAR_ME);
        hotelSearchRequest.setLatitude(latitude);
        hotelSearchRequest.setLongitude(longitude);
        return hotelSearchRequest;
    }

    /**
     * Uses the default dates and rooms, and leaves hotelName null.
     */
    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);
        hotelSearchRequest.setHotelMId(hotelMId);
        return hotelSearchRequest;
    }

    /**
     * Fills in the default room list from RoomChoiceHelper and delegates to the overload below.
     */
    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId, String hotelName,
                                                                   Date checkInDate, Date checkOutDate) {
        return buildSingleHotelSearchRequest(hotelMId, hotelName, checkInDate, checkOutDate,
                new RoomChoiceHelper().getRoomChoiceList());
    }

    /**
     * Sets no defaults, so every date and the room list come from the caller. The room list is
     * copied into a new ArrayList, so later edits to the caller's list do not reach the request; a
     * null list throws NullPointerException here.
     */
    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId, String hotelName,
                                                                   Date checkInDate, Date checkOutDate,
                                                                   List<RoomChoice> roomChoiceList) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);
        hotelSearchRequest.setHotelName(hotelName);
        hotelSearchRequest.setHotelMId(hotelMId);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        hotelSearchRequest.setRoomChoiceList(new ArrayList<>(roomChoiceList));
        return hotelSearchRequest;
    }

    /**
     * Starts from the default dates and rooms and sets the CITY_DATED_BIASED mode, which isValid
     * checks by the same rules as CITY_DATED.
     */
    public static HotelSearchRequest buildBiasedCitySearchRequest(String mId, String cityName) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED_BIASED);
        hotelSearchRequest.setCityMId(mId);
        hotelSearchRequest.setCityName(cityName);
        return hotelSearchRequest;
    }

    /**
     * Explicit-dates form of the city search; the room list is copied, not kept by reference.
     */
    public static HotelSearchRequest buildCitySearchRequest(String mId, String cityName,
                                                            Date checkInDate, Date checkOutDate,
                                                            List<RoomChoice> roomChoiceList) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED);
        hotelSearchRequest.setCityMId(mId);
        hotelSearchRequest.setCityName(cityName);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        hotelSearchRequest.setRoomChoiceList(new ArrayList<>(roomChoiceList));
        return hotelSearchRequest;
    }

    /**
     * Coordinates are stored with the locality name; isValid treats LOCALITY like the around
     * modes, but isAroundSearch does not count it.
     */
    public static HotelSearchRequest buildLocalitySearchRequest(String localityName, double latitude, double longitude) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.LOCALITY);
        hotelSearchRequest.setLocalityName(localityName);
        hotelSearchRequest.setLatitude(latitude);
        hotelSearchRequest.setLongitude(longitude);
        return hotelSearchRequest;
    }

    /**
     * Only the first limit argument is used. Called with no limit, limit stays null; called with
     * (code, in, out, rooms, 20, 50), limit becomes 20 and 50 is ignored.
     */
    public static HotelSearchRequest buildAroundAirportSearchRequest(String airportCode, Date checkInDate,
                                                                     Date checkOutDate,
                                                                     List<RoomChoice> roomChoiceList,
                                                                     Integer... limit) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_AIRPORT);
        hotelSearchRequest.setAirportCode(airportCode);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        hotelSearchRequest.setRoomChoiceList(new ArrayList<>(roomChoiceList));
        if (limit != null && limit.length > 0) {
            hotelSearchRequest.setLimit(limit[0]);
        }
        return hotelSearchRequest;
    }

    /**
     * Airport search with the default dates and rooms; the optional limit follows the same
     * first-value rule.
     */
    public static HotelSearchRequest buildAroundAirportSearchRequest(String airportCode, Integer... limit) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_AIRPORT);
        hotelSearchRequest.setAirportCode(airportCode);
        if (limit != null && limit.length > 0) {
            hotelSearchRequest.setLimit(limit[0]);
        }
        return hotelSearchRequest;
    }

    /**
     * Defaults are applied first and the given dates written after them, so the caller's dates win
     * while the room list stays the default one. Passing null dates therefore clears them.
     */
    public static HotelSearchRequest buildAroundStationSearchRequest(String stationCode, Integer priceRange,
                                                                     Date checkInDate, Date checkOutDate,
                                                                     Integer... limit) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_STATION);
        hotelSearchRequest.setPriceRange(priceRange);
        hotelSearchRequest.setStationCode(stationCode);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        if (limit != null && limit.length > 0) {
            hotelSearchRequest.setLimit(limit[0]);
        }
        return hotelSearchRequest;
    }

    /**
     * Station search with the default dates and rooms; priceRange is stored as given, including
     * null.
     */
    public static HotelSearchRequest buildAroundStationSearchRequest(String stationCode, Integer priceRange,
                                                                     Integer... limit) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_STATION);
        hotelSearchRequest.setPriceRange(priceRange);
        hotelSearchRequest.setStationCode(stationCode);
        if (limit != null && limit.length > 0) {
            hotelSearchRequest.setLimit(limit[0]);
        }
        return hotelSearchRequest;
    }

    /**
     * Same mode as the explicit-dates city builder, but with the default dates and rooms filled
     * in.
     */
    public static HotelSearchRequest buildCitySearchRequest(String cityMId, String cityName) {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED);
        hotelSearchRequest.setCityMId(cityMId);
        hotelSearchRequest.setCityName(cityName);
        return hotelSearchRequest;
    }

    /**
     * Rebuilds a request from the keys written by toJsonObject, setting only the fields whose keys
     * are present and leaving the rest null. It returns null when the object has neither date key
     * and no non-empty "room_list". For example, {"search_mode":"NEAR_ME","latitude":1.0} gives
     * null, but the same object with "check_in_date" gives a request.
     */
    public static HotelSearchRequest fromJsonObject(JSONObject jsonObject) throws JSONException {

        boolean containsRoomInfo = true;
        JSONArray roomInfoList = JsonUtils.getJsonArray("room_list", jsonObject);

        // Every one of the three checks must fail to give the null result; any single date key is
        // enough to go on parsing.
        if (!JsonUtils.hasKey("check_in_date", jsonObject)
                && !JsonUtils.hasKey("check_out_date", jsonObject)
                && (roomInfoList == null || roomInfoList.length() == 0)) {
            containsRoomInfo = false;
        }

        if (containsRoomInfo) {
            HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();

            if (JsonUtils.hasKey("search_mode", jsonObject)) {
                // valueOf needs the exact constant name and throws IllegalArgumentException for an
                // unknown or differently cased value.
                hotelSearchRequest.setSearchMode(SearchMode.valueOf(JsonUtils.getString("search_mode", jsonObject)));
            }

            if (JsonUtils.hasKey("city_xid", jsonObject)) {
                hotelSearchRequest.setCityXId(JsonUtils.getInteger("city_xid", jsonObject));
            }

            if (JsonUtils.hasKey("city_mid", jsonObject)) {
                hotelSearchRequest.setCityMId(JsonUtils.getString("city_mid", jsonObject));
            }

            if (JsonUtils.hasKey("hotel_xid", jsonObject)) {
                hotelSearchRequest.setHotelXId(JsonUtils.getInteger("hotel_xid", jsonObject));
            }

            if (JsonUtils.hasKey("hotel_mid", jsonObject)) {
                hotelSearchRequest.setHotelMId(JsonUtils.getString("hotel_mid", jsonObject));
            }

            if (JsonUtils.hasKey("check_in_date", jsonObject)) {
                // The stored number is read as epoch milliseconds, the form toJsonObject writes.
                hotelSearchRequest.setCheckInDate(new Date(JsonUtils.getLong("check_in_date", jsonObject)));
            }

            if (JsonUtils.hasKey("check_out_date", jsonObject)) {
                hotelSearchRequest.setCheckOutDate(new Date(JsonUtils.getLong("check_out_date", jsonObject)));
            }

            // The key is "city_Name" with a capital N, matching toJsonObject; both places must
            // change together.
            if (JsonUtils.hasKey("city_Name", jsonObject)) {
                hotelSearchRequest.setCityName(JsonUtils.getString("city_Name", jsonObject));
            }

            if (JsonUtils.hasKey("hotel_name", jsonObject)) {
                hotelSearchRequest.setHotelName(JsonUtils.getString("hotel_name", jsonObject));
            }

            if (JsonUtils.hasKey("locality_name", jsonObject)) {
                hotelSearchRequest.setLocalityName(JsonUtils.getString("locality_name", jsonObject));
            }
            if (JsonUtils.hasKey("latitude", jsonObject)) {
                hotelSearchRequest.setLatitude(JsonUtils.getDouble("latitude", jsonObject));
            }

            if (JsonUtils.hasKey("longitude", jsonObject)) {
                hotelSearchRequest.setLongitude(JsonUtils.getDouble("longitude", jsonObject));
            }

            if (JsonUtils.hasKey("state_name", jsonObject)) {
                hotelSearchRequest.setStateName(JsonUtils.getString("state_name", jsonObject));
            }

            if (JsonUtils.hasKey("country_name", jsonObject)) {
                hotelSearchRequest.setCountryName(JsonUtils.getString("country_name", jsonObject));
            }

            if (JsonUtils.hasKey("room_list", jsonObject)) {
                JSONArray jsonArray = JsonUtils.getJsonArray("room_list", jsonObject);

                if (jsonArray != null) {
                    // A LinkedList is built here, while the builders store an ArrayList; equals on
                    // List compares elements, so the two still compare equal for the same rooms.
                    List<RoomChoice> roomChoiceList = new LinkedList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject roomJsonObject = jsonArray.getJSONObject(i);

                        // A room entry without "persona" is skipped entirely, and its counts are
                        // not read.
                        if (JsonUtils.hasKey("persona", roomJsonObject)) {
                            String persona = JsonUtils.getString("persona", roomJsonObject);

                            // An unknown persona name makes valueOf throw
                            // IllegalArgumentException, which aborts the whole parse.
                            RoomChoice roomChoice = new RoomChoice(RoomChoice.Persona.valueOf(persona));

                            if (JsonUtils.hasKey("adult_count", roomJsonObject)) {
                                RoomChoiceUtils.setAdultCount(roomChoice, JsonUtils.getInteger("adult_count", roomJsonObject));
                            }

                            if (JsonUtils.hasKey("child_count", roomJsonObject)) {
                                RoomChoiceUtils.setChildCount(roomChoice, JsonUtils.getInteger("child_count", roomJsonObject));
                            }

                            roomChoiceList.add(roomChoice);
                        }
                        // The field is pointed at the growing list on each pass, so it ends
                        // holding every parsed room. With an empty array the loop never runs and
                        // roomChoiceList stays null.
                        hotelSearchRequest.setRoomChoiceList(roomChoiceList);
                    }
                }
            }

            return hotelSearchRequest;
        } else {
            return null;
        }
    }

    /**
     * Check-out is one day after check-in, taken from a second CalendarUtils.getCurrentCalendar() call.
     * Calendar.add rolls into the next year, so a Dec 31 check-in gives a Jan 1 check-out.
     */
    private static void setDefaultDates(HotelSearchRequest hotelSearchRequest) {
        hotelSearchRequest.setCheckInDate(CalendarUtils.getCurrentCalendar().getTime());
        Calendar calendar = CalendarUtils.getCurrentCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        hotelSearchRequest.setCheckOutDate(calendar.getTime());
    }

    private static void setDefaultSearchFields(HotelSearchRequest hotelSearchRequest) {
        setDefaultDates(hotelSearchRequest);
        hotelSearchRequest.setRoomChoiceList(new RoomChoiceHelper().getRoomChoiceList());
    }

    public String getAirportCode() {
        return airportCode;
    }

    public Date getCheckInDate() {
        return checkInDate;
    }

    public Date getCheckOutDate() {
        return checkOutDate;
    }

    public String getCityMId() {
        return cityMId;
    }

    public String getCityName() {
        return cityName;
    }

    public Integer getCityXId() {
        return cityXId;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getHotelMId() {
        return hotelMId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public Integer getHotelXid() {
        return hotelXid;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getLimit() {
        return limit;
    }

    public String getLocalityName() {
        return localityName;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getPriceRange() {
        return priceRange;
    }

    public List<RoomChoice> getRoomChoiceList() {
        return roomChoiceList;
    }

    public SearchMode getSearchMode() {
        return searchMode;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStationCode() {
        return stationCode;
    }

    /**
     * True for the three modes centred on a point: the user's location, an airport or a station.
     * LOCALITY, city and single-hotel modes give false, as does a null mode.
     */
    public boolean isAroundSearch() {
        return searchMode == SearchMode.NEAR_ME || searchMode == SearchMode.AROUND_AIRPORT
                || searchMode == SearchMode.AROUND_STATION;
    }

    public void setAirportCode(String airportCode) {
        this.airportCode = airportCode;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public void setCityMId(String cityMId) {
        this.cityMId = cityMId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCityXId(Integer cityXId) {
        this.cityXId = cityXId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setHotelMId(String hotelMId) {
        this.hotelMId = hotelMId;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setHotelXId(Integer hotelXId) {
        this.hotelXid = hotelXId;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPriceRange(Integer priceRange) {
        this.priceRange = priceRange;
    }

    public void setRoomChoiceList(List<RoomChoice> roomChoiceList) {
        this.roomChoiceList = roomChoiceList;
    }

    public void setSearchMode(SearchMode searchMode) {
        this.searchMode = searchMode;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * Compares the mode and every field except localityName, which has no part in equality; two
     * requests differing only in locality are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotelSearchRequest that = (HotelSearchRequest) o;

        // The mode is an enum constant, so identity comparison is enough.
        if (searchMode != that.searchMode) return false;
        if (cityXId != null ? !cityXId.equals(that.cityXId) : that.cityXId != null) return false;
        if (cityMId != null ? !cityMId.equals(that.cityMId) : that.cityMId != null) return false;
        if (hotelXid != null ? !hotelXid.equals(that.hotelXid) : that.hotelXid != null)
            return false;
        if (hotelMId != null ? !hotelMId.equals(that.hotelMId) : that.hotelMId != null)
            return false;
        if (checkInDate != null ? !checkInDate.equals(that.checkInDate) : that.checkInDate != null)
            return false;
        if (checkOutDate != null ? !checkOutDate.equals(that.checkOutDate) : that.checkOutDate != null)
            return false;
        // Room lists are compared with List.equals, element by element in order, so the same rooms
        // in a different order make the requests unequal.
        if (roomChoiceList != null ? !roomChoiceList.equals(that.roomChoiceList) : that.roomChoiceList != null)
            return false;
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null)
            return false;
        if (priceRange != null ? !priceRange.equals(that.priceRange) : that.priceRange != null)
            return false;
        if (stationCode != null ? !stationCode.equals(that.stationCode) : that.stationCode != null)
            return false;
        if (airportCode != null ? !airportCode.equals(that.airportCode) : that.airportCode != null)
            return false;
        if (cityName != null ? !cityName.equals(that.cityName) : that.cityName != null)
            return false;
        if (hotelName != null ? !hotelName.equals(that.hotelName) : that.hotelName != null)
            return false;
        if (stateName != null ? !stateName.equals(that.stateName) : that.stateName != null)
            return false;
        if (countryName != null ? !countryName.equals(that.countryName) : that.countryName != null)
            return false;
        // The limit comparison is last, and its result decides the outcome once every earlier
        // field has matched.
        if (limit != null) {
            return limit.equals(that.limit);
        } else {
            return that.limit == null;
        }
    }

    /**
     * Combines the same fields as equals, in the same order, with a multiplier of 31 and zero for
     * nulls. localityName is left out here too, which keeps equal requests at equal hashes.
     */
    @Override
    public int hashCode() {
        int result = searchMode != null ? searchMode.hashCode() : 0;
        result = 31 * result + (cityXId != null ? cityXId.hashCode() : 0);
        result = 31 * result + (cityMId != null ? cityMId.hashCode() : 0);
        result = 31 * result + (hotelXid != null ? hotelXid.hashCode() : 0);
        result = 31 * result + (hotelMId != null ? hotelMId.hashCode() : 0);
        result = 31 * result + (checkInDate != null ? checkInDate.hashCode() : 0);
        result = 31 * result + (checkOutDate != null ? checkOutDate.hashCode() : 0);
        result = 31 * result + (roomChoiceList != null ? roomChoiceList.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (priceRange != null ? priceRange.hashCode() : 0);
        result = 31 * result + (stationCode != null ? stationCode.hashCode() : 0);
        result = 31 * result + (airportCode != null ? airportCode.hashCode() : 0);
        result = 31 * result + (cityName != null ? cityName.hashCode() : 0);
        result = 31 * result + (hotelName != null ? hotelName.hashCode() : 0);
        result = 31 * result + (stateName != null ? stateName.hashCode() : 0);
        result = 31 * result + (countryName != null ? countryName.hashCode() : 0);
        result = 31 * result + (limit != null ? limit.hashCode() : 0);
        return result;
    }

    /**
     * Returns false for a null mode, and otherwise applies the rules for that mode. Every mode
     * with a rule needs both dates and at least one room. City modes also need a city id, the
     * single-hotel mode a hotel id, and the four point-based modes at least one of latitude or
     * longitude.
     */
    public boolean isValid() {
        if (searchMode == null) {
            return false;
        }

        if (SearchMode.CITY_DATED == searchMode || SearchMode.CITY_DATED_BIASED == searchMode) {
            return (cityXId != null || cityMId != null) && checkInDate != null && checkOutDate != null &&
                    roomChoiceList != null && roomChoiceList.size() > 0;
        } else if (SearchMode.SINGLE_HOTEL_DATED == searchMode) {
            return (hotelXid != null || hotelMId != null)
                    && checkInDate != null && checkOutDate != null
                    && roomChoiceList != null && roomChoiceList.size() > 0;
        } else if (SearchMode.NEAR_ME == searchMode || SearchMode.LOCALITY == searchMode
                || SearchMode.AROUND_AIRPORT == searchMode || SearchMode.AROUND_STATION == searchMode) {
            // Only one coordinate has to be set, so a request with latitude but a null longitude
            // still passes.
            return (latitude != null || longitude != null) && checkInDate != null
                    && checkOutDate != null && roomChoiceList != null
                    && roomChoiceList.size() > 0;
        } else {
            return false;
        }
    }

    /**
     * Writes the mode, ids, names, coordinates, dates and rooms under the keys fromJsonObject
     * reads. stationCode, airportCode, priceRange and limit are not written, so they come back
     * null after a round trip. Both dates and the room list must be non-null, or this throws
     * NullPointerException.
     */
    public JSONObject toJsonObject() throws JSONException {
        JSONObject jsonObject = new JSONObject();

        // The enum is stored as an object; fromJsonObject reads it back as a string and passes it
        // to SearchMode.valueOf, so the text stored must be the constant's name.
        jsonObject.put("search_mode", searchMode);
        jsonObject.put("city_xid", cityXId);
        jsonObject.put("city_mid", cityMId);
        jsonObject.put("hotel_xid", hotelXid);
        jsonObject.put("hotel_mid", hotelMId);
        // Dates are written as epoch milliseconds from getTime, the form fromJsonObject turns back
        // into a Date.
        jsonObject.put("check_in_date", checkInDate.getTime());
        jsonObject.put("check_out_date", checkOutDate.getTime());
        jsonObject.put("city_Name", cityName);
        jsonObject.put("hotel_name", hotelName);
        jsonObject.put("locality_name", localityName);
        jsonObject.put("latitude", latitude);
        jsonObject.put("longitude", longitude);
        jsonObject.put("state_name", stateName);
        jsonObject.put("country_name", countryName);

        JSONArray roomInfoList = new JSONArray();
        for (RoomChoice roomChoice : roomChoiceList) {
            JSONObject roomJsonObject = new JSONObject();
            roomJsonObject.put("adult_count", roomChoice.getAdultCount());
            roomJsonObject.put("child_count", roomChoice.getChildCount());
            // fromJsonObject skips any room without this key and looks the value up with
            // RoomChoice.Persona.valueOf, so the value written must be the constant's name.
            roomJsonObject.put("persona", roomChoice.getPersona());
            roomInfoList.put(roomJsonObject);
        }

        // Always written, even when empty; fromJsonObject then takes a request that has an empty
        // list and no date keys as having no room info and returns null.
        jsonObject.put("room_list", roomInfoList);

        return jsonObject;
    }

    /**
     * The mode decides which fields isValid requires and whether isAroundSearch reports true.
     */
    public static enum SearchMode {
        /* Date and guest is given, location can be city*/
        CITY_DATED,
        /* Location is city*/
        CITY_DATED_BIASED,
        /*Date and guest is not given, coordinates*/
        NEAR_ME,
        /*Single hotel, Date and guest is given*/
        SINGLE_HOTEL_DATED,
        /*Location is railway station*/
        AROUND_STATION,
        /*Location is airport*/
        AROUND_AIRPORT,
        /*Date and guest is not given, location is locality*/
        LOCALITY
    }
}
