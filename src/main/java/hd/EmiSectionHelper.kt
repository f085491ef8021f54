package hd

import android.view.View
import android.widget.TextView

/** The card section of the EMI plans: set apart from saved cards above it, when there are any. */
object EmiSectionHelper {

    interface Callback {
        fun onHintClicked()
    }

    @JvmStatic
    fun update(title: TextView, hint: TextView, divider: View, belowSavedCards: Boolean, callback: Callback) {
        divider.visibility = if (belowSavedCards) View.VISIBLE else View.GONE
        title.visibility = View.VISIBLE
        hint.setOnClickListener { callback.onHintClicked() }
    }
}
