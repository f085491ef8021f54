/*
 * Shows cancelled trains in a list using the cancelled_train_row layout and narrows them by a text
 * query. The ArrayAdapter base owns the displayed list, while the private trains list is a
 * separate copy that serves as the unfiltered source. The filter reads trains on a worker thread
 * and then rewrites the displayed list on the UI thread. updateTrains only swaps that source, so
 * the rows change on the next filter pass.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import androidx.appcompat.widget.AppCompatTextView;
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
import com.jalrono.train.ixitrain.model.CancelledTrain;

import java.util.ArrayList;
import java.util.List;

public final class CancelledTrainAdapter extends ArrayAdapter<CancelledTrain>
		implements Filterable {

	private Activity activity;

	/**
	 * Unfiltered source copy; volatile so that a list swapped in by updateTrains is seen by the
	 * filter's worker thread.
	 */
	private volatile List<CancelledTrain> trains;

	private CancelledTrainFilter filter;

	public CancelledTrainAdapter(Activity activity, int resource,
			List<CancelledTrain> trains) {
		// The base adapter keeps this same list object for display, so filter passes clear and
		// refill the caller's list; the copy built below keeps the originals.
		super(activity, resource, trains);
		filter = new CancelledTrainFilter();
		this.activity = activity;
		this.trains = new ArrayList<CancelledTrain>();
		addTrains(trains);
	}

	/**
	 * Replaces the filter source with a copy but does not notify the list, so the visible rows
	 * change only after the next filter run.
	 */
	public void updateTrains(List<CancelledTrain> trains) {
		this.trains = new ArrayList<CancelledTrain>(trains);
	}

	private void addTrains(List<CancelledTrain> trains) {
		for (CancelledTrain train : trains) {
			this.trains.add(train);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			LayoutInflater vi = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.cancelled_train_row, null);

		}

		// getItem reads the displayed, possibly filtered list, not the trains source.
		CancelledTrain cancelledTrain = getItem(position);

		TextView trainNo = (TextView) v
				.findViewById(R.id.cancelled_train_number);
		// The train number is wrapped in parentheses, e.g. 12345 shows as (12345).
		trainNo.setText("(" + cancelledTrain.getTrainNumber() + ")");
		TextView trainNameTxt = (TextView) v
				.findViewById(R.id.cancelled_train_name);
		trainNameTxt.setText(cancelledTrain.getTrainName());

		TextView trainOriginDestCodeTxt = (TextView) v
				.findViewById(R.id.origin_dest_code_txt);
		trainOriginDestCodeTxt.setText(cancelledTrain.getOriginDestination());

		AppCompatTextView typeTxt = (AppCompatTextView) v
				.findViewById(R.id.type_id);
		typeTxt.setText(cancelledTrain.getType());

		TextView dateTxt = (TextView) v.findViewById(R.id.startTimeTxt);
		TextView date = (TextView) v.findViewById(R.id.startTimevalue);
		date.setText(cancelledTrain.getStartTime());

		LinearLayout cancelFromLayout = (LinearLayout) v
				.findViewById(R.id.cancelFromLayout);
		// Each optional section is hidden when its value is null and explicitly made visible
		// otherwise, because a recycled row may still be GONE from an earlier train.
		if (cancelledTrain.getCancelFrom() == null) {
			cancelFromLayout.setVisibility(View.GONE);
		} else {
			TextView divertedFromTxt = (TextView) v
					.findViewById(R.id.cancelFrom);
			TextView divertedFromValTxt = (TextView) v
					.findViewById(R.id.cancelFromValue);
			divertedFromValTxt.setText(cancelledTrain.getCancelFrom());
			cancelFromLayout.setVisibility(View.VISIBLE);
		}

		LinearLayout cancelToLayout = (LinearLayout) v
				.findViewById(R.id.cancelToLayout);
		if (cancelledTrain.getCancelTo() == null) {
			cancelToLayout.setVisibility(View.GONE);
		} else {
			TextView divertedToTxt = (TextView) v.findViewById(R.id.cancelTo);
			TextView divertedToValTxt = (TextView) v
					.findViewById(R.id.cancelToValue);
			divertedToValTxt.setText(cancelledTrain.getCancelTo());
			cancelToLayout.setVisibility(View.VISIBLE);
		}

		return v;
	}

	private final class CancelledTrainFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			List<CancelledTrain> values = new ArrayList<CancelledTrain>();
			// Name and origin-destination are matched case-insensitively by lowering both sides,
			// so the query "EXP" matches a name containing "Express"; the train number is compared
			// as is.
			String filterString = constraint.toString().toLowerCase();
			if (trains != null) {
				// An empty query keeps every source train.
				if (StringUtils.isEmpty(filterString)) {
					values.addAll(trains);
				} else {
					for (CancelledTrain train : trains) {
						if (train.getTrainName().toLowerCase()
								.contains(filterString)
								|| train.getTrainNumber().contains(filterString)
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
			addAll((ArrayList<CancelledTrain>) results.values);
			notifyDataSetChanged();
		}

	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
