package com.jalrono.train.ixitrain.ui.widget

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jalrono.lib.components.fragment.BaseFragment
import com.jalrono.train.ixitrain.R
import com.squareup.timessquare.CalendarPickerView
import java.util.Date

/**
 * A month calendar from minDate to maxDate, titled, with a close button when asked for. A tapped
 * date goes to dateSelectedListener; the close button to dismissListener.
 */
class TrainDatePicker : BaseFragment() {

    interface DateSelectedListener {
        fun onDateSelected(date: Date)
    }

    interface DismissListener {
        fun onDismiss()
    }

    var dateSelectedListener: DateSelectedListener? = null
    var dismissListener: DismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val view = inflater.inflate(R.layout.train_fragment_date_picker, container, false)
        view.findViewById<TextView>(R.id.tv_title).text = args.getString(KEY_TITLE)
        view.findViewById<TextView>(R.id.tv_subtitle).apply {
            text = args.getString(KEY_SUBTITLE)
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<View>(R.id.ll_header).visibility =
            if (args.getBoolean(KEY_SHOW_TITLE)) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.iv_close).apply {
            visibility = if (args.getBoolean(KEY_SHOW_CLOSE)) View.VISIBLE else View.GONE
            setOnClickListener { dismissListener?.onDismiss() }
        }
        val calendar = view.findViewById<CalendarPickerView>(R.id.calendar_view)
        val minDate = args.getSerializable(KEY_MIN_DATE) as Date
        // The calendar's end date is exclusive: the day after maxDate makes maxDate pickable.
        val maxDate = Date((args.getSerializable(KEY_MAX_DATE) as Date).time + 24L * 60 * 60 * 1000)
        val mode = if (args.getBoolean(KEY_RANGE)) CalendarPickerView.SelectionMode.RANGE else CalendarPickerView.SelectionMode.SINGLE
        val init = calendar.init(minDate, maxDate).inMode(mode)
        (args.getSerializable(KEY_SELECTED_DATE) as? Date)?.let {
            if (!it.before(minDate) && it.before(maxDate)) init.withSelectedDate(it)
        }
        calendar.setOnDateSelectedListener(object : CalendarPickerView.OnDateSelectedListener {
            override fun onDateSelected(date: Date) {
                dateSelectedListener?.onDateSelected(date)
            }

            override fun onDateUnselected(date: Date) {}
        })
        return view
    }

    companion object {
        @JvmField
        val TAG: String = TrainDatePicker::class.java.canonicalName!!

        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_SUBTITLE = "KEY_SUBTITLE"
        private const val KEY_MIN_DATE = "KEY_MIN_DATE"
        private const val KEY_MAX_DATE = "KEY_MAX_DATE"
        private const val KEY_SELECTED_DATE = "KEY_SELECTED_DATE"
        private const val KEY_SHOW_TITLE = "KEY_SHOW_TITLE"
        private const val KEY_SHOW_CLOSE = "KEY_SHOW_CLOSE"
        private const val KEY_RANGE = "KEY_RANGE"

        @JvmStatic
        fun newInstance(
            title: String, subtitle: String?, minDate: Date, maxDate: Date, selectedDate: Date?,
            showTitle: Boolean, showClose: Boolean, rangeSelection: Boolean
        ): TrainDatePicker = TrainDatePicker().apply {
            arguments = Bundle().apply {
                putString(KEY_TITLE, title)
                putString(KEY_SUBTITLE, subtitle)
                putSerializable(KEY_MIN_DATE, minDate)
                putSerializable(KEY_MAX_DATE, maxDate)
                putSerializable(KEY_SELECTED_DATE, selectedDate)
                putBoolean(KEY_SHOW_TITLE, showTitle)
                putBoolean(KEY_SHOW_CLOSE, showClose)
                putBoolean(KEY_RANGE, rangeSelection)
            }
        }
    }
}
