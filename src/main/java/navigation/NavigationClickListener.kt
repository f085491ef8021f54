package navigation

import android.view.View
import com.jalrono.payment.netbanking.SearchNetBankingFragment

/** The bank search's back arrow closes it. */
class NavigationClickListener(private val fragment: SearchNetBankingFragment, private val index: Int) :
    View.OnClickListener {
    override fun onClick(view: View) = fragment.closeSearch()
}
