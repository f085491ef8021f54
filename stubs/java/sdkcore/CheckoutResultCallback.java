// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): after a
// failed checkout in the bank's app the user stays on the payment screen to choose again.
package sdkcore;

import android.content.DialogInterface;

public class CheckoutResultCallback implements DialogInterface.OnClickListener {

    public CheckoutResultCallback(SdkState state) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
