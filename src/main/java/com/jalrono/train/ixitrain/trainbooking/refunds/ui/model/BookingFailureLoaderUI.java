package com.jalrono.train.ixitrain.trainbooking.refunds.ui.model;

/** What the loader shows while a failed booking is retried: texts and an animation. */
public class BookingFailureLoaderUI {

    public final String title;
    public final String subtitle;
    public int animationRes;
    public final int repeatCount;
    public final String imageUrl;

    public BookingFailureLoaderUI(String title, String subtitle, int animationRes, int repeatCount, String imageUrl) {
        this.title = title;
        this.subtitle = subtitle;
        this.animationRes = animationRes;
        this.repeatCount = repeatCount;
        this.imageUrl = imageUrl;
    }
}
