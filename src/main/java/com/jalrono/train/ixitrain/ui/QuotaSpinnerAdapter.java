/*
 * Backs a spinner with a list of Quota objects, showing each one's abbreviation in black with the
 * app's regular typeface. Both the closed view and the dropdown view build a new TextView on every
 * call, without reusing convertView. The dropdown view also adds padding on every side.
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

import com.jalrono.train.ixitrain.model.Quota;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.List;

public final class QuotaSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	
	Activity activity;
	List<Quota> quotas;
	Typeface typeface;

	@Override
	public Object getItem(int index) {
		return getQuota(index);
	}

	public QuotaSpinnerAdapter(Activity activity, List<Quota> quotas) {
		this.activity = activity;
		this.quotas = quotas;
		// The typeface is loaded once here and shared by every view this adapter creates.
		this.typeface = AppUtils.getRegularTypeface(activity);
	}

	@Override
	public int getCount() {
		return this.quotas.size();
	}

	public Quota getQuota(int position) {
		// position must be within 0..getCount()-1, or the list throws IndexOutOfBoundsException.
		return this.quotas.get(position);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This is your "non-dropdown" view

		TextView tv = new TextView(activity);
		tv.setText(this.quotas.get(position).getAbbrev());
		tv.setTypeface(typeface);
		tv.setTextColor(Color.BLACK);

		return tv;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		TextView tv = new TextView(activity);
		tv.setTextColor(Color.BLACK);
		tv.setText(this.quotas.get(position).getAbbrev());
		// setPadding takes raw pixels, so the 20 on each side is not scaled for screen density.
		tv.setPadding(20, 20, 20, 20);
		tv.setTypeface(typeface);
		return tv;
	}

}
