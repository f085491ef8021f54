package com.jalrono.train.ixitrain.trainbooking.postbook;

import java.io.Serializable;

/** A title and subtitle to show. */
public class DisplayData implements Serializable {

    private String title;
    private String subtitle;

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
