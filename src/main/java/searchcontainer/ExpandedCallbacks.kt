package searchcontainer

import android.app.Activity
import android.content.Intent
import com.jalrono.train.ixitrain.NoTrainsFoundActivity
import com.jalrono.train.ixitrain.TrainBetweenActivity
import com.jalrono.train.ixitrain.TrainListActivity
import com.jalrono.train.ixitrain.database.TrainStore
import com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment.TrainSearchContainerFragment
import com.jalrono.train.ixitrain.model.Train
import com.jalrono.train.ixitrain.util.AppUtils
import java.util.ArrayList
import java.util.Date

/** The expanded train search form hands its container the trains found for its stations and date. */
class ExpandedCallbacks(private val container: TrainSearchContainerFragment) {

    fun onTrainsFound(origin: String, destination: String, date: Date?, trains: List<Train>?) {
        container.activity?.let { showSearchResult(it, origin, destination, date, trains) }
    }
}

/**
 * Opens the trains found as the train search opens them (TrainBetweenActivity): the search joins the recent
 * searches and the train list gets the stations and date; with no train, the no-trains screen. A past date
 * other than today was searched without a date and is dropped.
 */
internal fun showSearchResult(activity: Activity, origin: String, destination: String, date: Date?, trains: List<Train>?) {
    val travelDate = if (date != null && date.before(Date()) && !AppUtils.isToday(date)) null else date
    if (trains.isNullOrEmpty()) {
        activity.startActivity(Intent(activity, NoTrainsFoundActivity::class.java)
            .putExtra("QUERIED_DEPART_STATION", origin)
            .putExtra("QUERIED_ARRIVE_STATION", destination))
        return
    }
    TrainStore.init(activity.applicationContext)
    TrainStore.saveSearch(origin, destination, travelDate)
    val intent = Intent(activity, TrainListActivity::class.java)
        .putExtra("trains", ArrayList(trains))
        .putExtra("orgTxt", TrainBetweenActivity.stationDisplayName(origin))
        .putExtra("dstTxt", TrainBetweenActivity.stationDisplayName(destination))
        .putExtra("origStationSearchString", TrainBetweenActivity.extractStationCode(origin))
        .putExtra("destStationSearchString", TrainBetweenActivity.extractStationCode(destination))
    if (travelDate != null) {
        intent.putExtra("searchDate", AppUtils.formatDate(travelDate, "E, dd MMM yy"))
    }
    activity.startActivity(intent)
}
