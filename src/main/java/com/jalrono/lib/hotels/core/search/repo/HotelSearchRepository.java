package com.jalrono.lib.hotels.core.search.repo;

import androidx.annotation.WorkerThread;

import com.jalrono.lib.hotels.core.search.entity.AutoCompleterEntity;
import com.jalrono.lib.hotels.core.search.entity.HotelPopularCity;

import java.util.List;

/**
 * This contains helper methods for fetching the data from the server which will be used in the
 * hotel search form
 *
 */
@WorkerThread
public interface HotelSearchRepository {

    /**
     * @return the popular hotel cities which the user can search for
     */
    List<HotelPopularCity> getPopularHotelCities();

    /**
     * Get suggestions for #query provided.
     *
     * @param query         The query string by user
     * @return The auto complete suggestions
     */
    List<AutoCompleterEntity> getHotelSuggestions(String query);

}
