/*
 * Shows the user's saved favourite trains in a sortable list, with an empty-state layout and
 * add-route buttons when there are none. onCreate wires the views and the adapter and initialises
 * TrainStore, so TrainStore is ready before onResume reads the favourites. onResume reloads the
 * trains, reorders them with the sort index saved by onPause, and refills the adapter. The trains
 * field always holds the list in the same order as the adapter, so a row position indexes it
 * directly. Tapping a row opens TrainOptionsActivity, and deleting a row asks for confirmation
 * before it is removed from the list and the store.
 */
package com.jalrono.train.ixitrain;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.database.TrainStore;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.ui.FavoriteTrainAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FavoriteTrainListActivity extends BaseAppCompatActivity implements FavoriteTrainAdapter.FavoriteListener{

	private ListView trainList; 
	/**
	 * Replaced by the list from TrainStore in onResume, and by a sorted copy in applySort, so the
	 * adapter's rows and this list stay in the same order.
	 */
	private ArrayList<Train> trains = new ArrayList();
	private FavoriteTrainAdapter adapter;
	private ImageView sortIcon;
	private TextView favoritesText;
	private LinearLayout emptyLayout;
	private Button addRouteButton;
	private Button bottomAddRouteButton;
	private final Context context = this;
	/**
	 * Position in R.array.sort_favorite_arrays: 0 departure, 1 arrival, 2 name, 3 number, 4
	 * rating. It is saved in onPause and used as an index into that array, so it must stay inside
	 * its bounds.
	 */
	private int sortIndex=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		// favoritesText and sortIcon are looked up in this custom action bar view, not in the
		// content layout.
		View view = LayoutInflater.from(this).inflate(R.layout.custom_favorites_menu,null);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setCustomView(view, new androidx.appcompat.app.ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		favoritesText = (TextView) view.findViewById(R.id.favorites_txt);
		trainList = (ListView)findViewById(R.id.list);
		trainList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				// Position matches trains because applySort and onResume fill the adapter from the
				// same ordered list.
				Train train=(Train)trains.get(position);
				ArrayList<Train> trainList=new ArrayList<Train>();
				trainList.add(train);
				openTrainOptions(trainList);
			}
		});
		emptyLayout=(LinearLayout)findViewById(R.id.ll_no_favorites);
		addRouteButton=(Button)findViewById(R.id.btn_add_route);
		bottomAddRouteButton=(Button)findViewById(R.id.btn_add_route_bottom);
		bottomAddRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddRouteClicked(v);
            }
        });
		addRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAddRouteClicked(v);
            }
        });

		favoritesText.setTypeface(AppUtils.getDefaultTypeface(this)); 
		adapter = new FavoriteTrainAdapter(this,R.layout.favorite_list_row, trains);
		adapter.setListener(this);
		trainList.setAdapter(adapter);

		// Must run before onResume calls TrainStore.getFavoriteTrains; onCreate always precedes
		// onResume.
		TrainStore.init(getApplicationContext());
		sortIcon=(ImageView) view.findViewById(R.id.iv_sort);

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

	private void onAddRouteClicked(View v) {
        JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "click_train_by_number");
        startActivity(new Intent(v.getContext(),TrainNameOrNumberActivity.class));
    }

	/**
	 * Sends the first train as "train" and the whole list as "trainList", so the list must not be
	 * empty.
	 */
	public void openTrainOptions(ArrayList<Train> train){
		Intent intent= new Intent(this, TrainOptionsActivity.class);
		intent.putExtra("train", train.get(0));
		intent.putExtra("trainList", train);				
		startActivity(intent);			
	}

	/**
	 * Updates only the in-memory list; the caller refreshes the adapter and visibility.
	 */
	public void removeTrain(Train train){
		trains.remove(train);
		TrainStore.saveDivertedTrain(train);		
	}

	@Override
	protected void onResume() {
		// The stored index comes back as a string, for example "2", which parses to 2 and gives a
		// name sort. An empty value falls back to a departure sort. Any exception thrown while
		// parsing or sorting is caught and discarded, and this.sortIndex is then left unchanged.
		trains=TrainStore.getFavoriteTrains();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        preferences.getString("sort_key", "");
        String sortIndex= preferences.getString("sort_index", "");
        try{
	        if(StringUtils.isNotEmpty(sortIndex)){
			applySort(Integer.parseInt(sortIndex));
	          this.sortIndex=Integer.parseInt(sortIndex);
		}else
        	applySort(0);
        }catch(Exception e){}
 
        // The adapter is cleared even when the list is empty, so rows from a previous visit never
        // stay visible beside the empty layout.
        adapter.clear();
		if(trains!= null&& !trains.isEmpty()){
			adapter.notifyDataSetChanged();
			adapter.clear();
			for(int i=0;i<trains.size();i++){
				adapter.add(trains.get(i));
			}
			emptyLayout.setVisibility(View.GONE);
			trainList.setVisibility(View.VISIBLE);
			bottomAddRouteButton.setVisibility(View.VISIBLE);
			sortIcon.setVisibility(View.VISIBLE);
		}
		else{			
			trainList.setVisibility(View.GONE);
			emptyLayout.setVisibility(View.VISIBLE);
			bottomAddRouteButton.setVisibility(View.GONE);
			sortIcon.setVisibility(View.INVISIBLE);
		}
		((Activity) context).runOnUiThread(new Runnable() {
            public void run() {
            	// Runs on the UI thread through the activity held in the context field, which is
            	// this same activity.
            	adapter.notifyDataSetChanged();
            }
		});
		super.onResume();
	}
	
	
	/**
	 * Sorts a copy of trains and then makes that copy the new trains list. An index outside 0 to 4
	 * sends no tracking event and leaves trains as it was, but the adapter is still refilled from
	 * the unsorted copy.
	 */
	private void applySort(int sortIndexTemp){
		if(trains !=null)
		{
			ArrayList<Train> trainsTemp= new ArrayList<Train>(trains);
			if(sortIndexTemp==1)
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "sort_arrival");
				trainsTemp=sortByArrival(trainsTemp);
				this.trains=trainsTemp;
			}
			else if(sortIndexTemp==0)
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "sort_departure");
				trainsTemp=sortByDeparture(trainsTemp);
				this.trains=trainsTemp;
			}
			else if(sortIndexTemp==2)
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "sort_name");
				trainsTemp=sortByName(trainsTemp);
				this.trains=trainsTemp;
			}
			else if(sortIndexTemp==3)
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "sort_number");
				trainsTemp=sortByNumber(trainsTemp);
				this.trains=trainsTemp;
			}
			else if(sortIndexTemp==4)
			{
				JalronoTracker.getInstance().trackEvent(getApplicationContext(), getClass().getSimpleName(), "sort_rating");
				trainsTemp=sortByRating(trainsTemp);
				this.trains=trainsTemp;
			}
		    // When the sorted list is empty, the adapter is not refilled and only the notify below
		    // runs.
		    if(trainsTemp!=null && !trainsTemp.isEmpty()){
				adapter.notifyDataSetChanged();
				adapter.clear();
				for(int i=0;i<trainsTemp.size();i++){
					adapter.add(trainsTemp.get(i));
			}	   
			}		
			adapter.notifyDataSetChanged();
		}
	}
	
	private ArrayList<Train> sortByArrival(ArrayList<Train> trainsToSort) {
		Collections.sort(trainsToSort,new Comparator() {				
			public int compare(Object lhs, Object rhs) {
				return compareTrains((Train)lhs,(Train)rhs);
			}

			public int compareTrains(Train t1, Train t2) {
                // Both times are placed on today's date, so there is no wrap past midnight:
                // "23:50" sorts after "00:10".
                if (parseTime(t1.getArrival()).before(parseTime(t2.getArrival()))) {
					return -1;
                } else if (parseTime(t1.getArrival()).after(parseTime(t2.getArrival()))) {
					return 1;
				}
				return 0;
			}
		});
		return trainsToSort;
	}
	
	private ArrayList<Train> sortByDeparture(ArrayList<Train> trainsToSort) {
		Collections.sort(trainsToSort,new Comparator() {				
			public int compare(Object lhs, Object rhs) {
				return compareTrains((Train)lhs,(Train)rhs);
			}

			public int compareTrains(Train t1, Train t2) {
                if (parseTime(t1.getDeparture()).before(parseTime(t2.getDeparture()))) {
					return -1;
                } else if (parseTime(t1.getDeparture()).after(parseTime(t2.getDeparture()))) {
					return 1;
				}
				return 0;
			}
		});
		return trainsToSort;
	}
	
	private ArrayList<Train> sortByName(ArrayList<Train> trainsToSort) {
		Collections.sort(trainsToSort,new Comparator() {				
			public int compare(Object lhs, Object rhs) {
				return compareTrains((Train)lhs,(Train)rhs);
			}

			public int compareTrains(Train t1, Train t2) {				
				// A plain String compareTo, so the order is case-sensitive and uppercase letters
				// come before lowercase ones.
				return t1.getTrainName().compareTo(t2.getTrainName());
			}
		});
		return trainsToSort;
	}
	
	private ArrayList<Train> sortByNumber(ArrayList<Train> trainsToSort) {
		Collections.sort(trainsToSort,new Comparator() {			
			public int compare(Object lhs, Object rhs) {
				return compareTrains((Train)lhs,(Train)rhs);
			}

			public int compareTrains(Train t1, Train t2) {				
				// Train numbers are compared as strings by compareTo, character by character. For
				// numeric text this means "9" sorts after "12".
				return t1.getTrainNumber().compareTo(t2.getTrainNumber());								
			}
		});
		return trainsToSort;
	}
	
	private ArrayList<Train> sortByRating(ArrayList<Train> trainsToSort) {
		Collections.sort(trainsToSort,new Comparator() {			
			public int compare(Object lhs, Object rhs) {
				return compareTrains((Train)lhs,(Train)rhs);
			}

			public int compareTrains(Train t1, Train t2) {				
				// The arguments are swapped, so the highest rating comes first: ratings 3.5 and
				// 4.2 sort as 4.2, then 3.5.
				return Double.valueOf(t2.getAverageRating()).compareTo(t1.getAverageRating());								
			}
		});
		return trainsToSort;
	}
		
	
	// Turns an "HH:mm" string into a Date on today's date at that time.
	private Date parseTime(String time){
		// The input needs a colon with numeric text on both sides, or the index or
		// Integer.parseInt throws. For "07:05", a single leading zero is dropped from each part,
		// leaving "7" and "5", and the result is 07:05:00.000 today. For "00:30", the hours part
		// becomes "0", which parses to 0.
		String[] hoursMinutes = time.split(":");					 
		Date d = AppUtils.getStartOfToday();
	    Calendar transDate = Calendar.getInstance();
	    transDate.setTime(d);
	    String hours=hoursMinutes[0].startsWith("0")?hoursMinutes[0].substring(1):hoursMinutes[0];
	    String minutes=hoursMinutes[1].startsWith("0")?hoursMinutes[1].substring(1):hoursMinutes[1];
	    transDate.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours.trim()));
	    transDate.set(Calendar.MINUTE, Integer.parseInt(minutes.trim()));
	    transDate.set(Calendar.SECOND, 0);
	    transDate.set(Calendar.MILLISECOND, 0);
	    d = transDate.getTime();   	    
	    return d;
	}
	
	public void changeSort(View v){

		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
        builder.setTitle(getString(R.string.sort_by));

        String[] arrayList = getResources().getStringArray(R.array.sort_favorite_arrays);        
        
		// The dialog opens with the current sortIndex checked. A choice stores its index, re-sorts
		// the list, closes the dialog and scrolls back to the first row.
		builder.setSingleChoiceItems(new ArrayAdapter(FavoriteTrainListActivity.this, R.layout.row_checked_text_view, arrayList), sortIndex, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {            	
            	sortIndex=item;
            	applySort(item);
                dialog.cancel();
                trainList.setSelection(0); 
            }
        });
        builder.create().show();  				
	}
	
	@Override
	public void onDelete(final Train train) {
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.are_you_sure);
       
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// When the removal leaves the list empty, the empty-state views are shown.
				// Otherwise the adapter is rebuilt from the updated trains list.
				removeTrain(train);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(trains.size()==0){
							trainList.setVisibility(View.GONE);
							sortIcon.setVisibility(View.INVISIBLE);
							emptyLayout.setVisibility(View.VISIBLE);
							bottomAddRouteButton.setVisibility(View.GONE);
						}
						else{
							adapter.clear();
							adapter.addAll(trains);
						}
					}
				});
				
			}

			
		});
		
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
		
		builder.create().show();
		
	}

	
	@Override
	public void onPause() {			
		super.onPause();
		// Saves the label at sortIndex and the index as a string. onResume reads back only
		// "sort_index".
		saveSortPreference();
	}
	
	private void saveSortPreference() {
		SharedPreferences.Editor editor=getPreferences(MODE_PRIVATE).edit();
		editor.putString("sort_key", getResources().getStringArray(R.array.sort_favorite_arrays)[sortIndex]);
		editor.putString("sort_index", "" + sortIndex);
		// commit writes synchronously, so the value is stored before the activity goes on pausing.
		editor.commit();
	}
}
