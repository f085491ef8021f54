// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): the payment
// the merchant hands to the SDK screen (extra "CONFIG"). The answer goes back as the screen's
// result and, when callback names a screen of the app, is also started there with callbackExtras
// and callbackFlag.
package minkasu2fa;

import java.io.Serializable;
import java.util.HashMap;

public class MinkasuConfig implements Serializable {

    public String merchantId;
    public String merchantCustomerId;
    public String orderReference;
    public long amount;
    public int currencyExponent;
    public PaymentMode paymentMode;
    public String loginType;
    public OperationFlow operationFlow = OperationFlow.AUTH_PAY;
    /** Milliseconds the payment may take, none when 0. */
    public int timeout;
    public String disabledMerchantIds;
    public boolean sdkEnabled = true;
    public String sdkMode;
    public String phoneNumber;
    public String phoneHash;
    public String phoneSecret;
    public String phoneHashSeed;
    public String callback;
    public HashMap<String, String> callbackExtras;
    public int callbackFlag;
}
