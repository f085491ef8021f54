/*
 * Declares a listener type that has no methods to implement.
 */
package com.jalrono.sdk.flight.base.auth;

public interface AuthEventListener {
}
