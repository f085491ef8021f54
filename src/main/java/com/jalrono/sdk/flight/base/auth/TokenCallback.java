/*
 * Receives a login's start, then either its success or a failure message.
 */
package com.jalrono.sdk.flight.base.auth;

public interface TokenCallback {

    void onSuccess();

    void onFailure(String errorMessage);

    void onStart();
}
