/*
 * Suggests stations as the user types, looking them up by name through StationService. Android
 * runs performFiltering on a background thread and publishResults on the UI thread, which replaces
 * the adapter's contents with the hits. The first hit of a search is also kept as the selected
 * station, which callers read with getSelectedStation.
 */
package com.jalrono.train.ixitrain.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.services.StationService;

import java.util.ArrayList;

public final class StationAutoCompleteAdapter extends ArrayAdapter<Station> implements Filterable {

	private Activity activity;
	/**
	 * Written from the filter's background thread; a search with no hits or a failed search leaves
	 * the earlier value in place.
	 */
	private Station selectedStation = null;
	private StationService stationService = new StationService();
	private Typeface typeface;
	
	public StationAutoCompleteAdapter(Activity activity, int textViewResourceId, Typeface typeface) {
		super(activity, textViewResourceId);
		this.activity = activity;
		this.typeface = typeface;
	}

	public Station getSelectedStation() {
		return selectedStation;
	}
	
	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults lFilterResult= new FilterResults();
				// A null or blank constraint returns results with count 0 and no values, which
				// publishResults treats as no hits.
				if (constraint != null && constraint.toString().trim().length() > 0) {
					ArrayList<Station> lStations = new ArrayList<Station>();
					try {
						lStations.addAll(stationService.findStationsByName(
								constraint.toString()));
						if(lStations.size() > 0) {
							selectedStation = lStations.get(0);
						}
					} catch (Exception e) {
						// A failed lookup is logged and reported as an empty list.
						Log.e("StationAutoCompleteAdapter", "Station lookup failed", e);
					}
					lFilterResult.values = lStations;
					lFilterResult.count = lStations.size();
				}
				return lFilterResult;
			}

			@SuppressLint("NewApi")
			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence contraint, FilterResults results) {
				if (results != null && results.count > 0) {
					clear();
					// ArrayAdapter.addAll is only available from API 11
					if (Build.VERSION.SDK_INT > 10) {
						addAll((ArrayList<Station>) results.values);
					} else {
						for (Station lItem : (ArrayList<Station>) results.values)
							add(lItem);
					}
					notifyDataSetChanged();
				} else {
					// With no hits the current suggestions are kept in the adapter, and the
					// attached view is only told its data is invalid.
					notifyDataSetInvalidated();
				}
				
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh one-line drop-down row is inflated for every call, showing the station name in
		// black at 20sp.
		TextView lView = (TextView) LayoutInflater.from(getContext()).inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false); 
		lView.setText(getItem(position).getStationName());
		lView.setTypeface(typeface);
		lView.setTextColor(activity.getResources().getColor(R.color.black));
		lView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return lView;
	}
	
}
