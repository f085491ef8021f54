package utils

import android.content.Context
import com.jalrono.lib.utils.AppUtils

object DeviceUtils {
    /** The device id as the app's requests send it: hashed. */
    @JvmStatic
    fun getEncodedDeviceId(context: Context): String? = AppUtils.getDeviceIdHash(context)
}
