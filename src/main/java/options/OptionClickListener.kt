package options

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalrono.payment.upi.UpiFragment

/** A UPI app of the UPI section: pays with it. */
class OptionClickListener(
    private val adapter: UpiFragment.UpiOptionsAdapter,
    private val holder: RecyclerView.ViewHolder,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.adapterPosition
        if (position != RecyclerView.NO_POSITION) adapter.listener.onOptionSelected(adapter.options[position])
    }
}
