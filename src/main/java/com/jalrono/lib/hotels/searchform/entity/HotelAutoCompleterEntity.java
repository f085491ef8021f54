/*
 * Holds one autocomplete suggestion, which is a city, a hotel or a section header, and maps its
 * stored fields to database columns through the ORMLite annotations. The Type value decides which
 * fields carry data: the factory methods set the type and fill only the fields that kind uses, and
 * leave the rest at their defaults. A fixed set of preset city entries is built when the class
 * loads and is gathered into POPULAR_CITIES. getCityName derives a short display name from the
 * combined city string.
 */
package com.jalrono.lib.hotels.searchform.entity;

import com.jalrono.lib.utils.StringUtils;
import com.j256.ormlite.field.DatabaseField;

import java.util.Arrays;
import java.util.List;

public class HotelAutoCompleterEntity {

	/**
	 * xid, mId and type are declared non-null columns; newSectionHeaderEntity sets only type among
	 * them, so a header keeps xid at 0 and mId at null.
	 */
	@DatabaseField(columnName = "xid", canBeNull = false)
	private int xid;
	@DatabaseField(columnName = "mid", canBeNull = false)
	private String mId;
	/**
	 * Holds the text as "City, State, Country", as the presets show, and getCityName depends on
	 * that comma layout.
	 */
	@DatabaseField(columnName = "city_name_with_country")
	private String cityNameWithStateAndCountry;
	@DatabaseField(columnName = "hotel_name")
	private String hotelName;
	@DatabaseField(columnName = "hotel_address_with_city")
	private String hotelAddressWithCity;
	/**
	 * No factory sets this, so it stays 0 unless setHotelCount is called.
	 */
	@DatabaseField(columnName = "hotel_count")
	private int hotelCount;
	@DatabaseField(columnName = "type",canBeNull = false)
	private Type type;

	/**
	 * Has no DatabaseField, so it is never stored; only header entries fill it.
	 */
	private String sectionHeaderText;

	/**
	 * Built once at class load through newCityEntity, with the second argument stored as mId;
	 * these are shared instances and the setters are public, so changing one changes it for every
	 * holder.
	 */
	public static final HotelAutoCompleterEntity DELHI = newCityEntity(1065223, "503b2a70e4b032e338f0ee67", "New Delhi, Delhi, India");
	public static final HotelAutoCompleterEntity GOA = newCityEntity(1072668, "503b2a87e4b032e338f124ab", "Goa, Goa, India");
	public static final HotelAutoCompleterEntity MUMBAI = newCityEntity(1075798, "503b2a90e4b032e338f13ba5", "Mumbai, Maharashtra, India");
	public static final HotelAutoCompleterEntity KOLKATA = newCityEntity(1075562, "503b2a8fe4b032e338f139ed", "Kolkata, West Bengal, India" );
	public static final HotelAutoCompleterEntity BENGALURU = newCityEntity(1077380, "503b2a95e4b032e338f14729", "Bengaluru, Karnataka, India");
	public static final HotelAutoCompleterEntity HYDERABAD = newCityEntity(1071678, "503b2a84e4b032e338f11d53", "Hyderabad, Telangana, India");
	public static final HotelAutoCompleterEntity JAIPUR = newCityEntity(1071423, "503b2a83e4b032e338f11b77", "Jaipur, Rajasthan, India");
	public static final HotelAutoCompleterEntity MANALI = newCityEntity(1067147, "503b2a76e4b032e338f0fc3f", "Manali, Himachal Pradesh, India");
	public static final HotelAutoCompleterEntity AGRA = newCityEntity(1078872, "503b2a99e4b032e338f15201", "Agra, Uttar Pradesh, India");
	public static final HotelAutoCompleterEntity SHIMLA = newCityEntity(1061136, "503b2a64e4b032e338f0d0af", "Shimla, Himachal Pradesh, India");
	public static final HotelAutoCompleterEntity CHENNAI = newCityEntity(1067561, "503b2a77e4b032e338f0ff37", "Chennai, Tamil Nadu, India");
	public static final HotelAutoCompleterEntity PURI = newCityEntity(1063455, "503b2a6be4b032e338f0e161", "Puri, Odisha, India");
	public static final HotelAutoCompleterEntity PUNE = newCityEntity(1063489, "503b2a6be4b032e338f0e1a5", "Pune, Maharashtra, India");
	public static final HotelAutoCompleterEntity AHMEDABAD = newCityEntity(1078853, "503b2a99e4b032e338f151db", "Ahmedabad, Gujarat, India");

