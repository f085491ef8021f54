// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): why a request
// was refused.
package minkasu2fa;

public enum ErrorCode {
    MERCHANT_DISABLED, INVALID_CURRENCY_EXPONENT, ZERO_INT_VALUE, GREATER_INT_VALUE, MERCHANT_ID_MISMATCH,
    PHONE_HASH_MISMATCH, PHONE_CHANGE
}
