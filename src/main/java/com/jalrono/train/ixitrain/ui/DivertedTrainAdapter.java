/*
 * Shows diverted trains with the diverted_train_row layout and narrows them by a text query. The
 * displayed list belongs to the ArrayAdapter base, while the volatile trains field holds a
 * separate unfiltered copy. The filter scans that copy off the UI thread and publishes the matches
 * back into the displayed list. updateTrains swaps the source copy without refreshing, so new data
 * appears after the next filter run.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.DivertedTrain;

import java.util.ArrayList;
import java.util.List;

public final class DivertedTrainAdapter extends ArrayAdapter<DivertedTrain>
		implements Filterable {

	private Activity activity;

	private volatile List<DivertedTrain> trains;

	private DivertedTrainFilter filter;

	public DivertedTrainAdapter(Activity activity, int resource,
			List<DivertedTrain> trains) {
		// The base adapter displays this same list object, which each filter pass clears and
		// refills; that is why trains keeps an independent copy.
		super(activity, resource, trains);
		this.filter = new DivertedTrainFilter();
		this.activity = activity;
		this.trains = new ArrayList<DivertedTrain>();
		addTrains(trains);

	}

	private void addTrains(List<DivertedTrain> trains) {

		for (DivertedTrain train : trains) {
			this.trains.add(train);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.diverted_train_row, null);
		}

		// Reads the displayed, possibly filtered list rather than trains.
		DivertedTrain divertedTrain = getItem(position);
		TextView trainNo = (TextView) v.findViewById(R.id.diverted_train_number);

		TextView trainNameTxt = (TextView) v
				.findViewById(R.id.diverted_train_name);
		trainNameTxt.setText(divertedTrain.getTrainName());

		// With no name the number stands alone; otherwise it follows the name in parentheses with
		// a leading space, e.g. 12345 becomes " (12345)".
		if (StringUtils.isEmpty(divertedTrain.getTrainName())) {
			trainNo.setText(divertedTrain.getTrainNumber());
		} else {
			trainNo.setText(" " + "(" + divertedTrain.getTrainNumber() + ")");
		}

		TextView trainOriginDestCodeTxt = (TextView) v
				.findViewById(R.id.origin_dest_code_txt);
		trainOriginDestCodeTxt.setText(divertedTrain.getOriginDestination());

		TextView typeTxt = (TextView) v.findViewById(R.id.type_id);
		typeTxt.setText(divertedTrain.getType());

		TextView date = (TextView) v.findViewById(R.id.startTimevalue);
		date.setText(divertedTrain.getStartDate());

		LinearLayout divertedFromLayout = (LinearLayout) v
				.findViewById(R.id.divertedFromLayout);
		// Sections are hidden on null and set VISIBLE otherwise, since a recycled row may still be
		// hidden from a previous train.
		if (divertedTrain.getDivertedFrom() == null) {
			divertedFromLayout.setVisibility(View.GONE);
		} else {
			TextView divertedFromValTxt = (TextView) v
					.findViewById(R.id.divertedFromValue);
			divertedFromValTxt.setText(divertedTrain.getDivertedFrom());
			divertedFromLayout.setVisibility(View.VISIBLE);
		}

		LinearLayout divertedToLayout = (LinearLayout) v
				.findViewById(R.id.divertedToLayout);
		if (divertedTrain.getDivertedTo() == null) {
			divertedToLayout.setVisibility(View.GONE);
		} else {
			TextView divertedToValTxt = (TextView) v
					.findViewById(R.id.divertedToValue);
			divertedToValTxt.setText(divertedTrain.getDivertedTo());
			divertedToLayout.setVisibility(View.VISIBLE);

		}
		return v;
	}

	private final class DivertedTrainFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<DivertedTrain> values = new ArrayList<DivertedTrain>();
			// Name, number and origin-destination are all compared in lower case, so the query
			// "EXP" matches a name containing "Express".
			String filterString = constraint.toString().toLowerCase();
			if (trains != null) {
				// An empty query returns every source train.
				if (StringUtils.isEmpty(filterString)) {
					values.addAll(trains);
				} else {
					for (DivertedTrain train : trains) {
						if (train.getTrainName().toLowerCase()
								.contains(filterString)
								|| train.getTrainNumber().toLowerCase()
										.contains(filterString)
								|| train.getOriginDestination().toLowerCase()
										.contains(filterString)) {
							values.add(train);
						}
					}
				}

				results.values = values;
				results.count = values.size();
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			// Runs on the UI thread: the displayed items are replaced with the matches, then the
			// list redraws.
			clear();
			addAll((ArrayList<DivertedTrain>) results.values);
			notifyDataSetChanged();
		}

	}

	@Override
	public Filter getFilter() {

		return filter;
	}

	/**
	 * Copies the given list into the filter source; the visible rows stay as they are until the
	 * filter runs again.
	 */
	public void updateTrains(List<DivertedTrain> trains) {
		this.trains = new ArrayList<DivertedTrain>(trains);
	}

}
