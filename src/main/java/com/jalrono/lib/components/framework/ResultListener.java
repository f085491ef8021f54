/*
 * Callback that is handed a single result of type T.
 */
package com.jalrono.lib.components.framework;

public interface ResultListener<T> {
    void onResult(T result);
}
