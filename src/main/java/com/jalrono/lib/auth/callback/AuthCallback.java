package com.jalrono.lib.auth.callback;

/**
 * The login flow's callbacks under the name the settings screen uses for logout.
 */
public abstract class AuthCallback extends LoginCallback {
}
