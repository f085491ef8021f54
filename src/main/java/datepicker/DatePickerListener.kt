package datepicker

import android.app.Activity
import android.content.Intent
import com.jalrono.train.ixitrain.ui.widget.TrainDatePicker
import java.util.Date

/** Returns the date picked on a calendar screen's picker as its result, under KEY_SELECTED_DATE, and closes the screen. */
class DatePickerListener(private val activity: Activity) : TrainDatePicker.DateSelectedListener {
    override fun onDateSelected(date: Date) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra("KEY_SELECTED_DATE", date))
        activity.finish()
    }
}
