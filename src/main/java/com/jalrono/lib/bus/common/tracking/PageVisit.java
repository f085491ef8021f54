package com.jalrono.lib.bus.common.tracking;

/**
 * One page of the provider's site that the user opened in the bus web view: its address, title
 * and the times the user entered and left it.
 */
public class PageVisit {

    private final String url;

    private final String title;

    private final long entryTime;

    private long exitTime;

    public PageVisit(String url, String title) {
        this.url = url;
        this.title = title;
        this.entryTime = System.currentTimeMillis();
    }

    public void markExit() {
        exitTime = System.currentTimeMillis();
    }

}
