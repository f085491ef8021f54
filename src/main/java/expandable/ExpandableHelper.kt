package expandable

import android.view.View
import android.view.ViewGroup

/** A header that opens and folds the content below it. */
object ExpandableHelper {

    interface Callback {
        fun onExpanded()

        fun onCollapsed()
    }

    @JvmStatic
    fun setup(root: ViewGroup, header: View, content: View, collapsed: Boolean, callback: Callback) {
        content.visibility = if (collapsed) View.GONE else View.VISIBLE
        header.setOnClickListener {
            if (content.visibility == View.VISIBLE) {
                content.visibility = View.GONE
                callback.onCollapsed()
            } else {
                content.visibility = View.VISIBLE
                callback.onExpanded()
            }
        }
    }
}