	/**
	 * Arrays.asList gives a fixed-size list: set works, but add and remove throw
	 * UnsupportedOperationException; callers see this order (Mumbai before Goa), not the
	 * declaration order above.
	 */
	public static final List<HotelAutoCompleterEntity> POPULAR_CITIES = Arrays.asList(
            DELHI,
			MUMBAI,
			GOA,
			KOLKATA,
			BENGALURU,
			HYDERABAD,
			JAIPUR,
            MANALI,
            AGRA,
            SHIMLA,
            CHENNAI,
            PURI,
            PUNE,
            AHMEDABAD
			);

	public enum Type {
		SECTION_HEADER, CITY, HOTEL
	};

    /**
     * The parameter name says country then state, but the value goes unchanged into
     * cityNameWithStateAndCountry; the presets pass "City, State, Country".
     */
    public static HotelAutoCompleterEntity newCityEntity(int xid, String mId, String cityNameWithCountryAndState) {
        HotelAutoCompleterEntity autoCompleterEntity = new HotelAutoCompleterEntity();
        autoCompleterEntity.setType(Type.CITY);
        autoCompleterEntity.setXid(xid);
        autoCompleterEntity.setMId(mId);
		autoCompleterEntity.setCityNameWithStateAndCountry(cityNameWithCountryAndState);
        return autoCompleterEntity;
    }

    /**
     * Leaves cityNameWithStateAndCountry unset, so getCityName returns null for hotel entries.
     */
    public static HotelAutoCompleterEntity newHotelEntity(int xid, String mId, String hotelName, String hotelAddressWithCity) {
        HotelAutoCompleterEntity autoCompleterEntity = new HotelAutoCompleterEntity();
        autoCompleterEntity.setType(Type.HOTEL);
        autoCompleterEntity.setXid(xid);
		autoCompleterEntity.setMId(mId);
		autoCompleterEntity.setHotelName(hotelName);
		autoCompleterEntity.setHotelAddressWithCity(hotelAddressWithCity);
        return autoCompleterEntity;
    }

    public static HotelAutoCompleterEntity newSectionHeaderEntity(String sectionHeaderText) {
        HotelAutoCompleterEntity autoCompleterEntity = new HotelAutoCompleterEntity();
        autoCompleterEntity.setType(Type.SECTION_HEADER);
        autoCompleterEntity.setSectionHeaderText(sectionHeaderText);
        return autoCompleterEntity;
    }

    public int getXid() {
		return xid;
	}

	public void setXid(int xid) {
		this.xid = xid;
	}

	public String getMId() {
		return mId;
	}

	public void setMId(String mId) {
		this.mId = mId;
	}

	public String getCityNameWithStateAndCountry() {
		return cityNameWithStateAndCountry;
	}

    /**
     * Cuts at the first comma only, so "New Delhi, Delhi, India" gives "New Delhi"; text with no
     * comma, or text StringUtils counts as empty, is returned as it is, so "Mumbai" stays
     * "Mumbai".
     */
    public String getCityName() {
        return StringUtils.isNotEmpty(cityNameWithStateAndCountry) && cityNameWithStateAndCountry
                .contains(",") ?
                cityNameWithStateAndCountry
                        .substring(0, cityNameWithStateAndCountry.indexOf(",")) :
                cityNameWithStateAndCountry;
    }

	public void setCityNameWithStateAndCountry(String cityNameWithStateAndCountry) {
		this.cityNameWithStateAndCountry = cityNameWithStateAndCountry;
	}

	public int getHotelCount() {
		return hotelCount;
	}

	public void setHotelCount(int hotelCount) {
		this.hotelCount = hotelCount;
	}
	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getSectionHeaderText() {
		return sectionHeaderText;
	}

	public void setSectionHeaderText(String sectionHeaderText) {
		this.sectionHeaderText = sectionHeaderText;
	}

	public String getHotelName() {
		return hotelName;
	}

	public void setHotelName(String hotelName) {
		this.hotelName = hotelName;
	}

	public String getHotelAddressWithCity() {
		return hotelAddressWithCity;
	}

	public void setHotelAddressWithCity(String hotelAddressWithCity) {
		this.hotelAddressWithCity = hotelAddressWithCity;
	}
}
