/*
 * Catalogue of hotel amenities, each tied to a numeric position and a display name, with lookups
 * from either one back to the constant. The nested ExtraAmenity pairs a label with a single icon.
 * The nested TopAmenity reuses outer positions for a shorter list and adds enabled and disabled
 * icons for display.
 */
package com.jalrono.lib.hotels.common.entity;

import com.jalrono.lib.hotels.R;

public enum HotelAmenity {

    HIGH_SPEED_INTERNET(1, "High Speed Internet"),
    PARKING(2, "Parking"),
    SWIMMING_POOL(3, "Swimming Pool"),
    BAR_LOUNGE(4, "Bar/Lounge"),
    SPA_BATH_JACUZZI(5, "Spa"),
    GYMNASIUM(6, "Gym"),
    BUSINESS_CENTRE(7, "Business Centre"),
    RESTAURANT(8, "Restaurant"),
    AIRPORT_SHUTTLE(9, "Airport Shuttle"),
    HANDICAP_ACCESSIBLE(10, "Handicap Accessible"),
    CONCIERGE(11, "Concierge"),
    VALET_PARKING(12, "Valet Parking"),
    TOUR_DESK(13, "Tour Desk"),
    MASSAGE_BEAUTY_CENTRE(14, "Massage/Beauty Centre"),
    ROOM_SERVICE(15, "Room Service"),
    FITNESS_ROOM(16, "Fitness Room"),
    ELEVATOR_LIFT(17, "Elevator"),
    RECEPTION_24_HOUR(18, "24-Hour Reception"),
    DRY_CLEANING(19, "Dry Cleaning"),
    BABYSITTING_CHILD_SERVICES(20, "Babysitting/Child Services"),
    AIR_CONDITIONED(21, "Air Conditioned"),
    NON_SMOKING_ROOMS(22, "Non Smoking Rooms"),
    TENNIS_COURTS(23, "Tennis Courts"),
    CONVENTION_CENTRE(24, "Convention Centre"),
    INTERIOR_CORRIDORS(25, "Interior Corridors"),
    FREE_BREAKFAST(26, "Free Breakfast"),
    GOLF_COURSE(27, "Golf Course"),
    HOUSEKEEPING(28, "Housekeeping"),
    BANQUET_FACILITIES(29, "Banquet Facilities"),
    CONFERENCE_ROOMS(30, "Conference Rooms"),
    CURRENCY_EXCHANGE(31, "Currency Exchange"),
    MEDICAL_ASSISTANCE_AVAILABLE(32, "Medical Assistance Available"),
    MULTILINGUAL_STAFF(33, "Multilingual Staff"),
    SAFE_DEPOSIT_BOX(34, "Safe Deposit Box"),
    SAUNA(35, "Sauna"),
    SECURITY_GUARD(36, "Security Guard"),
    NEWS_STAND(37, "News Stand"),
    ATM_CASH_MACHINE(38, "ATM"),
    MINI_BAR(39, "Mini Bar"),
    REFRIGERATOR(40, "Refrigerator"),
    CABLE_SATELLITE_TV(41, "Cable/Satellite TV"),
    SECRETARIAL_SERVICE(42, "Secretarial Service"),
    IN_ROOM_MOVIES(43, "In Room Movies"),
    CONNECTING_ROOMS(44, "Connecting Rooms"),
    BATH_HOT_TUB(45, "Bath Tub"),
    PORTERS(46, "Porters"),
    WAKE_UP_SERVICE(47, "Wake-Up Service"),
    FLORIST(48, "Florist"),
    MEETING_ROOMS(49, "Meeting Rooms"),
    KITCHENETTE(50, "Kitchenette"),
    COFFEE_TEA_MAKER(51, "Coffee/Tea Maker"),
    MICROWAVE(52, "Microwave"),
    HAIR_DRYER(53, "Hair Dryer"),
    COMPLIMENTARY_TOILETRIES(54, "Complimentary Toiletries"),
    MODEM_DATA_PORT(55, "Modem/Data Port"),
    TV(56, "TV"),
    CD_PLAYER(57, "CD Player"),
    DVD_PLAYER(58, "DVD Player"),
    PRIVATE_BEACH(59, "Private Beach"),
    LAUNDRY_SERVICE(60, "Laundry Service"),
    PETS_ALLOWED(61, "Pets Allowed");


    /**
     * Positions run 1 to 61 in declaration order with no gaps or repeats, so each position maps to
     * exactly one constant.
     */
    private int positionInAmArr;

    private String name;


    private HotelAmenity(int positionInAmArr, String name) {
        this.positionInAmArr = positionInAmArr;
        this.name = name;
    }


    public int getPositionInAmArr() {
        return positionInAmArr;
    }

    public String getName() {
        return name;
    }


