package com.jalrono.lib.auth.common;

/**
 * Categorizes possible Auth responses
 */

public interface AuthResult {
}
