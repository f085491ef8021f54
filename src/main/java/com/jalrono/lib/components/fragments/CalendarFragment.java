package com.jalrono.lib.components.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.components.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

/**
 * A calendar laid over the screen: one date is picked between the first and the last date (both
 * included); the listener gets it and the calendar closes.
 */
public class CalendarFragment extends Fragment {

    public static final String CANONICAL_NAME = CalendarFragment.class.getCanonicalName();

    private DateSelectionListener listener;

    public interface DateSelectionListener {
        void onDateSelected(Date date);
    }

    public static CalendarFragment newInstance(String title, Date minDate, Date maxDate, Date selectedDate) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putString("KEY_TITLE", title);
        args.putSerializable("KEY_MIN_DATE", minDate);
        args.putSerializable("KEY_MAX_DATE", maxDate);
        args.putSerializable("KEY_SELECTED_DATE", selectedDate);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.fragment_datepicker, container, false);
        layout.setBackgroundColor(Color.WHITE);
        layout.setClickable(true);
        TextView title = new TextView(getContext());
        title.setText(getArguments().getString("KEY_TITLE"));
        title.setPadding(24, 24, 24, 24);
        layout.addView(title, 0);

        Date minDate = (Date) getArguments().getSerializable("KEY_MIN_DATE");
        Date maxDate = (Date) getArguments().getSerializable("KEY_MAX_DATE");
        Date selectedDate = (Date) getArguments().getSerializable("KEY_SELECTED_DATE");
        CalendarPickerView calendar = (CalendarPickerView) layout.findViewById(R.id.calendar_view);
        // The picker's last date is exclusive, so the range ends the day after maxDate.
        CalendarPickerView.FluentInitializer init = calendar.init(minDate, new Date(maxDate.getTime() + 24L * 60 * 60 * 1000));
        if (selectedDate != null && !selectedDate.before(minDate) && !selectedDate.after(maxDate)) {
            init.withSelectedDate(selectedDate);
        }
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                if (listener != null) {
                    listener.onDateSelected(date);
                }
                getParentFragmentManager().popBackStack();
            }

            @Override
            public void onDateUnselected(Date date) {
            }
        });
        return layout;
    }
}
