/*
 * Holds the parameters of one hotel search as a mutable, serializable and cloneable value: search
 * mode, city or hotel id, station code, coordinates, stay dates, guest and room counts, price
 * range and result limit. Static builders each fill it for one search mode. The station builders
 * and the id-only single-hotel builder first stamp default dates, while the city builder and the
 * full single-hotel builder take dates and counts from the caller. from copies the library's
 * request of the same simple name, turning its per-room choices into totals. equals and hashCode
 * compare only mode, ids, dates, coordinates, price range, station code and limit.
 */
package com.jalrono.train.ixitrain.hotels.entity;

import com.jalrono.lib.utils.CalendarUtils;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.jalrono.lib.hotels.core.search.data.RoomChoice;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@Deprecated
@Keep
public class HotelSearchRequest implements Serializable, Cloneable {

    public static final String TAG = HotelSearchRequest.class.getSimpleName();

    /**
     * These three are final instance fields, not static, and serve only as the starting values of
     * the count fields below, so a request made with new starts at 2 adults, 0 children and 1
     * room.
     */
    private final int DEFAULT_ADULT_COUNT = 2;

    private final int DEFAULT_CHILD_COUNT = 0;

    private final int DEFAULT_ROOM_COUNT = 1;

    /**
     * The station builders and the id-only single-hotel builder never set counts, so their
     * requests keep these initial values; from overwrites them with totals.
     */
    private int adultCount = DEFAULT_ADULT_COUNT;

    private int childCount = DEFAULT_CHILD_COUNT;

    private int roomCount = DEFAULT_ROOM_COUNT;

    private Date checkInDate;

    private Date checkOutDate;

    private String cityId;

    private String hotelId;

    /**
     * Stays null for a request made with the no-argument constructor until setSearchMode is
     * called; equals and hashCode accept null here.
     */
    private SearchMode searchMode;

    private Double latitude;

    private Double longitude;

    private Integer priceRange;

    private Integer limit;

    private String stationCode;

    private String hotelName;

    public HotelSearchRequest() {

    }

    /**
     * Only the first element of limit is used and any further ones are ignored. Calling with no
     * limit argument leaves limit null; for example, ("X", 3) gives a null limit and ("X", 3, 20,
     * 50) gives 20.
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
     * The default dates are set first and then replaced by the arguments, so passing null dates
     * leaves the request with null dates, not today and tomorrow.
     */
    public static HotelSearchRequest buildAroundStationSearchRequest(String stationCode, Integer priceRange,
                                                                     Date checkInDate, Date checkOutDate, Integer... limit) {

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
     * Unlike the station builders, no default dates are applied, and the caller's counts replace
     * the 2/0/1 starting values.
     */
    public static HotelSearchRequest buildCitySearchRequest(String cityId, Date checkInDate, Date checkOutDate,
            int adultCount, int childCount, int roomCount) {

        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        hotelSearchRequest.setSearchMode(SearchMode.CITY_DATED);

        hotelSearchRequest.setCityId(cityId);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        hotelSearchRequest.setAdultCount(adultCount);
        hotelSearchRequest.setChildCount(childCount);
        hotelSearchRequest.setRoomCount(roomCount);

        return hotelSearchRequest;
    }

    /**
     * Only the mode, the hotel id and the default dates are set; the counts keep 2 adults, 0
     * children and 1 room.
     */
    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelId) {

        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        setDefaultSearchFields(hotelSearchRequest);
        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);
        hotelSearchRequest.setHotelId(hotelId);

