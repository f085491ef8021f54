/*
 * Holds a copy of the hotel list in server order together with the active filters and a
 * HotelSorting built from that copy, the given criterion and the filters' landmark. Calls run
 * filter first, then sort the filtered list in place, and the result is returned. The constructor
 * calls getLandmark on filters, so filters must not be null there.
 */
package com.jalrono.lib.hotels.searchresults;

import com.jalrono.lib.hotels.common.entity.Hotel;

import java.util.ArrayList;
import java.util.List;

public class HotelFilterAndSortingWrapper {

  private HotelFilters filters;

  private HotelSorting sorting;

  private List<Hotel> serverSortedHotels;

  public HotelFilterAndSortingWrapper(
      List<Hotel> hotels, HotelFilters filters, HotelSorting.Criteria sortingCriteria) {
    super();
    this.serverSortedHotels = new ArrayList<>(hotels);
    this.filters = filters;
    this.sorting = new HotelSorting(serverSortedHotels, sortingCriteria, filters.getLandmark());
  }

  public List<Hotel> getHotels() {
    return serverSortedHotels;
  }

  public HotelFilters getHotelFilters() {
    return filters;
  }

  /**
   * Only the filters change; the sorting keeps the reference landmark it was given in the
   * constructor.
   */
  public void setHotelFilters(HotelFilters hotelFilters) {
    this.filters = hotelFilters;
  }

  public HotelSorting getHotelSorting() {
    return sorting;
  }


  public List<Hotel> filterAndSort(List<Hotel> hotelsList) {
    List<Hotel> filteredHotels = filter(hotelsList);
    sort(filteredHotels);
    return filteredHotels;
  }

  /**
   * When filters is null, filter returns the stored list itself, so this sort then reorders the
   * stored list in place.
   */
  public List<Hotel> filterAndSort() {
    List<Hotel> filteredHotels = filter(serverSortedHotels);
    sort(filteredHotels);
    return filteredHotels;
  }

  public List<Hotel> filter(List<Hotel> hotelsList) {
    new StringBuilder("Hotels Before Filter: ").append(hotelsList.size());
    if (filters != null && hotelsList != null) {
      hotelsList = filters.applyFilters(hotelsList);
    }
    new StringBuilder("Hotels After Filter: ").append(hotelsList.size());
    return hotelsList;
  }

  /**
   * Sorts the given list in place and returns nothing; callers keep their own reference to the
   * result.
   */
  public void sort(List<Hotel> hotelsList) {
    if (sorting != null && hotelsList != null) {
      sorting.sort(hotelsList);
    }
  }
}
