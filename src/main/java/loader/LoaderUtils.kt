package loader

import android.app.Activity
import com.jalrono.lib.components.helper.ProgressDialogHelper

/** The progress dialog shown while the gateway works. */
object LoaderUtils {
    @JvmStatic
    fun showLoader(activity: Activity?) {
        activity?.let { ProgressDialogHelper.show(it) }
    }

    @JvmStatic
    fun hideLoader(activity: Activity?) {
        activity?.let { ProgressDialogHelper.hide(it) }
    }
}
