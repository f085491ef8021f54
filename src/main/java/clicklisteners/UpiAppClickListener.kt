package clicklisteners

import android.view.View
import com.jalrono.payment.models.UpiIntent
import com.jalrono.payment.recommendation.ui.UpiOptionsFragment
import upiapps.UpiAppItem

/** A UPI app of the UPI sheet: pays with that app. */
class UpiAppClickListener(private val fragment: UpiOptionsFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val app = view.tag as UpiAppItem
        fragment.listener?.onUpiSelected(UpiIntent(app.packageName, fragment.buildTitle()), true)
        fragment.dismiss()
    }
}
