/*
 * Holds a hotel result list's filter and sort choices and applies them on the device.
 * initPriceFilter derives the price bounds from the loaded hotels and fits the selected range to
 * them. applyFilters keeps the hotels for which matches passes every active check.
 * isAnyFilterApplied reports whether a non-default choice is set. reset builds a fresh instance
 * that keeps only the sort order and price bounds, and clone deep-copies the instance through Java
 * serialization.
 */
package com.jalrono.lib.hotels.searchresults;

import com.jalrono.lib.hotels.IxiHotels;
import com.jalrono.lib.hotels.common.entity.Hotel;
import com.jalrono.lib.hotels.common.entity.HotelAmenity;
import com.jalrono.lib.hotels.common.entity.HotelSearchRequest;
import com.jalrono.lib.hotels.common.entity.Landmark;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.jalrono.lib.utils.GeoUtils;

public class HotelFilters implements Serializable, Cloneable{

   /**
    * Sort orders; the constructor picks CHEAP or DEFAULT as the starting order, depending on the
    * search mode.
    */
   public enum Criteria {
      CHEAP,
      BUDGET,
      DEFAULT,
      PRICE_ASC,
      PRICE_DESC,
      DISTANCE
   }

   public static final int MIN_TRIPADVISOR_RATING = 1;
   public static final int MAX_TRIPADVISOR_RATING = 5;
   /**
    * A minimum rating equal to MIN_TRIPADVISOR_RATING means no TripAdvisor filter, so the default
    * doubles as the "off" value.
    */
   public static final int DEFAULT_TRIPADVISOR_RATING = MIN_TRIPADVISOR_RATING;

   /**
    * minPrice and maxPrice are the bounds seen in the loaded hotels, and the selected pair is the
    * user's chosen range inside them.
    */
   private Integer minPrice;
   private Integer maxPrice;
   private Integer minSelectedPrice;
   private Integer maxSelectedPrice;
   private Set<Integer> starRatings;
   private Criteria sortingCriteria;
   private String searchText;
   private Landmark landmark;
   private Integer maximumDistance;
   private Set<HotelAmenity> amenities;
   private boolean allAmenitiesSelected;
   /**
    * Fixed per instance in the constructor from the request's search mode, unlike sortingCriteria,
    * which can change later.
    */
   public final Criteria DEFAULT_SORT_CRITERIA;
   private HotelSearchRequest hotelSearchRequest;
   private int minTripAdvisorRating;
   private boolean freeCancellation;
   private boolean freeBreakfast;
   /** The landmarks of the searched place (for the distance filter) and whether only hotels a provider quoted are kept. */
   private List<Landmark> landmarks;
   private boolean applyOnlineBookableFilter;

   public Integer getMaxSelectedPrice() {
      return maxSelectedPrice;
   }

   public void setMaxSelectedPrice(Integer maxSelectedPrice) {
      this.maxSelectedPrice = maxSelectedPrice;
   }

   public Integer getMinSelectedPrice() {
      return minSelectedPrice;
   }

   public void setMinSelectedPrice(Integer minSelectedPrice) {
      this.minSelectedPrice = minSelectedPrice;
   }

   /**
    * hotelSearchRequest must be non-null because its search mode is read here; for example,
    * AROUND_STATION starts the list sorted as CHEAP.
    */
   public HotelFilters(HotelSearchRequest hotelSearchRequest, Landmark landmark) {
      this.starRatings = new HashSet<>();
      this.amenities = new HashSet<>();
      this.minTripAdvisorRating = 1;

      this.hotelSearchRequest = hotelSearchRequest;
      this.landmark = landmark;

      switch (hotelSearchRequest.getSearchMode()) {
         case CITY_DATED_BIASED:
         case AROUND_STATION:
            DEFAULT_SORT_CRITERIA = Criteria.CHEAP;
            break;

         default:
            DEFAULT_SORT_CRITERIA = Criteria.DEFAULT;
            break;
      }

      sortingCriteria = DEFAULT_SORT_CRITERIA;
   }


   /**
    * The new instance comes from the constructor, so star ratings, amenities, distance, text and
    * the other choices are cleared. The landmark goes back to the request's default, and the
    * selected price range widens to the full bounds.
    */
   public HotelFilters reset() {
      Criteria sortingCriteria = this.sortingCriteria;
      HotelFilters hotelFilters = new HotelFilters(hotelSearchRequest,
            Landmark.buildDefault(hotelSearchRequest));
      hotelFilters.setSortingCriteria(sortingCriteria);
      hotelFilters.setMaxPrice(maxPrice);
      hotelFilters.setMinPrice(minPrice);
      hotelFilters.setMaxSelectedPrice(maxPrice);
      hotelFilters.setMinSelectedPrice(minPrice);
      return hotelFilters;
   }

