// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): how the order
// is paid.
package minkasu2fa;

public enum PaymentMode {
    CREDIT, DEBIT, NET_BANKING
}
