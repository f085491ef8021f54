package kt

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse

/**
 * The action button of the page of a booking the railway did not take (a new search for other
 * trains): the page closes with result 115, on which the payment screen runs the last search again.
 */
class ActionClickListener(
    private val actionResponse: PostBookResponse.ActionResponse?,
    private val fragment: Fragment,
    private val postBookResponse: PostBookResponse
) : View.OnClickListener {
    override fun onClick(view: View) {
        val activity = fragment.activity ?: return
        activity.setResult(115)
        activity.finish()
    }
}
