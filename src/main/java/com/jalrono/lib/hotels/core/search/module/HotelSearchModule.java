/*
 * Supplies the hotel search repository, building a new HotelSearchRepositoryImpl on each call.
 */
package com.jalrono.lib.hotels.core.search.module;

import com.jalrono.lib.hotels.core.search.repo.HotelSearchRepository;
import com.jalrono.lib.hotels.core.search.repo.HotelSearchRepositoryImpl;

/**
 * Module for Hotel Search
 *
 */
public final class HotelSearchModule {

    public final HotelSearchRepository provideHotelSearchRepository() {
        return new HotelSearchRepositoryImpl();
    }

}
