/*
 * Fills one list row per TrainData item with its number, name, expected platform,
 * origin–destination codes, arrival and departure delays, and scheduled and actual times. getView
 * reuses the recycled row when the list passes one in, and otherwise inflates live_train_list_row.
 * It then looks up each child view by id and sets its text, typeface and visibility. A recycled
 * row keeps the visibility and colors set for an earlier item, so every branch sets both the shown
 * state and the hidden state. The list given to the superclass is also kept in trains and read by
 * position.
 */
package com.jalrono.train.ixitrain.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.TrainData;

import java.util.ArrayList;

public final class LiveTrainListAdapter extends ArrayAdapter<TrainData>{
	
	private Activity activity;
    private ArrayList<TrainData> trains;
    /**
     * primaryTypeface goes on the number, codes, delays, times and most labels; secondaryTypeface
     * goes on the train name, platform number and the arrival and departure labels.
     */
    private Typeface primaryTypeface, secondaryTypeface;
    
    public LiveTrainListAdapter(Activity activity, int textViewResourceId, 
    		ArrayList<TrainData> trains, Typeface primaryTypeface, Typeface secondaryTypeface) {
    	
	    super(activity, textViewResourceId, trains);
        
	    this.activity = activity;
        this.trains = trains;
        this.primaryTypeface = primaryTypeface;
        this.secondaryTypeface = secondaryTypeface;
        
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
        // convertView is non-null when the list hands back a row that scrolled out of view, so
        // reusing it avoids inflating a new view for every position.
        View row = convertView;
        
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null parent means the row root's layout params are not resolved
            // against the list.
            row = inflater.inflate(R.layout.live_train_list_row, null);
        }

        TrainData train = trains.get(position);
         
        TextView trainNumber = (TextView) row.findViewById(R.id.live_train_number);
        trainNumber.setText(train.getTrainNumber());
        trainNumber.setTypeface(primaryTypeface);
        
        TextView trainName = (TextView) row.findViewById(R.id.live_train_name);
        trainName.setText(train.getTrainName());
        trainName.setTypeface(secondaryTypeface);
        
        LinearLayout platformLayout = (LinearLayout) row.findViewById(R.id.ll_expected_pf);
		// The platform block is shown only when the platform number is non-empty and not "NA" in
		// any case. Otherwise it is set to GONE so a recycled row does not keep the previous
		// item's platform.
		if (StringUtils.isNotEmpty(train.getPlatformNumber()) && !"NA".equalsIgnoreCase(train.getPlatformNumber())) {
			
			TextView expectedPlatformTV = (TextView) row.findViewById(R.id.tv_expected_platform);
			expectedPlatformTV.setTypeface(primaryTypeface);
			
			TextView platformNoTV = (TextView) row.findViewById(R.id.tv_platform_no);
			platformNoTV.setText(train.getPlatformNumber());
			platformNoTV.setTypeface(secondaryTypeface);
			
			platformLayout.setVisibility(View.VISIBLE);
			
		} else {
			
			platformLayout.setVisibility(View.GONE);
		}
        
        TextView originDestCodeView = (TextView) row.findViewById(R.id.origin_dest_code_txt);
        originDestCodeView.setText(train.getTrainSrc() + " - " + train.getTrainDstn());
        originDestCodeView.setTypeface(primaryTypeface);
        TextView arrivalLblView = (TextView) row.findViewById(R.id.arrivalTxt);
        arrivalLblView.setTypeface(secondaryTypeface);
        
        TextView arrTxtView = (TextView) row.findViewById(R.id.arr_delay_txt_id);
	    TextView txtArrDelay = (TextView) row.findViewById(R.id.arr_delay_id);
	    TextView arrBracketView = (TextView) row.findViewById(R.id.arr_delay_txt_brk);
			
	    // A delay of "RT", "SRC" or "DSTN" (any case) shows the on_time string in early_color and
	    // hides the text and bracket views. Any other value is shown as-is in delay_color. Calling
	    // equalsIgnoreCase on the literal means a null delay is not a match and takes the else
	    // branch.
	    if ("RT".equalsIgnoreCase(train.getDelayInArr()) || "SRC".equalsIgnoreCase(train.getDelayInArr())
	    		|| "DSTN".equalsIgnoreCase(train.getDelayInArr())) {
	    	
	    	arrTxtView.setVisibility(View.GONE);
	    	txtArrDelay.setText(activity.getResources().getString(R.string.on_time));
	    	txtArrDelay.setTextColor(activity.getResources().getColor(R.color.early_color));
			arrBracketView.setVisibility(View.GONE);
	    	
	    } else {
	    	
	    	arrTxtView.setVisibility(View.VISIBLE);
	    	arrTxtView.setTypeface(primaryTypeface);
	    	
	    	txtArrDelay.setText(train.getDelayInArr());
	    	txtArrDelay.setTextColor(activity.getResources().getColor(R.color.delay_color));
			
	    	arrBracketView.setVisibility(View.VISIBLE);
	        arrBracketView.setTypeface(primaryTypeface);
	    }
	    
