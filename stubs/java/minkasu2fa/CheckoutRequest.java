// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): a checkout
// handed to the bank's app.
package minkasu2fa;

import java.io.Serializable;

public class CheckoutRequest implements Serializable {

    public String requestData;
    public String cryptoKey;
}
