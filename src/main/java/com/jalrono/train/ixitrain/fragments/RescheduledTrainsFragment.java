/*
 * Shows rescheduled trains for one of five dates picked from a row of tabs, and opens a train's
 * options screen when a row is tapped. onCreateView binds the views, fills the tabs with dates
 * from three days before today to one day after, and starts loading today's list through loader id
 * 1. A tab click goes through highlightTab, which records the date in selectedDate; loadTrains
 * then restarts the loader with that date. loaderCallbacks fills the adapter and switches between
 * the list and the empty message. A row tap runs a TrainTask for that train number, held in
 * loadTask so onDestroy can cancel it.
 */
package com.jalrono.train.ixitrain.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainOptionsActivity;
import com.jalrono.train.ixitrain.model.RescheduledTrain;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.RescheduledTrainsLoader;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ui.RescheduledTrainAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment to load and show list of trains for selected date
 * 
 */
public class RescheduledTrainsFragment extends BaseFragment {

    public static final String TAG              = RescheduledTrainsFragment.class.getSimpleName();

    public static final String CANONICAL_NAME   = RescheduledTrainsFragment.class.getCanonicalName();

    private ListView           listView;

    private TextView           emptyView;

    private ProgressBar        progressBar;

    private RescheduledTrainAdapter adapter;

    /**
     * Backing list passed to the adapter when it is built; onTrainsLoaded later points this field
     * at the loader's list, and a tab click clears whichever list it holds at that moment.
     */
    private List<RescheduledTrain> trains = new ArrayList<>();

    /**
     * Holds only the most recent train lookup, because each row tap cancels the previous task
     * before replacing it.
     */
    private TrainTask          loadTask;

    private TextView           dateTab1, dateTab2, dateTab3, dateTab4, dateTab5;

    /**
     * Tag string, in dd-MMM-yyyy form, of the highlighted tab. setupDateTabs sets it to today and
     * highlightTab overwrites it; the tab click listener compares against it to skip reloading the
     * same date.
     */
    private String             selectedDate;

    /**
     * Use this factory method to create a new instance of this fragment.
     * 
     * @return A new instance of fragment RescheduledTrainsFragment.
     */
    public static RescheduledTrainsFragment newInstance() {
        RescheduledTrainsFragment fragment = new RescheduledTrainsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public RescheduledTrainsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cancelled_train_fragment, null);
        // Order matters here: setupDateTabs writes into the tab views that bindViews finds, and it
        // must run before loadTrains and highlightTab because it is what sets selectedDate to
        // today.
        bindViews(view);
        setupDateTabs();
        // Setup Adapter
        adapter = new RescheduledTrainAdapter(getActivity(), R.layout.cancelled_train_row, trains);
        // The adapter starts on the current trains list, which is empty on first creation.
        listView.setAdapter(adapter);