   public int getMinTripAdvisorRating() {
      return minTripAdvisorRating;
   }

   public void setMinTripAdvisorRating(int minTripAdvisorRating) {
      this.minTripAdvisorRating = minTripAdvisorRating;
   }

   public Landmark getLandmark() {
      return landmark;
   }

   public void setLandmark(Landmark landmark) {
      this.landmark = landmark;
   }

   public Integer getMaximumDistance() {
      return maximumDistance;
   }

   public void setMaximumDistance(Integer maximumDistance) {
      this.maximumDistance = maximumDistance;
   }

   public Set<HotelAmenity> getAmenities() {
      return amenities;
   }


   /**
    * Needs all four prices set; for example, bounds 1000–5000 with a selection of 1000–4000 count
    * as applied, while a selection of 1000–5000 does not.
    */
   private boolean isPriceFilterApplied() {
      return maxPrice != null && minPrice != null
            && maxSelectedPrice != null && minSelectedPrice != null
            && (!maxPrice.equals(maxSelectedPrice)
            || !minPrice.equals(minSelectedPrice));
   }


   private boolean isRatingFilterApplied() {
      return starRatings != null && !starRatings.isEmpty();
   }

   private boolean isTripAdvisorFilterApplied() {
      return minTripAdvisorRating != MIN_TRIPADVISOR_RATING;
   }

   private boolean isDistanceFilterApplied() {
      return maximumDistance != null;
   }

   private boolean isAmenitiesFilterApplied() {
      return amenities != null && !amenities.isEmpty();
   }

   /**
    * Calls isDefault on landmark, so landmark must be non-null whenever isAnyFilterApplied reaches
    * this check.
    */
   private boolean isLandmarkFilterApplied() {
      return !landmark.isDefault(hotelSearchRequest);
   }

   public Integer getMinPrice() {
      return minPrice;
   }

   public void setMinPrice(Integer minPrice) {
      this.minPrice = minPrice;
   }

   public Integer getMaxPrice() {
      return maxPrice;
   }

   public void setMaxPrice(Integer maxPrice) {
      this.maxPrice = maxPrice;
   }

   public Set<Integer> getSelectedRatings() {
      return starRatings;
   }

   public void setSelectedRatings(Set<Integer> ratings) {
      this.starRatings = ratings;
   }

   public Criteria getSortingCriteria() {
      return sortingCriteria;
   }

   public void setSortingCriteria(Criteria sortingCriteria) {
      this.sortingCriteria = sortingCriteria;
   }

   public String getSearchText() {
      return searchText;
   }

   public void setSearchText(String searchText) {
      // Stored upper-cased in the English locale so that matches can compare it with upper-cased
      // hotel names, which makes the search case-insensitive; a null argument throws a
      // NullPointerException.
      this.searchText = searchText.toUpperCase(Locale.ENGLISH);
   }

   public void setHotelSearchRequest(HotelSearchRequest hotelSearchRequest) {
      this.hotelSearchRequest = hotelSearchRequest;
   }

   public HotelSearchRequest getHotelSearchRequest() {
      return hotelSearchRequest;
   }

   public boolean isAllAmenitiesSelected() {
      return allAmenitiesSelected;
   }

   public void setAllAmenitiesSelected(boolean allAmenitiesSelected) {
      this.allAmenitiesSelected = allAmenitiesSelected;
   }

   public boolean isFreeCancellation() {
      return freeCancellation;
   }

   public void setFreeCancellation(boolean freeCancellation) {
      this.freeCancellation = freeCancellation;
   }

   public boolean isFreeBreakfast() {
      return freeBreakfast;
   }

   public void setFreeBreakfast(boolean freeBreakfast) {
      this.freeBreakfast = freeBreakfast;
   }

   public void setLandmarks(List<Landmark> landmarks) {
      this.landmarks = landmarks;
   }

   public void setApplyOnlineBookableFilter(boolean applyOnlineBookableFilter) {
      this.applyOnlineBookableFilter = applyOnlineBookableFilter;
   }

   /**
    * The price bounds of these hotels' prices (hotels without a price left out); a selection not made
    * yet, or outside the new bounds, becomes the full range.
    */
   public void initPriceFilter(List<Hotel> hotels) {
      Integer min = null;
      Integer max = null;
      for (Hotel hotel : hotels) {
         int price = hotel.getMinPrice();
         // Prices of 0 or below, and Integer.MAX_VALUE, are skipped.
         if (price > 0 && price != Integer.MAX_VALUE) {
            min = min == null ? price : Math.min(min, price);
            max = max == null ? price : Math.max(max, price);
         }
      }
      minPrice = min;
      maxPrice = max;
      // min and max are set together, so when min is null max is too, and the earlier null checks
      // stop a null from being unboxed in the comparisons. For example, prices 0, 1200 and 3400
      // give bounds 1200–3400, and an old selection of 1000–3000 becomes 1200–3000.
      if (minSelectedPrice == null || min == null || minSelectedPrice < min || minSelectedPrice > max) {
         minSelectedPrice = min;
      }
      if (maxSelectedPrice == null || max == null || maxSelectedPrice > max || maxSelectedPrice < min) {
         maxSelectedPrice = max;
      }
   }

