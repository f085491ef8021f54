/*
 * Lists trains for TrainNameOrNumberActivity, using the same row layout as the recent-train list.
 * A row tap opens either the ticket date calculator or the train options, depending on selectMode.
 * The close button opens a confirm dialog; on OK the train is removed from the shared list, the
 * activity's recent-search label is updated or hidden, and the activity is told to remove the
 * train. Both click paths cast the activity to TrainNameOrNumberActivity.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainNameOrNumberActivity;
import com.jalrono.train.ixitrain.model.Train;

import java.util.ArrayList;

public final class TrainSearchAdapter extends ArrayAdapter<Train>{
	
	private Activity activity;
    private ArrayList<Train> trains;
    private Typeface primaryTypeface, secondaryTypeface;
    /**
     * Only the six-argument constructor sets this; the five-argument one leaves it false.
     */
    private boolean selectMode = false;
    
    public TrainSearchAdapter(Activity activity, int textViewResourceId, 
    		ArrayList<Train> trains, Typeface primaryTypeface, Typeface secondaryTypeface) {
    	
	    super(activity, textViewResourceId, trains);
	    
        this.activity = activity;
        this.trains = trains;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
    }
    
	public TrainSearchAdapter(Activity activity, int textViewResourceId, 
    		ArrayList<Train> trains, Typeface primaryTypeface, Typeface secondaryTypeface, boolean selectMode) {
    	
	    super(activity, textViewResourceId, trains);
	    
        this.activity = activity;
        this.trains = trains;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        this.selectMode = selectMode;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
        View row = convertView;
        
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.recent_train_searches, null);
        }

        Train train = trains.get(position);
         
        TextView trainNumber = (TextView) row.findViewById(R.id.recent_train_number);
        trainNumber.setText(train.getTrainNumber());
        trainNumber.setTypeface(primaryTypeface);
        
        TextView trainName = (TextView) row.findViewById(R.id.recent_train_name);
        trainName.setText(train.getTrainName());
        trainName.setTypeface(secondaryTypeface);        
        
        TextView fromToCitiesTxtView = (TextView) row.findViewById(R.id.tv_origin_destination);
        fromToCitiesTxtView.setText(String.format(activity.getString(R.string.from_to_cities), train.getBoard() + "/" + train.getBoardStation(), 
        		train.getDeBoard() + "/" + train.getDeBoardStation()));
        
        // Row and close button carry the position so the listeners can find the train when tapped
        // after this call returns.
        row.setTag(position);
        ImageButton closeImgView = (ImageButton) row.findViewById(R.id.close_recent_train);
        closeImgView.setTag(position);
        
        closeImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				removeRecentTrain(Integer.parseInt(v.getTag().toString()));
			}
		});
        
        row.setClickable(true);
        row.setFocusable(true);
        
        row.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Train train = trains.get(Integer.parseInt(v.getTag().toString()));
				// In select mode a tap leads to the ticket date calculator for the train;
				// otherwise it opens the train options.
				if (selectMode) {
					((TrainNameOrNumberActivity)activity).openTicketDateCalculator(train);
				} else {
					((TrainNameOrNumberActivity)activity).openTrainOptions(train);
				}
			}
		});
        
        return row;
	}

	private void removeRecentTrain(final int position) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.are_you_sure);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					// The train is read before removal so it can still be passed to the activity
					// afterwards.
					Train train = trains.get(position);
					
					trains.remove(position);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
					
					TextView trainRecentSearchLbl = (TextView)((TrainNameOrNumberActivity)activity).findViewById(R.id.train_recent_search_lbl);
					TextView delete_all = (TextView)((TrainNameOrNumberActivity)activity).findViewById(R.id.remove_all);
					
					// For example, with two trains left the label is formatted with the string
					// "2". When none are left, both the label and remove_all are hidden.
					if(trains.size() > 0){
						trainRecentSearchLbl.setText(String.format(activity.getString(R.string.recent_searches_lbl), String.valueOf(trains.size())));
					}else{
						trainRecentSearchLbl.setVisibility(View.INVISIBLE);
						delete_all.setVisibility(View.INVISIBLE);
					} 
					
					((TrainNameOrNumberActivity) activity).removeRecentTrain(train);
				
				} catch (final Exception e) {
					// Any exception during removal, the label update or the activity call is
					// logged to Crashlytics instead of propagating out of the dialog callback.
					com.crashlytics.android.Crashlytics.logException(e);
				}
			}
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
	    AlertDialog alert = builder.create();
	    alert.show();
	    alert.show();
	}
}
