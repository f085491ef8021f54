package searchcontainer

import android.app.ProgressDialog
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.TrainBetweenActivity
import com.jalrono.train.ixitrain.home.home.sections.singlerow.fragment.TrainSearchContainerFragment
import com.jalrono.train.ixitrain.model.Train
import com.jalrono.train.ixitrain.model.TrainBetween
import com.jalrono.train.ixitrain.tasks.TrainSearchTask
import com.jalrono.train.ixitrain.util.AppUtils
import java.util.Date

/** The collapsed train search form's search: the latest search it shows, run again. */
class CollapsedCallbacks(private val container: TrainSearchContainerFragment) {

    fun onSearch(latest: TrainBetween) {
        val activity = container.activity ?: return
        if (!AppUtils.isNetworkConnected(activity, true)) {
            return
        }
        val date = latest.searchDate?.takeUnless { it.before(Date()) && !AppUtils.isToday(it) }
        val progress = ProgressDialog.show(activity, activity.getString(R.string.please_wait),
            activity.getString(R.string.loading_train), true, true)
        object : TrainSearchTask(activity, TrainBetweenActivity.extractStationCode(latest.orgName),
            TrainBetweenActivity.extractStationCode(latest.dstName), AppUtils.formatDate(date, "ddMMyy")) {
            override fun onPostExecute(result: List<Train>?) {
                progress.dismiss()
                if (!activity.isFinishing) {
                    showSearchResult(activity, latest.orgName, latest.dstName, date, result)
                }
            }
        }.execute()
    }
}
