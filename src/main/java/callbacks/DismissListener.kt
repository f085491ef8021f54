package callbacks

import android.app.Activity
import com.jalrono.train.ixitrain.ui.widget.TrainDatePicker

/** Closes the screen when its picker is dismissed. */
class DismissListener(private val activity: Activity, private val id: Int) : TrainDatePicker.DismissListener {
    override fun onDismiss() = activity.finish()
}
