/*
 * Lists recent searches between two stations, each row showing origin, destination, an optional
 * search date and a close button. Each row and its close button are tagged with their position. A
 * row tap reads the tag back and asks TrainBetweenActivity to run that search again; a close tap
 * opens a confirm dialog. On OK the entry is removed from the list shared with the superclass, the
 * activity's recent-search label is updated or hidden, and the activity is told to drop the stored
 * search. Both click paths cast the activity to TrainBetweenActivity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainBetweenActivity;
import com.jalrono.train.ixitrain.model.TrainBetween;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;

public final class RecentBetweenSearchesAdapter extends ArrayAdapter<TrainBetween>{
	
	private Activity activity;
    private ArrayList<TrainBetween> searches;
    /**
     * Each getView call overwrites this with the row it is filling. The click listeners use the
     * view handed to them, not this field.
     */
    private View rowView;
    private Typeface labelTypeface, valueTypeface;
    
    public RecentBetweenSearchesAdapter(final Activity activity, int textViewResourceId, 
    		ArrayList<TrainBetween> searches, Typeface labelTypeface, Typeface valueTypeface) {
	    super(activity, textViewResourceId, searches);
        
	    this.activity = activity;
        this.searches = searches;
        this.labelTypeface = labelTypeface;
        this.valueTypeface = valueTypeface;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        
        rowView = convertView;
        
        if (rowView == null)
        {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.recent_between_searches, null);
        }

        TrainBetween between = searches.get(position);
        TextView fromLbl = (TextView) rowView.findViewById(R.id.from_station_txt);
        fromLbl.setTypeface(labelTypeface);
        TextView org = (TextView) rowView.findViewById(R.id.recent_org);
        org.setText(between.getOrgName());
        org.setTypeface(valueTypeface);
        
        TextView toLbl = (TextView) rowView.findViewById(R.id.to_station_txt);
        toLbl.setTypeface(labelTypeface);
        TextView dest = (TextView) rowView.findViewById(R.id.recent_dest);
        dest.setText(between.getDstName());
        dest.setTypeface(valueTypeface);
        
        LinearLayout dateLayout = (LinearLayout) rowView.findViewById(R.id.search_date_con);
        // The date block is hidden when there is no search date, so a recycled row does not show
        // an earlier item's date. The pattern gives the abbreviated weekday, two-digit day, short
        // month name and two-digit year.
        if (between.getSearchDate() != null) {
        	TextView dateLbl = (TextView) rowView.findViewById(R.id.search_date_txt);
            dateLbl.setTypeface(labelTypeface);
            
            dateLayout.setVisibility(View.VISIBLE);
            TextView searchDate = (TextView) rowView.findViewById(R.id.search_date_val);
            searchDate.setText(AppUtils.formatDate(between.getSearchDate(), "E, dd MMM yy"));
            searchDate.setTypeface(valueTypeface);
        } else {
        	dateLayout.setVisibility(View.GONE);
        }
        
        // The position lives in a tag because the listeners outlive this call and the row may be
        // reused. Each getView call rewrites the tag, so a click reads the row's current position.
        rowView.setTag(position);
        ImageButton closeImgView = (ImageButton) rowView.findViewById(R.id.close_recent_org_dest);
        closeImgView.setTag(position);
        
        closeImgView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag holds an Integer; toString followed by parseInt turns it back into the
				// list index.
				removeRecentSearch(Integer.parseInt(v.getTag().toString()));
			}
		});
        
        rowView.setClickable(true);
        rowView.setFocusable(true);
        
        rowView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TrainBetween search = searches.get(Integer.parseInt(v.getTag().toString()));
				((TrainBetweenActivity) activity).searchTrains(search.getOrgName(), search.getDstName(), search.getSearchDate());
			}
		});
        
        return rowView;
	}
	
	private void removeRecentSearch(final int position) {
		
		// The dialog asks are_you_sure with OK and cancel buttons; cancel closes it without
		// changing anything.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage(R.string.are_you_sure);
		
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				try {
					// The entry is read before removal so its origin, destination and date can
					// still be passed to the activity afterwards.
					TrainBetween search = searches.get(position);
					
					searches.remove(position);
					// notifyDataSetChanged makes the list redraw without the removed row; the
					// removal itself has already happened on the line above.
					activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
					
					TextView trainRecentSearchLbl = (TextView)((TrainBetweenActivity)activity).findViewById(R.id.recent_search_lbl);
					TextView delete_all = (TextView)((TrainBetweenActivity)activity).findViewById(R.id.remove_all);
					
					// For example, removing one of four searches formats recent_searches_lbl with
					// 3. Removing the last one hides both the label and the remove_all view
					// instead.
					if(searches.size() > 0){
						trainRecentSearchLbl.setText(String.format(activity.getString(R.string.recent_searches_lbl), searches.size()));
					}else{
						trainRecentSearchLbl.setVisibility(View.INVISIBLE);
						delete_all.setVisibility(View.INVISIBLE);
					} 
					
					((TrainBetweenActivity) activity).removeRecentSearch(search.getOrgName(), search.getDstName(), search.getSearchDate());
				
				} catch (final Exception e) {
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
