// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the flows its
// screen runs.
package minkasu2fa;

public enum OperationFlow {
    AUTH_PAY, CHANGE_PIN, ENABLE_DISABLE_BIOMETRICS
}
