package com.jalrono.train.ixitrain.local.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Picks a time of day, starting at the given one, rounded down to the given step of minutes, and
 * hands the chosen time back.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    private static final String KEY_CALENDAR = "KEY_CALENDAR";
    private static final String KEY_24_HOUR = "KEY_24_HOUR";
    private static final String KEY_MINUTE_INTERVAL = "KEY_MINUTE_INTERVAL";

    private TimeSelectedListener timeSelectedListener;

    public interface TimeSelectedListener {
        void onTimeSelected(Calendar calendar);
    }

    public static TimePickerFragment newInstance(Calendar calendar, boolean is24Hour, int minuteInterval) {
        TimePickerFragment fragment = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putSerializable(KEY_CALENDAR, calendar);
        args.putBoolean(KEY_24_HOUR, is24Hour);
        args.putInt(KEY_MINUTE_INTERVAL, minuteInterval);
        fragment.setArguments(args);
        return fragment;
    }

    public void setTimeSelectedListener(TimeSelectedListener timeSelectedListener) {
        this.timeSelectedListener = timeSelectedListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar calendar = (Calendar) getArguments().getSerializable(KEY_CALENDAR);
        return new TimePickerDialog(getActivity(), this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), getArguments().getBoolean(KEY_24_HOUR));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        int interval = Math.max(1, getArguments().getInt(KEY_MINUTE_INTERVAL));
        Calendar calendar = (Calendar) ((Calendar) getArguments().getSerializable(KEY_CALENDAR)).clone();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute - minute % interval);
        if (timeSelectedListener != null) {
            timeSelectedListener.onTimeSelected(calendar);
        }
    }
}
