package com.jalrono.lib.hotels.common.sse;

/**
 * One server-sent event: its name and its data lines joined by newlines.
 */
public class Event {

    private final String name;
    private final String data;

    public Event(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getData() {
        return data;
    }
}
