// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): its helpers.
// Payment data for a bank's app is encrypted with AES under a key made from the checkout's key.
package sdkcore;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import minkasu2fa.MinkasuConfig;
import minkasu2fa.ErrorCode;
import minkasu2fa.core.data.MKCryptoException;

import org.json.JSONObject;

public class MinkasuUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String optString(JSONObject json, String key, String fallback) {
        return json.isNull(key) ? fallback : json.optString(key, fallback);
    }

    public static ErrorResponse createError(boolean netBanking, boolean netBankingLogin, ErrorCode code, String message) {
        return buildError(netBanking, netBankingLogin, code, message);
    }

    public static ErrorResponse buildError(boolean netBanking, boolean netBankingLogin, ErrorCode code, String message) {
        return new ErrorResponse(code, message, netBanking, netBankingLogin);
    }

    /** Answers the merchant with the error: the screen's result is RESULT_CANCELED and the screen closes. */
    public static void sendErrorResult(Activity activity, String callback, ErrorResponse error,
                                       HashMap<String, String> callbackExtras, int callbackFlag) {
        Intent answer = new Intent().putExtra("status", "FAILED").putExtra("error_code", error.code.name())
                .putExtra("error_message", error.message);
        sendResult(activity, callback, Activity.RESULT_CANCELED, answer, callbackExtras, callbackFlag);
    }

    public static void reportError(Activity activity, SdkPreferences preferences, MinkasuConfig config,
                                   ErrorResponse error, boolean answer) {
        Analytics.AnalyticsTracker.instance.logEvent(activity, preferences, config, null, null, "ERROR", error.code.name());
        if (answer) {
            sendErrorResult(activity, config.callback, error, config.callbackExtras, config.callbackFlag);
        }
    }

    static void sendResult(Activity activity, String callback, int resultCode, Intent answer,
                           HashMap<String, String> callbackExtras, int callbackFlag) {
        if (callbackExtras != null) {
            for (Map.Entry<String, String> extra : callbackExtras.entrySet()) {
                answer.putExtra(extra.getKey(), extra.getValue());
            }
        }
        if (callback != null) {
            activity.startActivity(new Intent(answer).setClassName(activity, callback).addFlags(callbackFlag));
        }
        activity.setResult(resultCode, answer);
        activity.finish();
    }

    public static void clearStoredData(SdkPreferences preferences) {
        preferences.clear();
    }

    public static String hashPhoneNumber(String phoneNumber, String salt) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-256").digest((salt + phoneNumber).getBytes(StandardCharsets.UTF_8)));
    }

    public static String encrypt(String text, String key) throws MKCryptoException {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + sealed.length);
            System.arraycopy(sealed, 0, out, iv.length, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new MKCryptoException(e);
        }
    }

    public static String decrypt(String text, String key) throws MKCryptoException {
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | RuntimeException e) {
            throw new MKCryptoException(e);
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws GeneralSecurityException {
        byte[] keyBytes = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
