/*
 * Lists recently searched trains, each row showing number, name, the boarding and deboarding pair,
 * and a close button. Taps and removals are reported through an optional OnTrainActionListener
 * rather than by casting the activity, and both callbacks are skipped while no listener is set.
 * Row and close button are tagged with their position, and the click handlers read it back. A
 * close tap opens a confirm dialog; on OK the train leaves the shared list, the list redraws, and
 * the listener is told which train was removed.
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
import com.jalrono.train.ixitrain.model.Train;

import java.util.ArrayList;

public final class RecentTrainSearchesAdapter extends ArrayAdapter<Train>{
	
	private Activity activity;
    private ArrayList<Train> trains;
    private Typeface primaryTypeface, secondaryTypeface;
    /**
     * This is set through setListener and may stay null.
     */
    private OnTrainActionListener listener;
    
    public RecentTrainSearchesAdapter(Activity activity, int textViewResourceId, 
    		ArrayList<Train> trains, Typeface primaryTypeface, Typeface secondaryTypeface) {
	    super(activity, textViewResourceId, trains);
	    
	    this.activity = activity;
        this.trains = trains;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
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
        // Each side is joined as value "/" station, and the two strings fill the from_to_cities
        // format.
        fromToCitiesTxtView.setText(String.format(activity.getString(R.string.from_to_cities), train.getBoard() + "/" + train.getBoardStation(), 
        		train.getDeBoard() + "/" + train.getDeBoardStation()));
        
        // The tags are rewritten on every getView call, so a reused row always reports its current
        // position.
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
				if (listener != null) {
					listener.onTrainSelected(train);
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
					// The train is read before removal so it can still be handed to onTrainRemoved
					// afterwards.
					Train train = trains.get(position);
					
					trains.remove(position);
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
					
					if (listener != null) {
						listener.onTrainRemoved(train);
					}
				
				} catch (final Exception e) {
					// Any exception from the removal, the redraw request or the listener is logged
					// to Crashlytics instead of propagating out of the dialog callback.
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
	
	public void setListener(OnTrainActionListener listener) {
		this.listener = listener;
	}

	/**
	 * onTrainSelected fires on a row tap. onTrainRemoved fires after the train has been taken out
	 * of the list and the redraw has been requested.
	 */
	public interface OnTrainActionListener {
		public void onTrainSelected(Train train);
		public void onTrainRemoved(Train train);
	}
}
