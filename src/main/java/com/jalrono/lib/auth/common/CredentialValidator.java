package com.jalrono.lib.auth.common;

/**
 * Implement this abstract class to validate user credential before using them
 */
public abstract class CredentialValidator {
    /**
     * Called with the entered identity and password before they are used.
     */
    public abstract boolean validate(String identity, String password);
}
