package com.jalrono.sdk.flight.base.util2;

/**
 * Callback interface
 *
 */
public interface Callback<T> {

    /**
     * Called with the result
     * @param data data for callback
     */
    public void onResult(T data);
    
}