        return hotelSearchRequest;
    }

    /**
     * hotelName is set here and in from, but equals and hashCode ignore it.
     */
    public static HotelSearchRequest buildSingleHotelSearchRequest(String hotelId, String hotelName,
            Date checkInDate, Date checkOutDate, int adultCount, int childCount, int roomCount) {

        HotelSearchRequest hotelSearchRequest = new HotelSearchRequest();
        hotelSearchRequest.setSearchMode(SearchMode.SINGLE_HOTEL_DATED);

        hotelSearchRequest.setHotelName(hotelName);
        hotelSearchRequest.setHotelId(hotelId);
        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
        hotelSearchRequest.setAdultCount(adultCount);
        hotelSearchRequest.setChildCount(childCount);
        hotelSearchRequest.setRoomCount(roomCount);

        return hotelSearchRequest;
    }

    /**
     * The mode is mapped by constant name, so SearchMode.valueOf throws IllegalArgumentException
     * if the source mode has a name this enum lacks. A null source mode fails at name() with a
     * NullPointerException.
     */
    @NonNull public static HotelSearchRequest from(
            @NonNull com.jalrono.lib.hotels.core.search.data.HotelSearchRequest src) {
        HotelSearchRequest dest = new HotelSearchRequest();

        dest.setSearchMode(SearchMode.valueOf(src.getSearchMode().name()));
        dest.setCityId(src.getCityMId());
        dest.setHotelId(src.getHotelMId());
        dest.setCheckInDate(src.getCheckInDate());
        dest.setCheckOutDate(src.getCheckOutDate());
        dest.setLatitude(src.getLatitude());
        dest.setLongitude(src.getLongitude());
        dest.setPriceRange(src.getPriceRange());
        dest.setStationCode(src.getStationCode());
        dest.setHotelName(src.getHotelName());
        dest.setLimit(src.getLimit());

        // Counts are summed from the per-room choices, and the room count is the number of
        // choices. Two rooms with 2 adults and 1 child, then 1 adult and 0 children, give 2 rooms,
        // 3 adults and 1 child. A null or empty list gives 0 for all three, replacing the 2/0/1
        // starting values.
        int totalAdults = 0;
        int totalChildren = 0;
        int totalRooms = 0;
        List<RoomChoice> roomChoiceList = src.getRoomChoiceList();
        if (roomChoiceList != null) {
            totalRooms = src.getRoomChoiceList().size();
            for (RoomChoice roomChoice : src.getRoomChoiceList()) {
                totalAdults += roomChoice.getAdultCount();
                totalChildren += roomChoice.getChildCount();
            }
        }
        dest.setRoomCount(totalRooms);
        dest.setAdultCount(totalAdults);
        dest.setChildCount(totalChildren);

        return dest;
    }

    /**
     * Setting dates is the only default applied here.
     */
    private static void setDefaultSearchFields(HotelSearchRequest hotelSearchRequest) {
        setDefaultDates(hotelSearchRequest);
    }

    private static void setDefaultDates(HotelSearchRequest hotelSearchRequest) {
        // Check-in is the time the first calendar reports, with no truncation done in this method.
        Calendar calendar = CalendarUtils.getCurrentCalendar();
        Date checkInDate = calendar.getTime();

        calendar = CalendarUtils.getCurrentCalendar();
        // Check-out is one day after the second CalendarUtils.getCurrentCalendar() value. Calendar.add carries past
        // the year end, so Dec 31 becomes Jan 1.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        Date checkOutDate = calendar.getTime();

        hotelSearchRequest.setCheckInDate(checkInDate);
        hotelSearchRequest.setCheckOutDate(checkOutDate);
    }

    /**
     * Classes must match exactly through getClass, so a subclass instance never equals a
     * HotelSearchRequest. Adult, child and room counts and hotelName are not compared, so two
     * searches that differ only in guests or rooms are equal.
     */
    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HotelSearchRequest request = (HotelSearchRequest) o;

        if (searchMode != request.searchMode) return false;
        if (cityId != null ? !cityId.equals(request.cityId) : request.cityId != null) return false;
        if (hotelId != null ? !hotelId.equals(request.hotelId) : request.hotelId != null)
            return false;
        if (checkInDate != null ? !checkInDate.equals(request.checkInDate) : request.checkInDate != null)
            return false;
        if (checkOutDate != null ? !checkOutDate.equals(request.checkOutDate) : request.checkOutDate != null)
            return false;
        if (latitude != null ? !latitude.equals(request.latitude) : request.latitude != null)
            return false;
        if (longitude != null ? !longitude.equals(request.longitude) : request.longitude != null)
            return false;
        if (priceRange != null ? !priceRange.equals(request.priceRange) : request.priceRange != null)
            return false;
        if (stationCode != null ? !stationCode.equals(request.stationCode) : request.stationCode != null)
            return false;
        return limit != null ? limit.equals(request.limit) : request.limit == null;
    }

    /**
     * Uses the same ten fields as equals, so equal requests get equal hash codes. Each field is
     * folded in with the usual 31 multiplier, and a null field adds 0.
     */
    @Override public int hashCode() {
        int result = searchMode != null ? searchMode.hashCode() : 0;
        result = 31 * result + (cityId != null ? cityId.hashCode() : 0);
        result = 31 * result + (hotelId != null ? hotelId.hashCode() : 0);
        result = 31 * result + (checkInDate != null ? checkInDate.hashCode() : 0);
        result = 31 * result + (checkOutDate != null ? checkOutDate.hashCode() : 0);
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (priceRange != null ? priceRange.hashCode() : 0);
        result = 31 * result + (stationCode != null ? stationCode.hashCode() : 0);
        result = 31 * result + (limit != null ? limit.hashCode() : 0);
        return result;
    }

    /**
     * Object.clone makes a shallow copy, so the clone shares the same Date instances as the
     * original, and changing one Date through a getter changes both requests.
     */
    @Override public HotelSearchRequest clone() throws CloneNotSupportedException {
        return (HotelSearchRequest) super.clone();
    }

    public int getAdultCount() {
        return adultCount;
    }

    /**
     * Returns the stored Date itself, so callers that change it also change this request and its
     * equality and hash.
     */
    public Date getCheckInDate() {
        return checkInDate;
    }

    public Date getCheckOutDate() {
        return checkOutDate;
    }

    public int getChildCount() {
        return childCount;
    }

    public String getCityId() {
        return cityId;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getHotelName() {
        return hotelName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Integer getLimit() {
        return limit;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Integer getPriceRange() {
        return priceRange;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public SearchMode getSearchMode() {
        return searchMode;
    }

    public String getStationCode() {
        return stationCode;
    }

    /**
     * The setters store values as given with no range checks, so zero or negative counts are kept.
     */
    public void setAdultCount(int adultCount) {
        this.adultCount = adultCount;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setCheckOutDate(Date checkOutDate) {
        this.checkOutDate = checkOutDate;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setHotelId(String hotelId) {
        this.hotelId = hotelId;
    }

    public void setHotelName(String hotelName) {
        this.hotelName = hotelName;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setPriceRange(Integer priceRange) {
        this.priceRange = priceRange;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setSearchMode(SearchMode searchMode) {
        this.searchMode = searchMode;
    }

    public void setStationCode(String stationCode) {
        this.stationCode = stationCode;
    }

    /**
     * from maps the library's mode onto these constants by name, so renaming one breaks that
     * mapping for it. The builders here use only CITY_DATED, SINGLE_HOTEL_DATED and
     * AROUND_STATION.
     */
    public enum SearchMode {
        CITY_DATED, CITY_DATED_BIASED, SINGLE_HOTEL_DATED, AROUND_STATION, NEAR_ME, AROUND_AIRPORT, LOCALITY
    }

}
