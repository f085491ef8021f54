/*
 * Shows a date picker for a bus journey and returns the chosen date to the caller. onCreate reads
 * the BusSearchRequest from the intent and preselects its journey date when it is in range. It
 * then adds the picker and a calendar-events fragment to their containers. Picks arrive through
 * onDateSelected, which either expands the events bottom sheet or finishes with the date under
 * KEY_SELECTED_DATE. onEventsLoaded reveals the sheet and puts it in the state that onDateSelected
 * checks.
 */
package com.jalrono.train.ixitrain.home.home.forms.bus

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.jalrono.lib.bus.search.data.BusSearchRequest
import com.jalrono.lib.common.flightshotels.calendar.BottomSheetBehavior
import com.jalrono.lib.common.flightshotels.calendar.CalendarEvent
import com.jalrono.lib.common.flightshotels.calendar.CalendarEventsFragment
import com.jalrono.lib.components.activity.BaseAppCompatActivity
import com.jalrono.lib.utils.DateUtils
import com.jalrono.lib.utils.AppUtils
import com.jalrono.train.ixitrain.R
import com.jalrono.train.ixitrain.ui.widget.TrainDatePicker
import java.util.Date
import datepicker.DatePickerListener
import callbacks.DismissListener
import calendarevents.CalendarEventsData
import databinding.TrainActivityBusCalendarBinding

class BusCalendarActivity : BaseAppCompatActivity(), CalendarEventsFragment.Listener {

    /**
     * Set only from the intent extra, but read without a check in onCreate, so the caller must
     * pass KEY_BUS_SEARCH_REQUEST.
     */
    private lateinit var busSearchRequest: BusSearchRequest

    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    private lateinit var binding: TrainActivityBusCalendarBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.train_activity_bus_calendar)

        bottomSheetBehavior = BottomSheetBehavior.from(binding.bottomSheet)
        intent.extras?.let {
            if (it.containsKey("KEY_BUS_SEARCH_REQUEST")) {
                busSearchRequest = it.getSerializable("KEY_BUS_SEARCH_REQUEST") as BusSearchRequest
            }
        }

        // The stored journey date is preselected only if DateUtils.withinRange accepts it for this
        // bound; otherwise the picker opens with no date selected.
        val preSelectedDate = if (DateUtils.withinRange(busSearchRequest.journeyDate, 7776000L)
            ) busSearchRequest.journeyDate else null

        val calendarDialog =
            TrainDatePicker.newInstance(
                getString(R.string.calendar),
                null,
                Date(),
                DateUtils.addDays(Date(), 6, 90),
                preSelectedDate,
                true,
                true,
                false
            )
        calendarDialog.dateSelectedListener = DatePickerListener(this)
        calendarDialog.dismissListener = DismissListener(this, 2)
        supportFragmentManager.beginTransaction()
            .add(
                R.id.ll_calendar_container,
                calendarDialog,
                TrainDatePicker.TAG
            )
            .commitAllowingStateLoss()

        with(supportFragmentManager) {
            // The tag lookup stops a second copy being added when the fragment manager has already
            // restored this fragment after the activity is recreated.
            if (findFragmentByTag(CalendarEventsFragment.TAG) == null) {
                beginTransaction().add(
                    R.id.ll_calendar_events,
                    CalendarEventsFragment(),
                    CalendarEventsFragment.TAG
                )
                    .commitAllowingStateLoss()
            }
        }
    }

    override fun onDateSelected(event: CalendarEvent?) {
        // While the sheet is in state 4, which onEventsLoaded sets, a pick only moves the sheet to
        // state 3 and returns nothing. A later pick, made once the state is no longer 4, returns
        // the date. A null event or date fails the !! assertion.
        if (4 == bottomSheetBehavior.state) {
            bottomSheetBehavior.state = 3
        } else {
            val intent = Intent()
            intent.putExtra("KEY_SELECTED_DATE", event?.date!!)
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    override fun onEventsLoaded(eventsData: CalendarEventsData?) {
        // With null or empty events nothing here runs, so the sheet keeps the visibility and state
        // it had.
        if (!eventsData?.events.isNullOrEmpty()) {
            bottomSheetBehavior.peekHeight = AppUtils.dpToPx(this, 55)
            bottomSheetBehavior.state = 4
            // Rebuilds the options menu on every change of sheet state.
            bottomSheetBehavior.callback = object : BottomSheetBehavior.Callback() {
                override fun onSlide(bottomSheet: View) {}
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    invalidateOptionsMenu()
                }
            }
            binding.bottomSheet.visibility = View.VISIBLE
        }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
