package com.jalrono.sdk.flight.base.framework;

/**
 * Callback interface
 *
 */
public interface ResultCallback<T> {

    /**
     * Called with the result
     * @param data data for callback
     */
    public void onResult(T data);
    
}
