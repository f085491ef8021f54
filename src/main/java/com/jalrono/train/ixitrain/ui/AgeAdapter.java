/*
 * Supplies a list of Age values to a spinner, showing each item's abbreviation as black text. The
 * regular typeface is loaded once in the constructor and shared by every row. getView and
 * getDropDownView each build a fresh TextView on every call and ignore any recycled view; dropdown
 * rows differ only by their padding.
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

import com.jalrono.train.ixitrain.model.Age;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

public final class AgeAdapter extends BaseAdapter implements SpinnerAdapter {
	Activity activity;
	List<Age> ages;
	Typeface typeface;

	@Override
	public Object getItem(int pos) {
		return getAge(pos);
	}

	public AgeAdapter(Activity activity, List<Age> ages) {

		this.activity = activity;
		this.ages = ages;
		this.typeface = AppUtils.getRegularTypeface(activity);
	}

	@Override
	public int getCount() {
		return ages.size();
	}

	public Age getAge(int pos) {
		return ages.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every position reports id 0, so only the position tells items apart; read one back with
		// getAge.
		return 0;
	}

	@Override
	public View getView(int pos, View target, ViewGroup vg) {

		TextView r = new TextView(activity);
		r.setText(ages.get(pos).getAbbrev());
		r.setTypeface(typeface);
		r.setTextColor(Color.BLACK);

		return r;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {

		TextView row = new TextView(activity);

		row.setTextColor(Color.BLACK);
		row.setText(ages.get(pos).getAbbrev());
		row.setPadding(20, 20, 20, 20);
		row.setTypeface(typeface);

		return row;
	}

}
