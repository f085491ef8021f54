package bussearch

import androidx.lifecycle.ViewModelProviders
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchAutoCompleterActivity
import com.jalrono.train.ixitrain.home.home.forms.bus.BusSearchViewModel
import views.ViewUtils

/** Looks up the stations for each query typed in the station search; an empty query shows its first state. */
class BusSearchViewCallbacks(private val activity: BusSearchAutoCompleterActivity) : StationSearchView.Callbacks {

    override fun onQueryChanged(query: String) {
        if (query.isEmpty()) {
            activity.showInitialState()
        } else {
            ViewUtils.show(activity.binding.loadingView)
            ViewModelProviders.of(activity).get(BusSearchViewModel::class.java).search(query)
        }
    }
}
