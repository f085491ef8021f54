package collapsedsearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.util.AppUtils
import searchcontainer.CollapsedCallbacks
import searchcontainer.ExpandFormCallback
import unnamed.SearchHistory

/** The home's train search folded to one line: the latest search, to run again or to open the full form. */
class CollapsedTrainSearchFragment : Fragment() {

    var expandCallback: ExpandFormCallback? = null
    var collapsedCallbacks: CollapsedCallbacks? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_collapsed_train_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val latest = SearchHistory.getLatest(requireContext())
        view.findViewById<TextView>(R.id.tv_collapsed_origin).text = latest?.orgName ?: getString(R.string.search_trains_cap)
        view.findViewById<TextView>(R.id.tv_collapsed_destination).text = latest?.dstName
        view.findViewById<TextView>(R.id.tv_collapsed_date).text = AppUtils.formatDate(latest?.searchDate, "E, dd MMM yy")
        view.findViewById<View>(R.id.ll_collapsed_search).setOnClickListener { expandCallback?.onExpand() }
        val search = view.findViewById<View>(R.id.btn_collapsed_search)
        search.visibility = if (latest == null) View.GONE else View.VISIBLE
        search.setOnClickListener { latest?.let { collapsedCallbacks?.onSearch(it) } }
    }
}
