/*
 * Shows a list of cancelled-train records for one of five selectable dates and opens a train's
 * details when a row is tapped. onCreateView binds the views, builds the date tabs (three days
 * back through tomorrow), wraps the shared cancelledTrains list in the adapter and highlights
 * today's tab. A load runs through LoaderManager id 120, whose onCreateLoader builds a
 * CancelledTrainLoader from the selected date and paramType, and onTrainsLoaded fills the adapter
 * or shows an empty message. Tapping a row runs a TrainTask to fetch a Train and, on success,
 * starts TrainOptionsActivity with it.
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

public class PartiallyCancelledTrainsFragment extends BaseFragment {

    /**
     * Used as the log tag inside onTrainsLoaded.
     */
    public static final String SIMPLE_NAME = PartiallyCancelledTrainsFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = PartiallyCancelledTrainsFragment.class.getCanonicalName();
    /**
     * Holds at most one in-flight train lookup; a new row tap cancels the previous one, and
     * onDestroy cancels it if still running.
     */
    TrainTask trainInfoTask;
    private ListView listView;
    private TextView emptyView;
    private ProgressBar progressBar;
    private CancelledTrainAdapter adapter;
    /**
     * Handed to the adapter when it is built. onTrainsLoaded later reassigns this field to the
     * loader's list, and refreshTrains tests its emptiness to decide whether to load.
     */
    private List<CancelledTrain> cancelledTrains = new ArrayList<CancelledTrain>();

    /**
     * Sent unchanged as PARAM_TYPE with every load; nothing in this class reassigns it.
     */
    private String paramType = "EPC";
    /**
     * Tag string of the highlighted tab, in dd-MMM-yyyy form; it stays null until setupDateTabs
     * sets it to today.
     */
    private String selectedDate;

    /**
     * Tab 1 is today minus three days, tabs 2 and 3 follow day by day, tab 4 is today and tab 5 is
     * tomorrow.
     */
    private TextView dateTab1, dateTab2, dateTab3, dateTab4, dateTab5;

    /**
     * The argument bundle is empty; the fragment reads no arguments.
     */
    public static PartiallyCancelledTrainsFragment newInstance() {
        PartiallyCancelledTrainsFragment fragment = new PartiallyCancelledTrainsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout parameters are not
        // applied.
        View view = inflater.inflate(R.layout.cancelled_train_fragment, null);

        setHasOptionsMenu(true);

        // The order matters: the tabs must be bound before setupDateTabs sets their tags and
        // selectedDate, and highlightDateTab then reads both. Because setupDateTabs resets
        // selectedDate on every view creation, a rebuilt view always starts on today's tab.
        bindViews(view);

        setupDateTabs();

        // The adapter is built over the same list object the fragment holds at this moment.
        adapter = new CancelledTrainAdapter(getActivity(), R.layout.cancelled_train_row, cancelledTrains);
        listView.setAdapter(adapter);

        highlightDateTab(selectedDate);

        return view;
    }

    /**
     * Loads only when the list holds nothing; otherwise it just redraws the rows already held. It
     * needs onCreateView to have run first, since it uses adapter and selectedDate.
     */
    public void refreshTrains() {
        if (cancelledTrains.isEmpty()) {
            loadTrains(selectedDate, paramType);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void setupDateTabs() {
        // All five dates are offsets from the start of today, so the tabs read three days back,
        // two back, one back, today and tomorrow.
        Date todaysDate = DateUtils.getStartOfToday();

        Date fivethday = DateUtils.addField(todaysDate, Calendar.DATE, -3);
        Date fourthday = DateUtils.addField(todaysDate, Calendar.DATE, -2);
        Date thirdday = DateUtils.addField(todaysDate, Calendar.DATE, -1);
        Date tomorrowday = DateUtils.addField(todaysDate, Calendar.DATE, 1);

        // The pattern "EEE \n dd" puts the short day name on one line and the day of the month on
        // the next.
        dateTab1.setText(DateUtils.formatDate(fivethday, "EEE \n dd"));
        dateTab2.setText(DateUtils.formatDate(fourthday, "EEE \n dd"));
        dateTab3.setText(DateUtils.formatDate(thirdday, "EEE \n dd"));
        dateTab4.setText(DateUtils.formatDate(todaysDate, "EEE \n dd"));
        dateTab5.setText(DateUtils.formatDate(tomorrowday, "EEE \n dd"));

        dateTab1.setOnClickListener(dateClickListener);
        dateTab2.setOnClickListener(dateClickListener);
        dateTab3.setOnClickListener(dateClickListener);
        dateTab4.setOnClickListener(dateClickListener);
        dateTab5.setOnClickListener(dateClickListener);

        // Each tag is the full date in the same pattern as selectedDate. highlightDateTab matches
        // the selection against these tags, and the tapped tab's tag becomes the DAY_TYPE sent to
        // the loader.
        dateTab1.setTag(DateUtils.formatDate(fivethday, "dd-MMM-yyyy"));
        dateTab2.setTag(DateUtils.formatDate(fourthday, "dd-MMM-yyyy"));
        dateTab3.setTag(DateUtils.formatDate(thirdday, "dd-MMM-yyyy"));
        dateTab4.setTag(DateUtils.formatDate(todaysDate, "dd-MMM-yyyy"));
        dateTab5.setTag(DateUtils.formatDate(tomorrowday, "dd-MMM-yyyy"));

        // Today is the default selection, matching tab 4.
        selectedDate = DateUtils.formatDate(todaysDate, "dd-MMM-yyyy");
    }

    /**
     * Stores the date as the selection, then checks the tags of tabs 1 to 4 in order. The match
     * gets white text on blue, and every other tab gets light-black text with its background
     * removed. The tags must already be set, since getTag().toString() is called on them.
     */
    private void highlightDateTab(String date) {
        selectedDate = date;
        if (dateTab1.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.white));
            dateTab2.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab2.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.white));
            dateTab3.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab3.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.white));
            dateTab4.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        } else if (dateTab4.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.white));
            dateTab5.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
            dateTab5.setBackground(null);
        } else {
            dateTab1.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat
                    .getColor(getActivity(), R.color.white));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The tab's tag is its dd-MMM-yyyy date.
            String date = v.getTag().toString();
            // Tapping the tab that is already selected does nothing; the comparison ignores case.
            if (!selectedDate.equalsIgnoreCase(date)) {
                highlightDateTab(date);
                // Emptying the list and redrawing before the fetch keeps the previous date's
                // trains from showing while the new load runs.
                cancelledTrains.clear();
                adapter.updateTrains(cancelledTrains);
                adapter.notifyDataSetChanged();
                // selectedDate here is the date highlightDateTab has just stored.
                loadTrains(selectedDate, paramType);
            }
        }
    };

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.cancelled_trains_list);
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        dateTab1 = (TextView) view.findViewById(R.id.tv_date_1);
        dateTab2 = (TextView) view.findViewById(R.id.tv_date_2);
        dateTab3 = (TextView) view.findViewById(R.id.tv_date_3);
        dateTab4 = (TextView) view.findViewById(R.id.tv_date_4);
        dateTab5 = (TextView) view.findViewById(R.id.tv_date_5);

        // onclick listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                FlurryAgent.logEvent("Click on bus list item");

                // The row's item is read back from the adapter at the tapped position.
                final CancelledTrain cancelledTrain = adapter.getItem(i);
                if (cancelledTrain != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    String trainNumber = cancelledTrain.getTrainNumber();
                    // When the record has no name, the number field is cut at the first space. For
                    // example, "12345 ABC" becomes "12345".
                    if (StringUtils.isEmpty(cancelledTrain.getTrainName())) {
                        trainNumber = trainNumber.split(" ")[0];
                    }
                    // A task cancelled with cancel(true) does not reach onPostExecute, so only the
                    // latest tap can open a screen.
                    if (trainInfoTask != null) {
                        trainInfoTask.cancel(true);
                    }
                    trainInfoTask = new TrainTask(getActivity(), trainNumber) {

                        @Override
                        protected void onPostExecute(Object o) {
                            // The task's result is cast to Train; a null result takes the
                            // not-found path.
                            onTrainLoaded((Train) o);
                        }

                        protected void onTrainLoaded(Train train) {
                            // The spinner is hidden on both outcomes.
                            progressBar.setVisibility(View.GONE);
                            if (train != null) {
                                openTrainOptions(train);
                            } else {
                                // Logs the not-found message with the record's full train number,
                                // not the shortened one used for the lookup.
                                Crashlytics.log(PartiallyCancelledTrainsFragment.this.getResources().getString(R.string.train_info_not_found) +
                                        " " + cancelledTrain.getTrainNumber());
                                Toast.makeText(PartiallyCancelledTrainsFragment.this.getActivity(), R.string.train_info_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    trainInfoTask.execute();
                }
            }
        });
    }

    /**
     * Does nothing before the adapter exists. Otherwise the adapter's Filter applies the string,
     * and Filter.filter runs asynchronously.
     */
    public void filterTrains(String filterString) {
        if (adapter != null) {
            adapter.getFilter().filter(filterString);
        }
    }

    public void openTrainOptions(Train train) {
        Intent intent = new Intent(getActivity(), TrainOptionsActivity.class);
        // Train must be Parcelable or Serializable for this putExtra overload to compile.
        intent.putExtra("train", train);
        startActivity(intent);
    }

    /**
     * The selected date string goes under the DAY_TYPE key.
     */
    private void loadTrains(String dayType, String paramType) {
        Bundle bundle = new Bundle();
        bundle.putString("DAY_TYPE", dayType);
        bundle.putString("PARAM_TYPE", paramType);

        // All requests share loader id 120. An existing loader is restarted with the new args and
        // anything else goes through initLoader. Both paths end in forceLoad, so a fresh fetch runs
        // even when the loader already holds a result for an earlier date.
        if (getLoaderManager().getLoader(120) != null) {
            getLoaderManager().restartLoader(120, bundle, loaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(120, bundle, loaderCallbacks).forceLoad();
        }
    }

    /**
     * Every load passes through these callbacks: onCreateLoader prepares the screen, and
     * onLoadFinished hands the result to onTrainsLoaded.
     */
    private LoaderManager.LoaderCallbacks<List<CancelledTrain>> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<List<CancelledTrain>>() {
                @Override
                public void onLoadFinished(final Loader<List<CancelledTrain>> loader, List<CancelledTrain> data) {
                    onTrainsLoaded(loader, data);
                }

                @Override
                public void onLoaderReset(Loader<List<CancelledTrain>> loader) {
                }

                @Override
                public Loader<List<CancelledTrain>> onCreateLoader(int id, Bundle args) {
                    progressBar.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    Loader<List<CancelledTrain>> loader =
                            new CancelledTrainLoader(getActivity(), args.getString("DAY_TYPE"),
                                    args.getString("PARAM_TYPE"));
                    return loader;
                }

                public void onTrainsLoaded(final Loader<List<CancelledTrain>> loader,
                                           List<CancelledTrain> data) {
                    String LOG_TAG = SIMPLE_NAME;
                    progressBar.setVisibility(View.GONE);
                    // The adapter is cleared first, so both branches start from no rows; on the
                    // empty branch it stays empty.
                    adapter.clear();
                    // A null or zero-size result shows the "no cancelled trains" message in place
                    // of the list.
                    if (data == null || data.size() == 0) {
                        emptyView.setText(getResources().getString(R.string.no_cancelled_trains_found));
                        emptyView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        // The field now points to the loader's list rather than the one the
                        // adapter was built over.
                        cancelledTrains = data;

                        if (cancelledTrains != null && !cancelledTrains.isEmpty()) {
                            adapter.notifyDataSetChanged();
                            adapter.clear();
                            // The items are copied into the adapter one at a time, and the same
                            // list is then passed to updateTrains.
                            for (int i = 0; i < cancelledTrains.size(); i++) {
                                adapter.add(cancelledTrains.get(i));
                            }
                            adapter.updateTrains(cancelledTrains);
                        }
                        // After the copy, the list is redrawn and shown, and the empty message is
                        // hidden.
                        adapter.notifyDataSetChanged();
                        emptyView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }
            };

    @Override
    public void onDestroy() {
        // Only a task in the RUNNING state is cancelled; pending or finished tasks are left as
        // they are.
        if (trainInfoTask != null && trainInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
            trainInfoTask.cancel(true);
        }
        super.onDestroy();
    }
}