   /** The hotels, in their order, that pass every filter set here (on the device, unlike the URL's filters). */
   public List<Hotel> applyFilters(List<Hotel> hotels) {
      List<Hotel> filtered = new ArrayList<>();
      for (Hotel hotel : hotels) {
         if (matches(hotel)) {
            filtered.add(hotel);
         }
      }
      return filtered;
   }

   /**
    * Checks run in order, and the first one that fails rejects the hotel.
    */
   private boolean matches(Hotel hotel) {
      if (searchText != null && !searchText.isEmpty()
            && (hotel.getName() == null || !hotel.getName().toUpperCase(Locale.ENGLISH).contains(searchText))) {
         return false;
      }
      if (applyOnlineBookableFilter && !hotel.hasProviders()) {
         return false;
      }
      // Compares the hotel's min price with the selected range, so a hotel whose price was skipped
      // by initPriceFilter, such as Integer.MAX_VALUE, drops out once a range is narrowed.
      if (isPriceFilterApplied() && (hotel.getMinPrice() < minSelectedPrice || hotel.getMinPrice() > maxSelectedPrice)) {
         return false;
      }
      if (isRatingFilterApplied() && !starRatings.contains(hotel.getStarRating())) {
         return false;
      }
      if (isTripAdvisorFilterApplied()
            && (hotel.getTripAdvisorData() == null || hotel.getTripAdvisorData().getRating() < minTripAdvisorRating)) {
         return false;
      }
      // The check is skipped, so the hotel is kept, when the landmark or the hotel's coordinates
      // are missing; the GeoUtils distance is compared directly with maximumDistance.
      if (isDistanceFilterApplied() && landmark != null && hotel.getLatitude() != null && hotel.getLongitude() != null
            && GeoUtils.getInstance(IxiHotels.getInstance().getContext()).getDistance(landmark.getLatitude(),
            landmark.getLongitude(), hotel.getLatitude(), hotel.getLongitude()) > maximumDistance) {
         return false;
      }
      if (isAmenitiesFilterApplied()) {
         // Amenities are read as a flag string in which position n (1-based) holds '1' when the
         // hotel has that amenity, and every selected amenity is required. For example, position 3
         // reads index 2, and "1101" has '0' there, so the hotel is rejected; a string too short
         // for a position also rejects.
         String flags = hotel.getAmenities() == null ? "" : hotel.getAmenities();
         for (HotelAmenity amenity : amenities) {
            int index = amenity.getPositionInAmArr() - 1;
            if (index >= flags.length() || flags.charAt(index) != '1') {
               return false;
            }
         }
      }
      // Judged on the cheapest provider's minimum room price; hotels without prices available are
      // kept.
      if ((freeBreakfast || freeCancellation) && hotel.isPricesAvailable()) {
         if (freeBreakfast && !hotel.getCheapestProvider().getMinRoomPrice().isBreakfastIncluded()
               || freeCancellation && !hotel.getCheapestProvider().getMinRoomPrice().isRefundable()) {
            return false;
         }
      }
      return true;
   }

   public boolean isAnyFilterApplied() {
      // Search text, the online-bookable flag and allAmenitiesSelected are not counted here.
      return isDistanceFilterApplied()
            || isPriceFilterApplied()
            || isRatingFilterApplied()
            || isAmenitiesFilterApplied()
            || isLandmarkFilterApplied()
            || isTripAdvisorFilterApplied()
            || isFreeBreakfast()
            || isFreeCancellation();
   }

   @Override
   public Object clone() {
      try {
         // Write the object out to a byte array
         ByteArrayOutputStream bos = new ByteArrayOutputStream();
         ObjectOutputStream out = new ObjectOutputStream(bos);
         out.writeObject(this);

         // Make an input stream from the byte array and read
         // a copy of the object back in.
         ObjectInputStream in = new ObjectInputStream(
               new ByteArrayInputStream(bos.toByteArray()));
         return in.readObject();
      }
      catch (IOException e) {
         e.printStackTrace();
      }
      catch (ClassNotFoundException cnfe) {
         cnfe.printStackTrace();
      }
      return null;
   }
}
