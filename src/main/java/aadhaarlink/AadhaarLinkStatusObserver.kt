package aadhaarlink

import android.content.Intent
import androidx.lifecycle.Observer
import com.jalrono.train.ixitrain.aadhar.AadhaarLinkWebViewActivity
import com.jalrono.train.ixitrain.aadhar.AadharLinkingBottomSheetFragment

/**
 * The server's answer to a linking request: the page that asked for a result gets 2002 with the
 * message; otherwise the success sheet shows. A refused request is a failed linking.
 */
class AadhaarLinkStatusObserver(private val activity: AadhaarLinkWebViewActivity, private val index: Int) :
    Observer<UpdateAadharLinkingViewModel.LinkStatus> {
    override fun onChanged(status: UpdateAadharLinkingViewModel.LinkStatus) {
        if (status.error != null) {
            activity.onAadhaarLinkFailed(1, status.error.message ?: "")
        } else if (activity.mode == AadhaarLinkWebViewActivity.MODE.SEND_RESULT_BACK) {
            activity.setResult(2002, Intent().putExtra("RESULT_KEY_EXTRA_MESSAGE", status.message))
            activity.finish()
        } else {
            activity.showBottomSheet(AadharLinkingBottomSheetFragment.Mode.LINK_REQUESTED_SUCCESSFULLY, status.message, "Aadhaar Success Pop Up")
        }
    }
}
