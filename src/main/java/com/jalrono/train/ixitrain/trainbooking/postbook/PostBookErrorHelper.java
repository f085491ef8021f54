package com.jalrono.train.ixitrain.trainbooking.postbook;

/** What the app does after a booking failed at the railway. */
public final class PostBookErrorHelper {

    public enum ACTION {
        RETRY,
        SEARCH_BETWEEN_STATIONS
    }

    private PostBookErrorHelper() {
    }
}
