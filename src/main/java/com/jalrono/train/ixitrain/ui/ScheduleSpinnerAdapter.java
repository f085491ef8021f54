/*
 * Feeds a Spinner with one row per Schedule, labelled by the schedule's destination name in black
 * text with the regular app typeface. Both the closed view and the drop-down rows are new
 * TextViews built on each call, so convertView is never reused.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.jalrono.train.ixitrain.model.Schedule;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

public final class ScheduleSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	Activity activity;
	List<Schedule> schedules;
	Typeface typeface;

	public ScheduleSpinnerAdapter(Activity activity, List<Schedule> schedules) {
		this.activity = activity;
		this.schedules = schedules;
		// Loaded once here and shared by every row this adapter builds.
		typeface = AppUtils.getRegularTypeface(activity);
	}

	@Override
	public int getCount() {
		return schedules.size();
	}

	@Override
	public Object getItem(int position) {
		return getScheduleAt(position);
	}

	public Schedule getScheduleAt(int position) {
		return schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers should use the position, not the id, to find a
		// schedule.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(activity);
		tv.setText(schedules.get(position).getDstName());
		tv.setTypeface(typeface);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		TextView tv = new TextView(activity);
		tv.setTextColor(Color.BLACK);
		tv.setText(schedules.get(position).getDstName());
		// Only drop-down rows get the 20-pixel padding on each side.
		tv.setPadding(20, 20, 20, 20);
		tv.setTypeface(typeface);
		return tv;
	}

}
