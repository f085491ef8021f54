// Stand-in for the payment two-factor SDK (not served; a payment SDK is not rebuilt): shows a
// message with an OK button.
package sdkcore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class AlertDialogHelper {

    public static void showAlert(Activity activity, String title, String message, DialogInterface.OnClickListener onOk,
                                 boolean cancelable, DialogInterface.OnClickListener onCancel) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, onOk).setOnCancelListener(onCancel == null ? null
                        : dialog -> onCancel.onClick(dialog, DialogInterface.BUTTON_NEGATIVE)).show();
    }
}
