package aadhaarlink

import android.content.DialogInterface
import com.jalrono.train.ixitrain.aadhar.AadhaarLinkWebViewActivity

/** "Yes" on the leave-the-linking dialog: the page closes. */
class AadhaarExitDialogListener(private val activity: AadhaarLinkWebViewActivity, private val index: Int) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}

/** "Cancel" on the leave-the-linking dialog: the user stays. */
class AadhaarCancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}

/** A kept network hash made for another user no longer fills the railway page: the user types in. */
class AadhaarLinkPostExecuteListener(private val activity: AadhaarLinkWebViewActivity) : (Boolean) -> Unit {
    override fun invoke(sameUser: Boolean) {
        if (!sameUser) {
            activity.injectUserDetails("", null)
        }
    }
}
