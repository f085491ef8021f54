/*
 * Suggests trains as the user types, fetching matches for the typed text through a
 * TrainSearchService. Android runs performFiltering on a background thread and publishResults on
 * the UI thread, which replaces or empties the adapter's list. Each non-blank search also records
 * its first hit as the selected train, read through getSelectedTrain.
 */
package com.jalrono.train.ixitrain.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.services.ListApiService;
import com.jalrono.train.ixitrain.services.TrainSearchService;

import java.util.ArrayList;

public final class TrainAutoCompleteAdapter extends ArrayAdapter<TrainInfo> implements Filterable {

	private Activity activity;
	/**
	 * Reset and set from the filter's background thread, so it reflects the most recent non-blank
	 * search, not the row the user tapped.
	 */
	private TrainInfo selectedTrain;
	private ListApiService<TrainInfo> trainService = new TrainSearchService();
	private Typeface typeface;
	
	public TrainAutoCompleteAdapter(Activity activity, int textViewResourceId, Typeface typeface) {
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
				// A null or blank constraint skips the fetch and returns count 0, which also
				// leaves selectedTrain unchanged.
				if (constraint != null && constraint.toString().trim().length() > 0) {
					ArrayList<TrainInfo> lTrains = new ArrayList<TrainInfo>();
					selectedTrain = null;
					try {
						lTrains.addAll(trainService.fetchList(constraint.toString()));
						if(lTrains.size() > 0) {
							// Set on the worker thread as a side effect. It holds the first hit of
							// the current search, and stays null when that search finds none.
							selectedTrain = lTrains.get(0);
						}
					} catch (Exception e) {
					}
					// An exception from the fetch is swallowed, so the search publishes whatever
					// was added before it, usually an empty list.
					lFilterResult.values = lTrains;
					lFilterResult.count = lTrains.size();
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
						addAll((ArrayList<TrainInfo>) results.values);
					} else {
						for (TrainInfo lItem : (ArrayList<TrainInfo>) results.values)
							add(lItem);
					}
					notifyDataSetChanged();
				} else {
					// Unlike the station adapters, a search with no hits also empties the list, so
					// stale trains are not left in the drop-down.
					clear();
					notifyDataSetInvalidated();
				}
				
			}
		};
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflates a new train_autocomplete row on every call instead of reusing convertView.
		convertView = inflater.inflate(R.layout.train_autocomplete, null);
		final TrainInfo trainInfo = getItem(position);
		// A null item leaves the row's text views as the layout defines them.
		if(trainInfo != null) {
			((TextView)convertView.findViewById(R.id.train_auto_name)).setText(trainInfo.getName());
			((TextView)convertView.findViewById(R.id.train_auto_number)).setText(trainInfo.getNumber());
			((TextView)convertView.findViewById(R.id.tv_origin_destination)).setText(String.format(activity.getString(R.string.from_to_cities), trainInfo.getOrigin()+"/"+trainInfo.getOriginName(),trainInfo.getDestination()+"/"+trainInfo.getDestinationName()));
		}
		return convertView;
	}

	/**
	 * Returns null when the latest non-blank search found nothing or failed.
	 */
	public TrainInfo getSelectedTrain() {
		return selectedTrain;
	}
	
}
