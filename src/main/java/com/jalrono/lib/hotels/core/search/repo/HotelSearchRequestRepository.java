package com.jalrono.lib.hotels.core.search.repo;

import androidx.annotation.WorkerThread;

import com.jalrono.lib.hotels.core.search.data.HotelSearchRequest;

import java.util.List;

/**
 * This class provides methods for saving a hotel search request and for retrieving past hotel
 * search requests until a given time
 *
 */
@WorkerThread
public interface HotelSearchRequestRepository {

    /**
     * Both methods are marked for worker threads; do not call them from the main thread.
     */
    void saveHotelSearchRequest(HotelSearchRequest hotelSearchRequest);

    List<HotelSearchRequest> retrieveHotelSearchRequests(long timeInMillis);

}