        // LoadTrains
        loadTrains(selectedDate);
        // Today's date matches the tag on tab 4, so that tab starts highlighted.
        highlightTab(selectedDate);
        return view;
    }

    @Override
    public void onDestroy() {
        // A task is cancelled only while it is still running; one that has finished or never
        // started is left alone. cancel(true) also interrupts the worker thread.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void setupDateTabs() {
        // The tabs hold today minus 3, minus 2, minus 1, today and today plus 1, in that order;
        // for example, if today is 10 Mar, tabs 1 to 5 show the 7th, 8th, 9th, 10th and 11th. Each
        // label puts the weekday and the day of month on separate lines.
        Date jrnyDate = DateUtils.getCurrentDate();
        Date dayBeforeYest = DateUtils.add(jrnyDate, Calendar.DATE, -3);
        Date yest = DateUtils.add(jrnyDate, Calendar.DATE, -2);
        Date tmrw = DateUtils.add(jrnyDate, Calendar.DATE, -1);
        Date dayAfterTmrw = DateUtils.add(jrnyDate, Calendar.DATE, 1);

        // Fill the Dates in tabs
        dateTab1.setText(DateUtils.format(dayBeforeYest, "EEE \n dd"));
        dateTab2.setText(DateUtils.format(yest, "EEE \n dd"));
        dateTab3.setText(DateUtils.format(tmrw, "EEE \n dd"));
        dateTab4.setText(DateUtils.format(jrnyDate, "EEE \n dd"));
        dateTab5.setText(DateUtils.format(dayAfterTmrw, "EEE \n dd"));

        // Setup Listeners on Tabs
        dateTab1.setOnClickListener(dateClickListener);
        dateTab2.setOnClickListener(dateClickListener);
        dateTab3.setOnClickListener(dateClickListener);
        dateTab4.setOnClickListener(dateClickListener);
        dateTab5.setOnClickListener(dateClickListener);

        // Set the tags in tabs so as to retrieve the selected date from tabs
        dateTab1.setTag(DateUtils.format(dayBeforeYest, "dd-MMM-yyyy"));
        // Each tag is the full date in dd-MMM-yyyy, the same format selectedDate holds and the
        // loader receives, so highlightTab and the click listener match dates with plain string
        // comparison.
        dateTab2.setTag(DateUtils.format(yest, "dd-MMM-yyyy"));
        dateTab3.setTag(DateUtils.format(tmrw, "dd-MMM-yyyy"));
        dateTab4.setTag(DateUtils.format(jrnyDate, "dd-MMM-yyyy"));
        dateTab5.setTag(DateUtils.format(dayAfterTmrw, "dd-MMM-yyyy"));

        // Select today by default
        selectedDate = DateUtils.format(jrnyDate, "dd-MMM-yyyy");
    }

    /**
     * Click listeners for tabs
     */
    private View.OnClickListener dateClickListener = new View.OnClickListener() {
                                                     @Override
                                                     public void onClick(View v) {

                                                         // Every tab gets a tag in setupDateTabs, so getTag()
                                                         // is not null for these views.
                                                         String date = v.getTag().toString();
                                                         // Load the
                                                         // Trains only
                                                         // if different
                                                         // date selected
                                                         if (!selectedDate.equalsIgnoreCase(date)) {
                                                             // highlightTab stores date into selectedDate before
                                                             // loadTrains reads that field, so the load uses the
                                                             // clicked date; for example, tapping tab 2 loads
                                                             // today minus two days.
                                                             highlightTab(date);
                                                             trains.clear();
                                                             // The old rows are emptied from both the list and
                                                             // the adapter, so the previous date's trains are
                                                             // gone before the new results arrive.
                                                             adapter.replaceTrains(trains);
                                                             // Clear First
                                                             adapter.clear();
                                                             adapter.notifyDataSetChanged();
                                                             // Load Trains
                                                             loadTrains(selectedDate);
                                                         }
                                                     }
                                                 };

    /**
     * Makes date the selected date and gives the tab whose tag equals it white text on blue, while
     * the other four get light black text and no background. Tabs 1 to 4 are checked in order, so
     * any date that matches none of them, not only tab 5's, highlights tab 5.
     */
    private void highlightTab(String date) {
        selectedDate = date;
        // Set colors
        if (dateTab1.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));

            dateTab1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab2.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab3.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab4.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab5.setBackground(null);
        } else {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),
                R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }

    private void bindViews(View view) {
        // Find views
        listView = (ListView) view.findViewById(R.id.cancelled_trains_list);
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        dateTab1 = (TextView) view.findViewById(R.id.tv_date_1);
        dateTab2 = (TextView) view.findViewById(R.id.tv_date_2);
        dateTab3 = (TextView) view.findViewById(R.id.tv_date_3);
        dateTab4 = (TextView) view.findViewById(R.id.tv_date_4);
        dateTab5 = (TextView) view.findViewById(R.id.tv_date_5);

        // Setup click listener for list
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {
                FlurryAgent.logEvent("Click on bus list item");
                // The item is read from the adapter rather than from trains, so position refers to
                // the rows the adapter currently shows.
                final RescheduledTrain rescheduledTrain = (RescheduledTrain)RescheduledTrainsFragment.this.adapter.getItem(position);
                if (rescheduledTrain != null) {
                    // Load train schedule if clicked on any train
                    progressBar.setVisibility(View.VISIBLE);
                    // Each click replaces loadTask, so the earlier lookup is cancelled here and only
                    // the latest one is left for onDestroy. The progress bar shown above is hidden
                    // when that lookup finishes.
                    if (loadTask != null) {
                        loadTask.cancel(true);
                    }
                    loadTask = new TrainTask(getActivity(), rescheduledTrain.getTrainNumber()) {
                        @Override
                        protected void onPostExecute(Object result) {
                            // The task's result is cast to Train; a null result takes the
                            // not-found branch below.
                            onTrainLoaded((Train) result);
                        }
                        
                        protected void onTrainLoaded(Train train) {
                            progressBar.setVisibility(View.GONE);
                            // A null train means the lookup found nothing. The train number is
                            // then logged to Crashlytics with the not-found message and a short
                            // toast is shown; otherwise the options screen opens.
                            if (train != null) {
                                openTrainOptions(train);
                            }
                            else {
                                com.crashlytics.android.Crashlytics.log(getResources().getString(R.string.train_info_not_found) + " " + rescheduledTrain.getTrainNumber());
                                Toast.makeText(getActivity(), R.string.train_info_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    loadTask.execute();
                }
            }
        });
    }

    /**
     * Filtering of the trains based on {@link String} filterStr
     * 
     * @param filterStr text to filter the trains by
     */
    public void filterTrains(String filterStr) {
        // The adapter exists only after onCreateView, so calls made before then are ignored.
        // Filtering is handed to the adapter's Filter, which applies the result asynchronously.
        if (adapter != null) {
            adapter.getFilter().filter(filterStr);
        }
    }

    /**
     * Callbacks for loader id 1. They drive the progress bar, the empty message and the adapter
     * contents for whichever date was last requested.
     */
    private LoaderManager.LoaderCallbacks<List<RescheduledTrain>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<RescheduledTrain>>() {

        @Override
        public Loader<List<RescheduledTrain>> onCreateLoader(int id, Bundle bundle) {
            // Show progress
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // DAY_TYPE holds the dd-MMM-yyyy date string that loadTrains puts in. loadTrains
            // always passes a bundle, so bundle is not null here.
            return new RescheduledTrainsLoader(getActivity(), bundle.getString("DAY_TYPE"));
        }

        @Override
        public void onLoadFinished(Loader<List<RescheduledTrain>> loader, List<RescheduledTrain> trains) {
            onTrainsLoaded(loader, trains);
        }
        
        @Override
        public void onLoaderReset(Loader<List<RescheduledTrain>> arg0) {
        }
        
        public void onTrainsLoaded(Loader<List<RescheduledTrain>> loader, List<RescheduledTrain> trains) {
            progressBar.setVisibility(View.GONE);
            // The adapter is cleared before either branch runs, so rows from an earlier date never
            // remain, even when the new result is empty.
            adapter.clear();
            // A null or empty result shows the no-rescheduled-trains message and hides the list.
            // Otherwise the loaded list becomes the fragment's trains, is added to the adapter row
            // by row, and is passed to replaceTrains before the list is shown.
            if (trains != null && trains.size() != 0) {
                RescheduledTrainsFragment.this.trains = trains;
                if (RescheduledTrainsFragment.this.trains != null && !RescheduledTrainsFragment.this.trains.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    adapter.clear();
                    for (int i = 0; i < RescheduledTrainsFragment.this.trains.size(); i++) {
                        adapter.add(RescheduledTrainsFragment.this.trains.get(i));
                    }
                    adapter.replaceTrains(RescheduledTrainsFragment.this.trains);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
            else {
                emptyView.setText(getResources().getString(R.string.no_rescheduled_trains_found));
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Every date uses the same loader id 1. Both paths call forceLoad, so a fetch starts at once
     * even when the loader has already delivered a result for an earlier date.
     */
    private void loadTrains(String date) {
        // Create param bundle
        Bundle args = new Bundle();
        // The key must match the one onCreateLoader reads.
        args.putString("DAY_TYPE", date);

        // Load trains
        Loader currentLoader = getLoaderManager().getLoader(1);
        if (currentLoader != null) {
            // Existing Loader may hold another date's args so restart it
            getLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
        }
        else {
            // Create new loader if not already exists
            getLoaderManager().initLoader(1, args, loaderCallbacks).forceLoad();
        }
    }
    
    public void openTrainOptions(Train train) {
        // The Train goes into the Intent under the key "train", so Train must be Parcelable or
        // Serializable for this putExtra call to compile.
        Intent intent = new Intent(getActivity(), TrainOptionsActivity.class);
        intent.putExtra("train", train);
        startActivity(intent);
    }
}
