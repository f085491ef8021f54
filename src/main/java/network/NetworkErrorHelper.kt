package network

import android.content.Context
import android.view.View
import com.google.android.material.snackbar.Snackbar
import com.jalrono.jalrono_payment_lib.R

/** Tells that the phone is offline. */
object NetworkErrorHelper {
    @JvmStatic
    fun showError(context: Context?, view: View) {
        Snackbar.make(view, R.string.no_internet_connectivity, Snackbar.LENGTH_LONG).show()
    }
}
