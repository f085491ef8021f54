package trainsearch

import android.os.Bundle
import android.widget.TextView
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.fragments.TrainBetweenFragment
import com.jalrono.train.ixitrain.model.Train
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest
import com.jalrono.train.ixitrain.trainbooking.search.ui.IrctcBrandingThemeType
import searchcontainer.ExpandedCallbacks
import java.util.Date

/**
 * The home's full train search: the search between two stations of TrainBetweenFragment, whose trains go to
 * the container's callbacks with the stations as the form's fields hold them.
 */
class ExpandedTrainSearchFragment : TrainBetweenFragment(), TrainBetweenFragment.OnTrainsResultListener {

    var expandedCallbacks: ExpandedCallbacks? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTrainsListener(this)
    }

    override fun onTrainsResult(trains: List<Train>?, travelDate: Date?) {
        val form = view ?: return
        expandedCallbacks?.onTrainsFound(
            form.findViewById<TextView>(R.id.from_station).text.toString(),
            form.findViewById<TextView>(R.id.to_station).text.toString(),
            travelDate, trains
        )
    }

    companion object {

        /** The form with its starting search and look, kept in its arguments. */
        @JvmStatic
        fun newInstance(
            searchRequest: TrainBetweenSearchRequest?,
            searchFormFeatureEnabled: Boolean,
            themeType: IrctcBrandingThemeType,
            enableNewUi: Boolean
        ): ExpandedTrainSearchFragment = ExpandedTrainSearchFragment().apply {
            arguments = Bundle().apply {
                putSerializable("KEY_SEARCH_REQUEST", searchRequest)
                putBoolean("KEY_SEARCH_FORM_FEATURE", searchFormFeatureEnabled)
                putSerializable("KEY_THEME_TYPE", themeType)
                putBoolean("ENABLE_NEW_UI", enableNewUi)
            }
        }
    }
}
