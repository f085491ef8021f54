package com.jalrono.lib.auth.common;

import android.content.Context;
import android.provider.Settings;
import android.util.Base64;
import android.util.Patterns;

import java.nio.charset.Charset;

/**
 * Email checks and the request token the OTP and forgot-password calls carry.
 */
public final class EmailValidator {

    private EmailValidator() {
    }

    public static boolean isValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The "~"-joined request fields, Base64 encoded on one line.
     */
    public static String encodeToken(String data) {
        return Base64.encodeToString(data.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
