/*
 * Feeds a Spinner with one row per string, in black text with the regular app typeface. Both the
 * closed view and the drop-down rows are new TextViews built on each call, so convertView is never
 * reused.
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

import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

public final class StringSpinnerAdapter extends BaseAdapter implements
		SpinnerAdapter {

	Activity activity;
	List<String> items;
	Typeface typeface;

	public StringSpinnerAdapter(Activity activity, List<String> items) {
		this.activity = activity;
		this.items = items;
		// Loaded once here and shared by every row this adapter builds.
		typeface = AppUtils.getRegularTypeface(activity);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getLabelAt(position);
	}

	public String getLabelAt(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers should go by position to find a label.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = new TextView(activity);
		tv.setText(items.get(position));
		tv.setTypeface(typeface);
		tv.setTextColor(Color.BLACK);
		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {

		TextView tv = new TextView(activity);
		tv.setTextColor(Color.BLACK);
		tv.setText(items.get(position));
		// Only drop-down rows get the 20-pixel padding on each side.
		tv.setPadding(20, 20, 20, 20);
		tv.setTypeface(typeface);
		return tv;
	}

}
