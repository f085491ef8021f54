// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the hash of
// the user's phone number that the merchant computes with its secret, to check that the SDK is used
// on the number the merchant knows.
package sdkcore;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PhoneHasher {

    public static String hash(String phoneNumber, String secret, String seed) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return MinkasuUtils.hex(mac.doFinal((seed + phoneNumber).getBytes(StandardCharsets.UTF_8)));
    }
}
