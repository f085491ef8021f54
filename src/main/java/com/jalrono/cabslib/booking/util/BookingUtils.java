/*
 * Holds static booking helpers: a login check that looks up the provider's token only when the
 * provider has an auth URL, a case-insensitive lookup of a payment method by id, and a write of
 * the active booking id to default shared preferences.
 */
package com.jalrono.cabslib.booking.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.cabslib.booking.models.PaymentOptions;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.lib.utils.StringUtils;

import java.util.List;

public final class BookingUtils {

    public static boolean isLoginSatisfied(Context context, CabResult cabResult) {
        boolean success = true;
        String providerCode = cabResult.getCabProvider().getAuthUrl();
        // An empty auth URL means the provider needs no login, so the result stays true; otherwise
        // the provider id is narrowed to int for the token lookup.
        if (StringUtils.isNotEmpty(providerCode)) {
            AuthTokenManager authTokenManager = AuthTokenManager.getInstance(context);
            success = authTokenManager.hasValidToken((int)cabResult.getCabProvider().getCabProviderId());
        }
        return success;
    }

    public static PaymentMethod findPaymentMethod(PaymentOptions paymentOptions, String paymentMethodId) {
        PaymentMethod result = null;
        if (paymentOptions != null && paymentOptions.getPaymentMethods() != null && !paymentOptions.getPaymentMethods().isEmpty()) {
            List <PaymentMethod> paymentMethods = paymentOptions.getPaymentMethods();
            for (int i = 0; i < paymentMethods.size(); i++) {
                // The first case-insensitive match wins; paymentMethodId must be non-null whenever
                // the list has entries.
                if (paymentMethodId.equalsIgnoreCase(paymentMethods.get(i).getPaymentMethodId())) {
                    result = paymentMethods.get(i);
                    break;
                }
            }
        }
        return result;
    }

    public static void saveActiveBooking(Context context, String bookingId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Editor editor = sp.edit();
        // commit writes synchronously on the calling thread, and a later save overwrites the
        // single stored id.
        editor.putString("KEY_ACTIVE_BOOKING", bookingId).commit();
    }
}
