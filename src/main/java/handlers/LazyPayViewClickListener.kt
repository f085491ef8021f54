package handlers

import android.view.View
import androidx.fragment.app.FragmentManager
import com.jalrono.payment.paylater.LazyPayFragment

/** The LazyPay row: starts its payment. */
class LazyPayViewClickListener(
    private val adapter: LazyPayFragment.LazyPayAdapter,
    private val holder: LazyPayFragment.LazyPayViewHolder,
    private val index: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val fragment = FragmentManager.findFragment<LazyPayFragment>(view)
        fragment.startPayment(fragment.lazyPay)
    }
}
