package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model;

/** A back-press sheet's title and subtitle in one language ("en", "hi"). */
public class BackClickMessage {

    private String language;
    private String title;
    private String subtitle;

    public String getLanguage() {
        return language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
