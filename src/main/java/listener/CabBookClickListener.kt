package listener

import android.content.Intent
import android.view.View
import com.jalrono.train.ixitrain.cabs.CabResultsActivity
import com.jalrono.train.ixitrain.trainmode.ui.fragment.CabBookFragment

/** The cab card's book button: opens the cab search from an address, as the home's cab widget does. */
class CabBookClickListener(private val fragment: CabBookFragment, private val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val intent = Intent(fragment.requireContext(), CabResultsActivity::class.java)
        intent.action = CabResultsActivity.Action.SEARCH_ADDRESS.toString()
        fragment.startActivity(intent)
    }
}
