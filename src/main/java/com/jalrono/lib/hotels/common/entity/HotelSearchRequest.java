/*
 * Holds the parameters of one hotel search, and builds, checks, serializes and compares them. The
 * static builders start from an empty request and most call setDefaultSearchFields first, then set
 * the mode and the fields that mode needs, so any value set afterwards replaces a default. isValid
 * checks the identifying fields the mode requires. The per-room getters and getRoomCount
 * dereference roomList without a null check. toJsonObject and fromJsonObject convert a subset of
 * the fields to and from org.json objects, while equals and hashCode cover every instance field.
 */
package com.jalrono.lib.hotels.common.entity;

import androidx.annotation.Keep;

import com.jalrono.lib.hotels.common.RoomListHelper;
import com.jalrono.lib.hotels.common.RoomUtil;
import com.jalrono.lib.hotels.common.util.RoomListUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class HotelSearchRequest implements Serializable, Cloneable
{

    public static final String TAG = HotelSearchRequest.class.getSimpleName();

    /**
     * A city is named either by cityXId or by cityMId, and isValid accepts a city search when at
     * least one of the two is set.
     */
    private Integer cityXId;

    private String cityMId;

    /**
     * A hotel is named either by hotelXid or by hotelMId, and isValid accepts a single-hotel
     * search when at least one of the two is set.
     */
    private Integer hotelXid;

    private String hotelMId;

    /**
     * getNumberOfNights and toJsonObject read both dates without a null check.
     */
    private Date checkInDate;

    private Date checkOutDate;

    /**
     * Decides which identifying fields isValid requires; a null mode makes isValid return false.
     */
    private SearchMode searchMode;

    private Double longitude;

    private Double latitude;

    /**
     * Only the around-station builders set this; toJsonObject does not write it, so it is null
     * after a JSON round trip.
     */
    private Integer priceRange;

    /**
     * Set by the around-station builders and read by Landmark.buildDefault as the landmark name;
     * toJsonObject does not write it.
     */
    private String stationCode;

    /**
     * Set by the around-airport builders and read by Landmark.buildDefault as the landmark name;
     * toJsonObject does not write it.
     */
    private String airportCode;

    private String cityName;

    private String hotelName;

    private String stateName;

    private String countryName;

    /**
     * One entry per room. getAdults1 to getChildren3 read only indexes 0 to 2, and isValid
     * requires at least one entry.
     */
    private List<Room> roomList;

    /**
     * Holds the first of the varargs limits passed to an around-station or around-airport builder;
     * it stays null when none are passed, and toJsonObject does not write it.
     */
    private Integer limit;

    public HotelSearchRequest()
    {

    }

    public HotelSearchRequest(LinkedList<Room> roomList)
    {
        // Stores the caller's list itself, so later changes the caller makes to it show up in this
        // request.
        this.roomList = roomList;
    }

    public String getStateName()
    {
        return stateName;
    }

    public void setStateName(String stateName)
    {
        this.stateName = stateName;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public void setCountryName(String countryName)
    {
        this.countryName = countryName;
    }

    public Integer getCityXId()
    {
        return cityXId;
    }

    public void setCityXId(Integer cityXId)
    {
        this.cityXId = cityXId;
    }

    public String getCityMId()
    {
        return cityMId;
    }

    public void setCityMId(String cityMId)
    {
        this.cityMId = cityMId;
    }

    public Integer getHotelXid()
    {
        return hotelXid;
    }

    /**
     * The setter is spelled setHotelXId while the getter is getHotelXid; fromJsonObject calls this
     * spelling.
     */
    public void setHotelXId(Integer hotelXid)
    {
        this.hotelXid = hotelXid;
    }

    public String getHotelMId()
    {
        return hotelMId;
    }

    public void setHotelMId(String hotelMId)
    {
        this.hotelMId = hotelMId;
    }

    public Date getCheckInDate()
    {
        return checkInDate;
    }

    public void setCheckInDate(Date checkInDate)
    {
        this.checkInDate = checkInDate;
    }

    public Date getCheckOutDate()
    {
        return checkOutDate;
    }

    public void setCheckOutDate(Date checkOutDate)
    {
        this.checkOutDate = checkOutDate;
    }

    public SearchMode getSearchMode()
    {
        return searchMode;
    }

    public void setSearchMode(SearchMode searchMode)
    {
        this.searchMode = searchMode;
    }

    public Double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(Double longitude)
    {
        this.longitude = longitude;
    }

    public Double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(Double latitude)
    {
        this.latitude = latitude;
    }

    public Integer getPriceRange()
    {
        return priceRange;
    }

    public void setPriceRange(Integer priceRange)
    {
        this.priceRange = priceRange;
    }

    public String getStationCode()
    {
        return stationCode;
    }

    public void setStationCode(String stationCode)
    {
        this.stationCode = stationCode;
    }

    public String getAirportCode()
    {
        return airportCode;
    }

    public void setAirportCode(String airportCode)
    {
        this.airportCode = airportCode;
    }

    public void setLimit(Integer limit)
    {
        this.limit = limit;
    }

    public Integer getLimit()
    {
        return limit;
    }

    public String getCityName()
    {
        return cityName;
    }

    public void setCityName(String cityName)
    {
        this.cityName = cityName;
    }

    public String getHotelName()
    {
        return hotelName;
    }

    public void setHotelName(String hotelName)
    {
        this.hotelName = hotelName;
    }

    public List<Room> getRoomList()
    {
        return roomList;
    }

    public void setRoomList(List<Room> roomList)
    {
        this.roomList = roomList;
    }

    public int getRoomCount()
    {
        // Throws NullPointerException while roomList is null, for example after the no-argument
        // constructor.
        return roomList.size();
    }

    public int getAdultCount()
    {
        return RoomListUtils.getTotalAdultCount(roomList);
    }

    /** Whole days from check-in to check-out. */
    public int getNumberOfNights()
    {
        // The millisecond difference is divided by DateUtils.MILLIS_PER_DAY and rounded to the
        // nearest whole number rather than truncated. A span a little shorter or longer than an
        // exact multiple still counts as that multiple, and a check-out before check-in gives a
        // negative count.
        return (int) Math.round((checkOutDate.getTime() - checkInDate.getTime()) / (double) DateUtils.MILLIS_PER_DAY);
    }

    public int getAdults1()
    {
        // Returns 0 when the first room is absent. getAdults2 and getAdults3 read indexes 1 and 2
        // the same way, so these getters never report rooms past the third.
        return roomList.size() > 0 ? roomList.get(0).getAdultCount() : 0;
    }

    public int getAdults2()
    {
        return roomList.size() > 1 ? roomList.get(1).getAdultCount() : 0;
    }

    public int getAdults3()
    {
        return roomList.size() > 2 ? roomList.get(2).getAdultCount() : 0;
    }

    public int getChildren1()
    {
        // Uses the same index guard as the adult getters; a missing room counts as 0 children.
        return roomList.size() > 0 ? roomList.get(0).getChildCount() : 0;
    }

    public int getChildren2()
    {
        return roomList.size() > 1 ? roomList.get(1).getChildCount() : 0;
    }

    public int getChildren3()
    {
        return roomList.size() > 2 ? roomList.get(2).getChildCount() : 0;
    }

    public boolean isAroundSearch()
    {
        // True for LAT_LNG, AROUND_AIRPORT and AROUND_STATION. It is false for the two city modes,
        // SINGLE_HOTEL_DATED and a null mode.
        return SearchMode.LAT_LNG == searchMode || SearchMode.AROUND_AIRPORT == searchMode || SearchMode.AROUND_STATION == searchMode;
    }

    public boolean isValid()
    {
        // Starts false, so a null mode, AROUND_STATION and AROUND_AIRPORT, which no branch
        // handles, all yield false.
        boolean isValid = false;

        if (searchMode != null) {

            if (SearchMode.CITY_DATED == searchMode || SearchMode.CITY_DATED_BIASED == searchMode) {
                // For example, cityMId "x" with both dates and one room is valid, while the same
                // request with an empty roomList is not.
                isValid = (cityXId != null || cityMId != null) && checkInDate != null && checkOutDate != null && roomList != null && roomList.size() > 0;
            } else if (SearchMode.SINGLE_HOTEL_DATED == searchMode) {
                isValid = (hotelXid != null || hotelMId != null) && checkInDate != null && checkOutDate != null && roomList != null && roomList.size() > 0;
            } else if (SearchMode.LAT_LNG == searchMode) {
                // LAT_LNG needs both latitude and longitude set.
                isValid = (latitude != null && longitude != null) && checkInDate != null && checkOutDate != null && roomList != null && roomList.size() > 0;
            }
        }

        return isValid;
    }

    private static void setDefaultSearchFields(HotelSearchRequest hotelSearchRequest)
    {
        // Check-in becomes the start of today and check-out the start of tomorrow, a one-night
        // default, and the rooms come from a new RoomListHelper.
        setDefaultDates(hotelSearchRequest);
        hotelSearchRequest.setRoomList(new RoomListHelper().getRoomList());
    }

    private static void setDefaultDates(HotelSearchRequest hotelSearchRequest)
    {
        hotelSearchRequest.setCheckInDate(DateUtils.getStartOfToday());
        hotelSearchRequest.setCheckOutDate(DateUtils.getStartOfTomorrow());
    }

    public static HotelSearchRequest buildLatLngSearchRequest(double latitude, double longitude)
    {
        // The coordinates are the only identifying fields a LAT_LNG request needs to pass isValid.
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        setDefaultDates(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.LAT_LNG);
        hotelSearchRequest.setLatitude(latitude);
        hotelSearchRequest.setLongitude(longitude);
        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildCitySearchRequest(String cityId, String cityName)
    {
        // The String id goes into cityMId, so this request names its city the same way as
        // buildBiasedCitySearchRequest.
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED);
        hotelSearchRequest.setCityMId(cityId);
        hotelSearchRequest.setCityName(cityName);
        return hotelSearchRequest;
    }

    /**
     * A city search by the city's X id for given dates, as the hotels around an airport hand on
     * their city. The dates replace the defaults.
     */
    public static HotelSearchRequest buildCitySearchRequest(Integer cityXId, String cityName,
                                                            Date checkInDate, Date checkOutDate)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED);
        hotelSearchRequest.setCityXId(cityXId);
        hotelSearchRequest.setCityName(cityName);
        // These dates are set after setDefaultSearchFields, so they replace today and tomorrow
        // while the default rooms remain.
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildBiasedCitySearchRequest(String cityId, String cityName)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        // Differs from buildCitySearchRequest only in the mode; isValid treats both modes alike.
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED_BIASED);
        hotelSearchRequest.setCityMId(cityId);
        hotelSearchRequest.setCityName(cityName);
        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        // Keeps the default dates and rooms and sets only the hotel's M id, so hotelName stays
        // null.
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);
        hotelSearchRequest.setHotelMId(hotelMId);
        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId, String hotelName,
                                                                   Date checkInDate, Date checkOutDate)
    {
        // Passes a fresh default room list, so the resulting rooms match the other builders'
        // defaults.
        return buildSingleHotelSearchRequest(hotelMId, hotelName, checkInDate, checkOutDate, new
                RoomListHelper().getRoomList());
    }

    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelMId, String hotelName,
                                                                   Date checkInDate, Date checkOutDate,
                                                                   List<Room> roomList)
    {
        // Unlike the other builders, this one skips setDefaultSearchFields, so each field it does
        // not set stays null.
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();

        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);
        hotelSearchRequest.setHotelName(hotelName);
        hotelSearchRequest.setHotelMId(hotelMId);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        // The ArrayList copy means later adds or removals on the caller's list do not reach this
        // request, but the Room objects are shared. A null roomList throws NullPointerException
        // here.
        hotelSearchRequest.setRoomList(new ArrayList<Room>(roomList));
        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildAroundStationSearchRequest(String stationCode,
                                                                     Integer priceRange, Integer... limits)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_STATION);
        hotelSearchRequest.setPriceRange(priceRange);
        hotelSearchRequest.setStationCode(stationCode);

        // Only limits[0] is used. Calling with no extra arguments gives an empty array, which
        // leaves limit null.
        if (limits != null && limits.length > 0) {
            hotelSearchRequest.setLimit(limits[0]);
        }

        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildAroundStationSearchRequest(String stationCode, Integer priceRange,
                                                                     Date checkInDate, Date checkOutDate,
                                                                     Integer... limits)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();

        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_STATION);
        hotelSearchRequest.setPriceRange(priceRange);
        hotelSearchRequest.setStationCode(stationCode);

        // Set after setDefaultSearchFields so the given dates replace the defaults.
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);

        if (limits != null && limits.length > 0) {
            hotelSearchRequest.setLimit(limits[0]);
        }

        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildAroundAirportSearchRequest(String airportCode, Integer... limits)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        // The airport code is the only identifying field set; Landmark.buildDefault uses it as the
        // landmark name.
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_AIRPORT);
        hotelSearchRequest.setAirportCode(airportCode);

        if (limits != null && limits.length > 0) {
            hotelSearchRequest.setLimit(limits[0]);
        }

        return hotelSearchRequest;
    }

    public static HotelSearchRequest buildAroundAirportSearchRequest(String airportCode, Date checkInDate,
                                                                     Date checkOutDate, Integer... limits)
    {
        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();

        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.AROUND_AIRPORT);
        hotelSearchRequest.setAirportCode(airportCode);

        // Set after setDefaultSearchFields so the given dates replace the defaults.
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);

        if (limits != null && limits.length > 0) {
            hotelSearchRequest.setLimit(limits[0]);
        }

        return hotelSearchRequest;
    }

    @Override
    public HotelSearchRequest clone() throws CloneNotSupportedException
    {
        // Object.clone copies field references, so the clone shares roomList and both Date objects
        // with this request.
        return (HotelSearchRequest) super.clone();
    }

    public JSONObject toJsonObject() throws JSONException
    {
        JSONObject jsonObject = new JSONObject();
        // org.json's put drops the key when the value is null, so unset fields are omitted and
        // fromJsonObject's has checks leave them null on reading.
        jsonObject.put("search_mode", searchMode);
        jsonObject.put("city_xid", cityXId);
        jsonObject.put("city_mid", cityMId);
        jsonObject.put("hotel_xid", hotelXid);
        jsonObject.put("hotel_mid", hotelMId);
        // Dates are written as epoch milliseconds; a null date throws NullPointerException.
        jsonObject.put("check_in_date", checkInDate.getTime());
        jsonObject.put("check_out_date", checkOutDate.getTime());
        // The key is spelled "city_Name" with a capital N, and fromJsonObject reads the same
        // spelling.
        jsonObject.put("city_Name", cityName);
        jsonObject.put("hotel_name", hotelName);
        jsonObject.put("state_name", stateName);
        jsonObject.put("country_name", countryName);

        // Each room becomes an object with its counts and persona. A null roomList throws
        // NullPointerException in the loop below.
        JSONArray jsonArray = new JSONArray();

        for (Room room : roomList) {
            JSONObject roomJsonObject = new JSONObject();
            roomJsonObject.put("adult_count", room.getAdultCount());
            roomJsonObject.put("child_count", room.getChildCount());
            roomJsonObject.put("persona", room.getPersona());
            jsonArray.put(roomJsonObject);
        }

        jsonObject.put("room_list", jsonArray);

        return jsonObject;
    }

    public static HotelSearchRequest fromJsonObject(JSONObject jsonObject) throws JSONException
    {
        JSONArray roomListJson = JsonUtils.getArray(jsonObject, "room_list");
        HotelSearchRequest hotelSearchRequest = null;
        // Returns null unless the object has a check-in date, a check-out date or a non-empty
        // room_list; otherwise only the keys present are copied.
        if (JsonUtils.has(jsonObject, "check_in_date") || JsonUtils.has(jsonObject, "check_out_date")
                || (roomListJson != null && roomListJson.length() != 0)) {
            hotelSearchRequest = new HotelSearchRequest();

            if (JsonUtils.has(jsonObject, "search_mode")) {
                // valueOf throws IllegalArgumentException when the stored name matches no
                // SearchMode constant.
                hotelSearchRequest.setSearchMode(SearchMode.valueOf(JsonUtils.getString(jsonObject, "search_mode")));
            }

            if (JsonUtils.has(jsonObject, "city_xid")) {
                hotelSearchRequest.setCityXId(JsonUtils.getInteger(jsonObject, "city_xid"));
            }

            if (JsonUtils.has(jsonObject, "city_mid")) {
                hotelSearchRequest.setCityMId(JsonUtils.getString(jsonObject, "city_mid"));
            }

            if (JsonUtils.has(jsonObject, "hotel_xid")) {
                hotelSearchRequest.setHotelXId(JsonUtils.getInteger(jsonObject, "hotel_xid"));
            }

            if (JsonUtils.has(jsonObject, "hotel_mid")) {
                hotelSearchRequest.setHotelMId(JsonUtils.getString(jsonObject, "hotel_mid"));
            }

            if (JsonUtils.has(jsonObject, "check_in_date")) {
                // Rebuilds the Date from the epoch milliseconds toJsonObject wrote.
                hotelSearchRequest.setCheckInDate(new Date(JsonUtils.getLong(jsonObject, "check_in_date")));
            }

            if (JsonUtils.has(jsonObject, "check_out_date")) {
                hotelSearchRequest.setCheckOutDate(new Date(JsonUtils.getLong(jsonObject, "check_out_date")));
            }

            if (JsonUtils.has(jsonObject, "city_Name")) {
                hotelSearchRequest.setCityName(JsonUtils.getString(jsonObject, "city_Name"));
            }

            if (JsonUtils.has(jsonObject, "hotel_name")) {
                hotelSearchRequest.setHotelName(JsonUtils.getString(jsonObject, "hotel_name"));
            }

            if (JsonUtils.has(jsonObject, "state_name")) {
                hotelSearchRequest.setStateName(JsonUtils.getString(jsonObject, "state_name"));
            }

            if (JsonUtils.has(jsonObject, "country_name")) {
                hotelSearchRequest.setCountryName(JsonUtils.getString(jsonObject, "country_name"));
            }

            if (JsonUtils.has(jsonObject, "room_list")) {
                JSONArray roomListJsonArray = JsonUtils.getArray(jsonObject, "room_list");
                // New rooms go into a LinkedList, not the copied ArrayList that the five-argument
                // single-hotel builder uses.
                List<Room> roomList = new LinkedList<>();

                if (roomListJsonArray != null) {
                    for (int i = 0; i < roomListJsonArray.length(); i++) {
                        JSONObject roomJsonObject = roomListJsonArray.getJSONObject(i);

                        // Rooms without a persona are skipped entirely, so the rebuilt list can be
                        // shorter than the array.
                        if (JsonUtils.has(roomJsonObject, "persona")) {
                            Room room = new Room(Room.Persona.valueOf(JsonUtils.getString(roomJsonObject, "persona")));

                            if (JsonUtils.has(roomJsonObject, "adult_count")) {
                                RoomUtil.setAdultCount(room, JsonUtils.getInteger(roomJsonObject, "adult_count"));
                            }

                            if (JsonUtils.has(roomJsonObject, "child_count")) {
                                RoomUtil.setChildCount(room, JsonUtils.getInteger(roomJsonObject, "child_count"));
                            }
                            roomList.add(room);
                        }
                        // Runs once per array element with the same list; when the array is empty
                        // it never runs, and roomList stays null.
                        hotelSearchRequest.setRoomList(roomList);
                    }
                }
            }
        }
        return hotelSearchRequest;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        HotelSearchRequest that = (HotelSearchRequest) o;

        // Enum constants are singletons, so comparing them by reference is exact.
        if (searchMode != that.searchMode)
            return false;
        if (cityXId != null ? !cityXId.equals(that.cityXId) : that.cityXId != null)
            return false;
        if (cityMId != null ? !cityMId.equals(that.cityMId) : that.cityMId != null)
            return false;
        if (hotelXid != null ? !hotelXid.equals(that.hotelXid) : that.hotelXid != null)
            return false;
        if (hotelMId != null ? !hotelMId.equals(that.hotelMId) : that.hotelMId != null)
            return false;
        if (checkInDate != null ? !checkInDate.equals(that.checkInDate) : that.checkInDate != null)
            return false;
        if (checkOutDate != null ? !checkOutDate.equals(that.checkOutDate) : that.checkOutDate != null)
            return false;
        // List.equals compares the rooms in order using Room.equals, so the same rooms in another
        // order are not equal.
        if (roomList != null ? !roomList.equals(that.roomList) : that.roomList != null)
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
        return limit != null ? limit.equals(that.limit) : that.limit == null;
    }

    @Override
    public int hashCode()
    {
        // Folds the same fields equals compares into the result with the usual multiplier of 31,
        // so requests that are equal produce the same hash.
        int result = searchMode != null ? searchMode.hashCode() : 0;
        result = 31 * result + (cityXId != null ? cityXId.hashCode() : 0);
        result = 31 * result + (cityMId != null ? cityMId.hashCode() : 0);
        result = 31 * result + (hotelXid != null ? hotelXid.hashCode() : 0);
        result = 31 * result + (hotelMId != null ? hotelMId.hashCode() : 0);
        result = 31 * result + (checkInDate != null ? checkInDate.hashCode() : 0);
        result = 31 * result + (checkOutDate != null ? checkOutDate.hashCode() : 0);
        result = 31 * result + (roomList != null ? roomList.hashCode() : 0);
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
     * fromJsonObject finds constants by name with valueOf, so renaming a constant stops earlier
     * JSON with the old name from parsing.
     */
    public enum SearchMode
    {
        CITY_DATED,

        CITY_DATED_BIASED,

        LAT_LNG,

        SINGLE_HOTEL_DATED,

        AROUND_STATION,

        AROUND_AIRPORT
    }
}
