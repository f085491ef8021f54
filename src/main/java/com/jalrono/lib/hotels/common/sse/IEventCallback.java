package com.jalrono.lib.hotels.common.sse;

/**
 * Told of a stream's events on the main thread.
 */
public interface IEventCallback {

    void onEvent(Event event);

    void onError();

    void onOpenConnection();

    void onCloseConnection();
}
