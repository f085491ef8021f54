/*
 * Suggests stations as the user types, looking them up by station code through StationService.
 * Android runs performFiltering on a background thread and publishResults on the UI thread, which
 * swaps in the new hits. The first hit of each successful search becomes the selected station,
 * which callers can also set directly.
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

public final class StationSuggestionAdapter extends ArrayAdapter<Station> implements Filterable {

	private Activity activity;
	/**
	 * Set by the filter's background thread or by setSelectedStation; a search that finds nothing
	 * or fails leaves the earlier value.
	 */
	private Station selectedStation;
	private StationService stationService = new StationService();
	private Typeface typeface;
	
	public StationSuggestionAdapter(Activity activity, int textViewResourceId, Typeface typeface) {
		super(activity, textViewResourceId);
		this.activity = activity;
		this.typeface = typeface;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults lFilterResult= new FilterResults();
				// A null or blank constraint returns results with count 0 and no values, so
				// nothing is looked up.
				if (constraint != null && constraint.toString().trim().length() > 0) {
					ArrayList<Station> lStations = new ArrayList<Station>();
					try {
						lStations.addAll(stationService.findStationsByCode(
								(constraint.toString())));
						if(lStations.size() > 0) {
							selectedStation = lStations.get(0);
						}
					} catch (Exception e) {
						// A failed lookup is logged and yields an empty result list.
						Log.e("StationSuggestionAdapter", "Station lookup by code failed", e);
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
					// With no hits the old suggestions stay in the adapter and the view is only
					// told its data is invalid.
					notifyDataSetInvalidated();
				}
				
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh one-line row for every call, showing the station name in black at 20sp.
		TextView lView = (TextView) LayoutInflater.from(getContext()).inflate(
				android.R.layout.simple_dropdown_item_1line, parent, false);
		lView.setText(getItem(position).getStationName());
		lView.setTypeface(typeface);
		lView.setTextColor(activity.getResources().getColor(R.color.black));
		lView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		return lView;
	}

	public Station getSelectedStation() {
		return selectedStation;
	}

	/**
	 * Lets the host replace the value the filter chose, for example after the user picks a
	 * suggestion.
	 */
	public void setSelectedStation(Station selectedStation) {
		this.selectedStation = selectedStation;
	}
	
}
