package com.jalrono.train.ixitrain.trainbooking.postbook;

import java.io.Serializable;

/** What the retry after a failed booking shows. */
public class RetryResponse implements Serializable {

    private DisplayData displayData;

    public DisplayData getDisplayData() {
        return displayData;
    }
}
