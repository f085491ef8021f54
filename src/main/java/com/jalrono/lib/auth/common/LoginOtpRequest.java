package com.jalrono.lib.auth.common;

import java.io.Serializable;

/**
 * Request object used for sending OTPs.
 */
public interface LoginOtpRequest extends Serializable {
}
