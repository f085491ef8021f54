/*
 * Shows rescheduled trains and supports text filtering. The constructor gives the list to the
 * superclass for display and copies its items into trainList, which the filter treats as the full
 * set. Each filter pass searches trainList and replaces the displayed items with the matches.
 * getView reads through getItem, so rows reflect the current filtered items.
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
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.RescheduledTrain;

import java.util.ArrayList;
import java.util.List;

public final class RescheduledTrainAdapter extends ArrayAdapter<RescheduledTrain> implements Filterable {
	
	private Activity activity;
    /**
     * It is volatile because performFiltering reads it on the Filter's worker thread while
     * replaceTrains may assign it from another thread.
     */
    private volatile List<RescheduledTrain> trainList;
    private TrainFilter filter = new TrainFilter();
    
    public RescheduledTrainAdapter(Activity activity, int textViewResourceId, List<RescheduledTrain> objects) {
	    super(activity, textViewResourceId, objects);
        
	    this.activity = activity;
	    this.trainList = new ArrayList<RescheduledTrain>();
	    addTrains(objects);
    }
	
	public void replaceTrains(List<RescheduledTrain> trains) {
		// A copy becomes the full set searched by later filter passes; the displayed items change
		// only when the next filter result is published.
		List<RescheduledTrain> newList = new ArrayList<RescheduledTrain>(trains);
		this.trainList = newList;
	}
	
	private void addTrains(List<RescheduledTrain> trains) {
		for (RescheduledTrain train : trains) {
			trainList.add(train);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.rescheduled_train_row, null);
        }

        RescheduledTrain train = getItem(position);
         
        TextView trainNumber = (TextView) convertView.findViewById(R.id.reschedule_train_number);
        // The number is shown in parentheses after a space, so "12345" becomes " (12345)".
        trainNumber.setText(" (" + train.getTrainNumber() + ")");
        
        TextView trainName = (TextView) convertView.findViewById(R.id.reschedule_train_name);
        trainName.setText(train.getTrainName());
        
        TextView originDestCodeView = (TextView) convertView.findViewById(R.id.origin_dest_code_txt);
        originDestCodeView.setText(train.getOriginDestination());
        
        TextView typeIdView = (TextView) convertView.findViewById(R.id.type_id);
        typeIdView.setText(train.getType());
        
        TextView startDayView = (TextView) convertView.findViewById(R.id.startDatevalue);
        startDayView.setText(train.getStartDate()
        		);
        
        TextView reschDateView = (TextView) convertView.findViewById(R.id.reschDatevalue);
        reschDateView.setText(train.getRescheduledDate());
        
        TextView rescheduledByposView = (TextView) convertView.findViewById(R.id.delayValue);
        rescheduledByposView.setText(train.getDelay());

        return convertView;
	}
	
	@Override
	public Filter getFilter() {
		return filter;
	}
	
	private final class TrainFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			
			FilterResults filterResults = new FilterResults();
			List<RescheduledTrain> tempList = new ArrayList<RescheduledTrain>();
			
			// The lower-cased query is matched against the lower-cased name and origin–destination
			// text, and against the train number as-is. An empty query keeps every train. If
			// trainList is null, values stays unset.
			String filter = constraint.toString().toLowerCase();
			
			if (trainList != null) {
				
				if (StringUtils.isEmpty(filter)) {
					tempList.addAll(trainList);
				} else {
					for (RescheduledTrain train : trainList) {
						if (train.getTrainName().toLowerCase().contains(filter) || 
								train.getTrainNumber().contains(filter) || 
										train.getOriginDestination().toLowerCase().contains(filter)) {
							tempList.add(train);
						}
					}
				}
				
				filterResults.values = tempList;
				filterResults.count  = tempList.size();
			}
			
			return filterResults;
		}

		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			clear();
			// Runs on the UI thread: the displayed items are replaced with the matches and the
			// list redraws.
			addAll((ArrayList<RescheduledTrain>) results.values);
			notifyDataSetChanged();
			
		}
	}
}
