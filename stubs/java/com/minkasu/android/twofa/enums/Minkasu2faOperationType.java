// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the
// operations a merchant may ask for outside a payment.
package com.minkasu.android.twofa.enums;

public enum Minkasu2faOperationType {
    CHANGE_PAYPIN, ENABLE_BIOMETRICS, DISABLE_BIOMETRICS
}
