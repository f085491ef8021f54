// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): a failed
// encryption or decryption.
package minkasu2fa.core.data;

public class MKCryptoException extends Exception {

    public MKCryptoException(Throwable cause) {
        super(cause);
    }
}