    /**
     * Scans the constants one by one. An unknown position such as 0 or 62 falls back to
     * HIGH_SPEED_INTERNET rather than null, so a caller cannot tell a miss from position 1.
     */
    public static HotelAmenity getAmenityFromPosition(int posInArr) {
        for (HotelAmenity amenity : HotelAmenity.values()) {
            if (posInArr == amenity.getPositionInAmArr()) return amenity;
        }

        return HIGH_SPEED_INTERNET;
    }

    /**
     * Exact, case-sensitive match on the display name. Unlike the position lookup, a miss returns
     * null, and so does a null argument, because String.equals(null) is false.
     */
    public static HotelAmenity getAmenityFromName(String nameOfAmenity) {
        for (HotelAmenity amenity : HotelAmenity.values()) {
            if (amenity.getName().equals(nameOfAmenity)) return amenity;
        }

        return null;
    }

    /**
     * Has a label and an icon but no position, so none of the position lookups can reach it.
     */
    public enum ExtraAmenity {

        TOP_RATED("Top Rated", R.drawable.hot_ic_top_rated),
        FREE_CANCELLATION("Free Cancellation", R.drawable.hot_ic_free_cancellation),
        FREE_BREAKFAST("Free Breakfast", R.drawable.hot_ic_free_breakfast);

        private String name;

        private int enabledIcon;

        private ExtraAmenity(String name, int enabledIcon) {
            this.name = name;
            this.enabledIcon = enabledIcon;
        }

        public String getName() {
            return name;
        }

        public int getEnabledIcon() {
            return enabledIcon;
        }
    }

    /**
     * Positions repeat the outer enum's numbers, for example CONFERENCE_ROOMS is 30 in both, so an
     * outer position can be mapped here. Declaration order does not follow numeric order.
     */
    public enum TopAmenity {

        HIGH_SPEED_INTERNET(1, "High Speed Internet", R.drawable.hot_ic_internet, R.drawable.hot_ic_internet_disabled),
        PARKING(2, "Parking", R.drawable.hot_ic_parking, R.drawable.hot_ic_parking_disabled),
        SWIMMING_POOL(3, "Swimming Pool", R.drawable.hot_ic_pool, R.drawable.hot_ic_pool_disabled),
        BAR_LOUNGE(4, "Bar Lounge", R.drawable.hot_ic_bar, R.drawable.hot_ic_bar_disabled),
        CONFERENCE_ROOMS(30, "Conference Rooms",  R.drawable.hot_ic_conference, R.drawable.hot_ic_conference_hall_disabled),
        AIR_CONDITIONED(21, "Air Conditioned",  R.drawable.hot_ic_airconditiong, R.drawable.hot_ic_airconditiong_disabled),
        SPA_BATH_JACUZZI(5, "Spa", R.drawable.hot_ic_spa, R.drawable.hot_ic_spa_disabled),
        GYMNASIUM(6, "Gym", R.drawable.hot_ic_gym, R.drawable.hot_ic_gym_disabled),
        RESTAURANT(8, "Restaurant",  R.drawable.hot_ic_free_breakfast, R.drawable.hot_ic_free_breakfast_disabled),
        CABLE_SATELLITE_TV(41, "Cable/Satellite TV",  R.drawable.hot_ic_satellite_tv, R.drawable.hot_ic_satellite_tv_disabled),
        RECEPTION_24_HOUR(18, "24-Hour Reception",  R.drawable.hot_ic_reception_enabled, R.drawable.hot_ic_reception_24_disabled),
        SAFE_DEPOSIT_BOX(34, "Safe Deposit Box",  R.drawable.hot_ic_safe_deposit_enabled, R.drawable.hot_ic_safe_deposit_disabled),
        SECURITY_GUARD(36, "Security Guard",  R.drawable.hot_ic_security_guard_enabled, R.drawable.hot_ic_security_guard_disabled);

        private int positionInAmArr;

        private String name;

        private int enabledIcon;

        private int disabledIcon;

        /**
         * enabledIcon and disabledIcon are Android drawable resource ids for the two display
         * states of the same amenity.
         */
        private TopAmenity(int positionInAmArr, String name, int enabledIcon, int disabledIcon) {
            this.positionInAmArr = positionInAmArr;
            this.name = name;
            this.enabledIcon = enabledIcon;
            this.disabledIcon = disabledIcon;
        }

        public int getPositionInAmArr() {
            return positionInAmArr;
        }

        public String getName() {
            return name;
        }

        public int getDisabledIcon() {
            return disabledIcon;
        }

        public int getEnabledIcon() {
            return enabledIcon;
        }

        /**
         * Same fallback as the outer lookup: any position not among the thirteen listed, such as 7
         * (Business Centre), returns HIGH_SPEED_INTERNET.
         */
        public static TopAmenity getAmenityFromPosition(int posInArr) {
            for (TopAmenity amenity : TopAmenity.values()) {
                if (posInArr == amenity.getPositionInAmArr()) return amenity;
            }

            return HIGH_SPEED_INTERNET;
        }
    }

}
