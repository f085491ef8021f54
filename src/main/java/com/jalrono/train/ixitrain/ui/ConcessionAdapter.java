/*
 * Supplies a list of Concession values to a spinner, with each row showing the item's abbreviation
 * in black. One regular typeface is loaded from the activity at construction and reused for all
 * rows. A new TextView is created on every getView and getDropDownView call, with any recycled
 * view ignored, and dropdown rows add 20 pixels of padding on each side.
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

import com.jalrono.train.ixitrain.model.Concession;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

public final class ConcessionAdapter extends BaseAdapter implements
		SpinnerAdapter {
	Activity activity;
	List<Concession> concessions;
	Typeface typeface;

	@Override
	public Object getItem(int pos) {
		return getConcession(pos);
	}

	public ConcessionAdapter(Activity activity, List<Concession> concessions) {

		this.activity = activity;
		this.concessions = concessions;
		this.typeface = AppUtils.getRegularTypeface(activity);
	}

	@Override
	public int getCount() {
		return concessions.size();
	}

	public Concession getConcession(int pos) {
		return concessions.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Returns 0 for every position, so item ids never distinguish concessions; getConcession
		// by position is the way to read one back.
		return 0;
	}

	@Override
	public View getView(int pos, View target, ViewGroup vg) {

		TextView r = new TextView(activity);
		r.setText(concessions.get(pos).getAbbrev());
		r.setTypeface(typeface);
		r.setTextColor(Color.BLACK);

		return r;
	}

	@Override
	public View getDropDownView(int pos, View convertView, ViewGroup parent) {

		TextView row = new TextView(activity);

		row.setTextColor(Color.BLACK);
		row.setText(concessions.get(pos).getAbbrev());
		row.setPadding(20, 20, 20, 20);
		row.setTypeface(typeface);

		return row;
	}

}
