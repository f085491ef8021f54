// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): after an
// error the user is asked to try again, so the payment is left and the merchant may start it anew.
package sdkcore;

import android.content.DialogInterface;

public class ErrorRetryCallback implements DialogInterface.OnClickListener {

    private final SdkState state;

    public ErrorRetryCallback(SdkState state) {
        this.state = state;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        state.exitCheckout();
    }
}
