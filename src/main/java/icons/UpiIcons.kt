package icons

import com.jalrono.jalrono_payment_lib.R

/** The icon of a UPI app; every app shows the UPI mark. */
object UpiIcons {
    @JvmStatic
    fun getIconRes(packageName: String): Int = R.drawable.pmt_ic_upi
}