	    // Set after the branch because both branches leave this view visible.
	    txtArrDelay.setTypeface(primaryTypeface);
	    
	    TextView depTxtView = (TextView) row.findViewById(R.id.dep_delay_txt_id);
        TextView departureTxt = (TextView) row.findViewById(R.id.dep_delay_id);
        TextView depBracketView = (TextView) row.findViewById(R.id.dep_delay_txt_brk);
        
        // This is the same rule as for arrival, but the test is negated and equalsIgnoreCase is
        // called on the value itself. getDelayInDep must therefore not return null, or this line
        // throws a NullPointerException.
        if (!train.getDelayInDep().equalsIgnoreCase("RT") && !train.getDelayInDep().equalsIgnoreCase("SRC")
        		&& !train.getDelayInDep().equalsIgnoreCase("DSTN")) {
        	
        	depTxtView.setVisibility(View.VISIBLE);
        	depTxtView.setTypeface(primaryTypeface);
        	
        	departureTxt.setText(train.getDelayInDep());
        	departureTxt.setTextColor(activity.getResources().getColor(R.color.delay_color));
			
        	depBracketView.setVisibility(View.VISIBLE);
        	depBracketView.setTypeface(primaryTypeface);
        } else {
        	
        	depTxtView.setVisibility(View.GONE);
        	departureTxt.setText(activity.getResources().getString(R.string.on_time));
        	departureTxt.setTextColor(activity.getResources().getColor(R.color.early_color));
        	depBracketView.setVisibility(View.GONE);
        }
        
        departureTxt.setTypeface(primaryTypeface);
        
        // Times may carry a trailing ", <date>" part; only the part before the comma is shown
        TextView schArrivalTxt = (TextView) row.findViewById(R.id.sch_arr_id);
        // For example, a value of "10:30, 12" shows as "10:30", and a value with no comma is shown
        // whole. The getter must not return null, because contains would throw.
        String sch_arr = train.getSchArr();
        if (sch_arr.contains(",")) {
        	schArrivalTxt.setText(train.getSchArr().substring(0, train.getSchArr().indexOf(",")));
		} else {
			schArrivalTxt.setText(train.getSchArr());
		}
        
        schArrivalTxt.setTypeface(primaryTypeface);
        
        TextView actualArrivalTxt = (TextView) row.findViewById(R.id.act_arr_id);
        // The sch_arr local is reused here and below for the actual arrival, scheduled departure
        // and actual departure values; each one goes through the same comma cut.
        sch_arr = train.getActArr();
        if (sch_arr.contains(",")) {
        	actualArrivalTxt.setText(train.getActArr().substring(0, train.getActArr().indexOf(",")));
		} else {
			actualArrivalTxt.setText(train.getActArr());
		}
        
        actualArrivalTxt.setTypeface(primaryTypeface);
        
        TextView schDepartureTxt = (TextView) row.findViewById(R.id.sch_dep_id);
        sch_arr = train.getSchDep();
        if (sch_arr.contains(",")) {
        	schDepartureTxt.setText(train.getSchDep().substring(0, train.getSchDep().indexOf(",")));
		} else {
			schDepartureTxt.setText(train.getSchDep());
		}
        
        schDepartureTxt.setTypeface(primaryTypeface);
        
        TextView actualDepartureTxt = (TextView) row.findViewById(R.id.act_dep_id);
        sch_arr = train.getActDep();
        if (sch_arr.contains(",")) {
        	actualDepartureTxt.setText(train.getActDep().substring(0, train.getActDep().indexOf(",")));
		} else {
			actualDepartureTxt.setText(train.getActDep());
		}
        
        actualDepartureTxt.setTypeface(primaryTypeface);
        
        // These labels only get a typeface; their text comes from the layout.
        TextView expectedArrivalLblView = (TextView) row.findViewById(R.id.expectDepTxt);
        expectedArrivalLblView.setTypeface(primaryTypeface);
        TextView scheduledDepartureLblView = (TextView) row.findViewById(R.id.schDepTxt);
        scheduledDepartureLblView.setTypeface(primaryTypeface);
        TextView scheduledLblView = (TextView) row.findViewById(R.id.schTxt);
        scheduledLblView.setTypeface(primaryTypeface);
        TextView expectedLblView = (TextView) row.findViewById(R.id.expectTxt);
        expectedLblView.setTypeface(primaryTypeface);
        TextView departureLblView = (TextView) row.findViewById(R.id.departureTxt);
        departureLblView.setTypeface(secondaryTypeface);

        // The filled view goes back to the list, which may later pass it in again as convertView
        // for a different position.
        return row;
	}
}
