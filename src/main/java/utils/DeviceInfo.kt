package utils

import android.content.Context
import com.jalrono.lib.utils.AppUtils

/** The device's id, read once a DeviceInfo is made. */
class DeviceInfo(context: Context) {

    init {
        uuid = AppUtils.getDeviceIdHash(context)
    }

    companion object {
        @JvmStatic
        var uuid: String? = null
    }
}
