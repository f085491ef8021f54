/*
 * Shows trains cancelled on a chosen day: five date tabs pick the day, a loader fetches the list
 * and a tapped row starts a lookup that opens the train's details. selectedDate is shared state:
 * setupDateTabs sets it to today, highlightDateTab changes it on a tab tap, and loadTrains reads
 * it to build the loader's arguments. The loader callbacks switch between the progress bar, the
 * list and the empty message. A tapped row starts one TrainTask, which cancels any previous one,
 * and on success it opens TrainOptionsActivity.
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

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainOptionsActivity;
import com.jalrono.train.ixitrain.model.CancelledTrain;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.CancelledTrainLoader;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ui.CancelledTrainAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CancelledTrainsFragment extends BaseFragment {

    public static final String TAG = CancelledTrainsFragment.class.getSimpleName();

    public static final String CANONICAL_NAME = CancelledTrainsFragment.class.getCanonicalName();

    private TextView emptyView;

    private CancelledTrainAdapter adapter;

    /**
     * Backing list handed to the adapter; onLoadFinished swaps this reference for the loaded list,
     * and a tab change clears it before the next load.
     */
    private List<CancelledTrain> trains = new ArrayList<CancelledTrain>();

    private ProgressBar progressBar;

    private ListView trainsList;

    /**
     * Day being shown, in dd-MMM-yyyy form so it matches the tags set on the date tabs; it is null
     * until setupDateTabs runs.
     */
    private String selectedDate;

    /**
     * Only one train lookup is kept; a new row tap cancels the previous task before replacing it,
     * and onDestroy cancels it if it is still running.
     */
    private TrainTask trainInfoTask;

    /**
     * Sent to the loader as PARAM_TYPE on every load; nothing in this class changes it.
     */
    private String trainType = "EC";

    private TextView dateTab1;
    private TextView dateTab2;
    private TextView dateTab3;
    private TextView dateTab4;
    private TextView dateTab5;

    public CancelledTrainsFragment() {
    }



    public static CancelledTrainsFragment newInstance() {
        CancelledTrainsFragment cancelledTrainsFragment = new CancelledTrainsFragment();
        Bundle args = new Bundle();
        cancelledTrainsFragment.setArguments(args);
        return cancelledTrainsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.cancelled_train_fragment, null);
        setHasOptionsMenu(true);
        bindViews(v);

        // Must run before loadTrains and highlightDateTab, because it sets the tab tags and the
        // initial selectedDate that both of them read.
        setupDateTabs();

        // The adapter is built over the same trains list that the tab listener clears.
        adapter  = new CancelledTrainAdapter(getActivity(), R.layout.cancelled_train_row, trains);
        trainsList.setAdapter(adapter);

        loadTrains(selectedDate, trainType);

        highlightDateTab(selectedDate);

        return v;
    }

    @Override
    public void onDestroy() {
        // Only a task in the RUNNING state is cancelled; a finished task is left alone.
        if (trainInfoTask != null && trainInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            trainInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Builds tabs for three, two and one days before today, then today and tomorrow. For example,
     * if today is Wed 10, the tabs read Sun 07, Mon 08, Tue 09, Wed 10, Thu 11, with the day name
     * above the number because of the line break in the pattern.
     */
    private void setupDateTabs() {
        Date today = DateUtils.getStartOfToday();

        Date dateOne = DateUtils.addField(today, Calendar.DAY_OF_MONTH, -3);
        Date dateTwo = DateUtils.addField(today, Calendar.DAY_OF_MONTH, -2);
        Date dateThree = DateUtils.addField(today, Calendar.DAY_OF_MONTH, -1);
        Date dateFour = DateUtils.addField(today, Calendar.DAY_OF_MONTH, 1);

        dateTab1.setText(DateUtils.formatDate(dateOne, "EEE \n dd"));
        dateTab2.setText(DateUtils.formatDate(dateTwo, "EEE \n dd"));
        dateTab3.setText(DateUtils.formatDate(dateThree, "EEE \n dd"));
        dateTab4.setText(DateUtils.formatDate(today, "EEE \n dd"));
        dateTab5.setText(DateUtils.formatDate(dateFour, "EEE \n dd"));

        dateTab1.setOnClickListener(dateTabClickListener);
        dateTab2.setOnClickListener(dateTabClickListener);
        dateTab3.setOnClickListener(dateTabClickListener);
        dateTab4.setOnClickListener(dateTabClickListener);
        dateTab5.setOnClickListener(dateTabClickListener);

        // Each tag holds the full date, which becomes the key for highlighting and the DAY_TYPE
        // argument for loading.
        dateTab1.setTag(DateUtils.formatDate(dateOne, "dd-MMM-yyyy"));
        dateTab2.setTag(DateUtils.formatDate(dateTwo, "dd-MMM-yyyy"));
        dateTab3.setTag(DateUtils.formatDate(dateThree, "dd-MMM-yyyy"));
        dateTab4.setTag(DateUtils.formatDate(today, "dd-MMM-yyyy"));
        dateTab5.setTag(DateUtils.formatDate(dateFour, "dd-MMM-yyyy"));

        // The fourth tab (today) is the default selection.
        selectedDate = DateUtils.formatDate(today, "dd-MMM-yyyy");
    }

    private View.OnClickListener dateTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tagDate = v.getTag().toString();
            // A tap on the already selected tab does nothing, so the same day is not reloaded.
            if (!selectedDate.equalsIgnoreCase(tagDate)) {
                // highlightDateTab stores the tapped date in selectedDate first, so the loadTrains
                // call below fetches the new day.
                highlightDateTab(tagDate);
                // Emptying the shown rows keeps the previous day's trains from showing while the
                // new day loads.
                trains.clear();
                adapter.updateTrains(trains);
                adapter.notifyDataSetChanged();
                loadTrains(selectedDate, trainType);
            }
        }
    };

    /**
     * Marks one tab with white text on blue and resets the other four, and stores the date as
     * selectedDate. Tabs 1 to 4 are matched exactly by tag; any other date, including one that
     * matches no tab, falls through to tab 5.
     */
    private void highlightDateTab(String tagDate) {
        selectedDate = tagDate;

        if (dateTab1.getTag().toString().equals(tagDate)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab2.getTag().toString().equals(tagDate)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab3.getTag().toString().equals(tagDate)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        }  else if (dateTab4.getTag().toString().equals(tagDate)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab5.setBackground(null);
        }  else {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }

    private void bindViews(View v) {
        trainsList = (ListView) v.findViewById(R.id.cancelled_trains_list);
        emptyView = (TextView) v.findViewById(R.id.empty_list);
        progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);

        dateTab1 = (TextView) v.findViewById(R.id.tv_date_1);
        dateTab2 = (TextView) v.findViewById(R.id.tv_date_2);
        dateTab3 = (TextView) v.findViewById(R.id.tv_date_3);
        dateTab4 = (TextView) v.findViewById(R.id.tv_date_4);
        dateTab5 = (TextView) v.findViewById(R.id.tv_date_5);

        trainsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The adapter item at the tapped position is used; a null item starts no lookup.
                FlurryAgent.logEvent("Click on bus list item");
                final CancelledTrain cancelledTrain = (CancelledTrain)adapter.getItem(pos);
                if (cancelledTrain != null) {
                    progressBar.setVisibility(View.VISIBLE);

                    String trainNoToLoad = cancelledTrain.getTrainNumber();
                    // When the row has no train name, only the text before the first space of the
                    // number field is looked up. For example, "12345 ABC" becomes "12345".
                    if (StringUtils.isEmpty((cancelledTrain.getTrainName()))) {
                        trainNoToLoad = trainNoToLoad.split(" ")[0];
                    }

                    // Cancelling the earlier lookup stops a slower, older result from opening a
                    // second details screen.
                    if (trainInfoTask != null) {
                        trainInfoTask.cancel(true);
                    }
                    trainInfoTask = new TrainTask(getActivity(), trainNoToLoad) {

                        @Override
                        protected void onPostExecute(Object o) {
                            onTrainLoaded((Train) o);
                        }

                        // A null result hides the progress bar, logs the failing train number and
                        // shows a short toast instead of opening the details screen.
                        protected void onTrainLoaded(Train train) {
                            progressBar.setVisibility(View.GONE);
                            if (train != null) {
                                openTrainOptions(train);
                            } else {
                                Crashlytics.log(getResources().getString(R.string.train_info_not_found) + " " + cancelledTrain.getTrainNumber());
                                Toast.makeText(getActivity(), R.string.train_info_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    trainInfoTask.execute();
                }
            }
        });
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void filterTrains(String filterText) {
        if (adapter != null) {
            adapter.getFilter().filter(filterText);
        }
    }

    public void openTrainOptions(Train train) {
        Intent i = new Intent(getActivity(), TrainOptionsActivity.class);
        // The Train travels as the "train" extra, so it must be a Parcelable or Serializable type.
        i.putExtra("train", train);
        startActivity(i);
    }

    /**
     * Loader id 11 is shared by both branches: if a loader already exists it is restarted with the
     * new arguments, otherwise it is created. forceLoad starts the fetch right away in both cases.
     */
    private void loadTrains(String dateToLoad, String type) {
        Bundle trainSearchArgs = new Bundle();
        trainSearchArgs.putString("DAY_TYPE", dateToLoad);
        trainSearchArgs.putString("PARAM_TYPE", type);

        if (getLoaderManager().getLoader(11) != null) {
            getLoaderManager().restartLoader(11, trainSearchArgs, loaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(11, trainSearchArgs, loaderCallbacks).forceLoad();
        }
    }

    private LoaderManager.LoaderCallbacks<List<CancelledTrain>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<CancelledTrain>>() {

        @Override
        public void onLoadFinished(Loader<List<CancelledTrain>> loader, List<CancelledTrain> data) {
            progressBar.setVisibility(View.GONE);
            // The adapter is cleared before the result is checked, so an empty result also leaves
            // an empty list behind the message.
            adapter.clear();
            // A null or empty result leads to the "no cancelled trains" message; any other result
            // refills the adapter one item at a time and hands it the new list.
            if (data != null && data.size() != 0) {
                trains = data;

                if (trains != null && !trains.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    adapter.clear();
                    for (int i = 0; i < trains.size(); i++) {
                        adapter.add(trains.get(i));
                    }
                    adapter.updateTrains(trains);
                }

                adapter.notifyDataSetChanged();
                emptyView.setVisibility(View.GONE);
                trainsList.setVisibility(View.VISIBLE);
            } else {
                // The empty message is set here rather than in the layout, together with the app's
                // regular typeface.
                emptyView.setText(getResources().getString(R.string.no_cancelled_trains_found));
                emptyView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
                trainsList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<CancelledTrain>> loader) {
        }

        @Override
        public Loader<List<CancelledTrain>> onCreateLoader(int id, Bundle args) {
            // Both initLoader (on first use) and restartLoader call this, so each load begins with
            // only the progress bar visible.
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            trainsList.setVisibility(View.GONE);
            return new CancelledTrainLoader(getActivity(), args.getString("DAY_TYPE"), args.getString("PARAM_TYPE"));
        }
    };


}
