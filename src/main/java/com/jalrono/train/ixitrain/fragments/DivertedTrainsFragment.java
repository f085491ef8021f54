/*
 * Shows the diverted trains for one of five dates, from three days before today through tomorrow,
 * picked with date tabs. Each tab carries its date as a "dd-MMM-yyyy" tag, and selectedDate holds
 * the tag of the current tab. A tab click highlights the tab and restarts loader 144 with that
 * date string, and deliverTrains fills the adapter or shows the empty view. Tapping a row runs a
 * TrainTask on the row's train number and opens the train options screen with the result. The
 * loader, the row task and onDestroy all share one progressDialog field, and each of them
 * dismisses it and sets it to null.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.jalrono.lib.components.fragments.BaseFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainOptionsActivity;
import com.jalrono.train.ixitrain.model.DivertedTrain;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.services.DivertedTrainLoader;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ui.DivertedTrainAdapter;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DivertedTrainsFragment extends BaseFragment {

    public static final String SIMPLE_NAME = DivertedTrainsFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = DivertedTrainsFragment.class.getCanonicalName();

    private DivertedTrainAdapter adapter;
    /**
     * Backing list handed to the adapter in onCreateView; a tab click clears it, and deliverTrains
     * replaces it with the list the loader returns.
     */
    private List<DivertedTrain> divertedTrains = new ArrayList<DivertedTrain>();

    private ListView listView;
    private TextView emptyView;

    /**
     * Bundle key under which loadDivertedTrains stores the selected date string and onCreateLoader
     * reads it back.
     */
    private String DAY_TYPE_KEY = "DAY_TYPE";

    private TextView dateTab1,dateTab2,dateTab3,dateTab4,dateTab5;

    /**
     * Always one of the five tab tags once setupDateTabs has run, and compared against a tag on
     * each click.
     */
    private String selectedDate;

    /**
     * The arguments bundle is left empty; the fragment reads nothing from it.
     */
    public static DivertedTrainsFragment newInstance() {
        DivertedTrainsFragment fragment = new DivertedTrainsFragment();

        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cancelled-trains layout is reused here, so bindViews swaps in the diverted-trains
        // empty text.
        View view = inflater.inflate(R.layout.cancelled_train_fragment, null);

        bindViews(view);
        // Must run before the two calls below, because it sets the tab tags and the initial
        // selectedDate that both of them use.
        setupDateTabs();

        adapter = new DivertedTrainAdapter(getActivity(), R.layout.diverted_train_row, divertedTrains);
        listView.setAdapter(adapter);


        // Loads today's trains first, since setupDateTabs sets selectedDate to the tag of the
        // fourth tab.
        loadDivertedTrains(selectedDate);
        highlightDate(selectedDate);

        return view;
    }

    private void setupDateTabs(){

        // Every tab date is counted from midnight today, so the tags differ by whole days: tab1 is
        // three days back, tab3 one day back, tab4 today and tab5 tomorrow.
        Date startOfToday = DateUtils.getStartOfToday();

        Date _4DaysAgo = DateUtils.addField(startOfToday, Calendar.DAY_OF_MONTH, -3);
        Date _3DaysAgo = DateUtils.addField(startOfToday, Calendar.DAY_OF_MONTH, -2);
        Date _2DaysAgo = DateUtils.addField(startOfToday, Calendar.DAY_OF_MONTH, -1);
        Date tomorrow = DateUtils.addField(startOfToday, Calendar.DAY_OF_MONTH, 1);

        dateTab1.setText(DateUtils.formatDate(_4DaysAgo, "EEE \n dd"));
        dateTab2.setText(DateUtils.formatDate(_3DaysAgo, "EEE \n dd"));
        dateTab3.setText(DateUtils.formatDate(_2DaysAgo, "EEE \n dd"));
        dateTab4.setText(DateUtils.formatDate(startOfToday, "EEE \n dd"));
        dateTab5.setText(DateUtils.formatDate(tomorrow, "EEE \n dd"));

        dateTab1.setOnClickListener(dateClickListener);
        dateTab2.setOnClickListener(dateClickListener);
        dateTab3.setOnClickListener(dateClickListener);
        dateTab4.setOnClickListener(dateClickListener);
        dateTab5.setOnClickListener(dateClickListener);

        // The tags, not the displayed "EEE dd" text, identify the date for a click and for
        // highlightDate, because they keep the month and year.
        dateTab1.setTag(DateUtils.formatDate(_4DaysAgo, "dd-MMM-yyyy"));
        dateTab2.setTag(DateUtils.formatDate(_3DaysAgo, "dd-MMM-yyyy"));
        dateTab3.setTag(DateUtils.formatDate(_2DaysAgo, "dd-MMM-yyyy"));
        dateTab4.setTag(DateUtils.formatDate(startOfToday, "dd-MMM-yyyy"));
        dateTab5.setTag(DateUtils.formatDate(tomorrow, "dd-MMM-yyyy"));

        selectedDate =  DateUtils.formatDate(startOfToday, "dd-MMM-yyyy");


        selectedDate =  DateUtils.formatDate(startOfToday, "dd-MMM-yyyy");

    }

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // update the selected date object, highlight the selected date and call the get list service to filter and refresh the items shown
            String date = v.getTag().toString();

            // Clicking the tab that is already selected does nothing, so the same date is not
            // reloaded.
            if(!selectedDate.equalsIgnoreCase(date)){
                // This has to come first, because highlightDate stores the clicked date in
                // selectedDate, which is what the load call below reads.
                highlightDate(date);
                // The previous date's rows are cleared before loading so they don't stay on screen
                // under the new tab.
                divertedTrains.clear();
                adapter.updateTrains(divertedTrains);
                adapter.notifyDataSetChanged();
                loadDivertedTrains(selectedDate);
            }

        }
    };

    /**
     * The first tab whose tag equals the date is drawn white on blue, and all the others are drawn
     * light black with no background. Any date that matches none of tabs 1 to 4 falls to the last
     * branch and highlights tab5. For example, clicking tab3 sets its colours to white on blue and
     * resets tabs 1, 2, 4 and 5.
     */
    private void highlightDate(String date){
        selectedDate = date;

        if(dateTab1.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));

            dateTab1.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        }else if(dateTab2.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        }else if(dateTab3.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            dateTab4.setBackground(null);
            dateTab5.setBackground(null);
        }else if(dateTab4.getTag().toString().equals(date)) {
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
            dateTab5.setBackground(null);
        }else{
            dateTab1.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab2.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab3.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab4.setTextColor(ContextCompat.getColor(getActivity(),R.color.app_text_light_black_color));
            dateTab5.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));

            dateTab1.setBackground(null);
            dateTab2.setBackground(null);
            dateTab3.setBackground(null);
            dateTab4.setBackground(null);
            dateTab5.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.blue));
        }
    }

    private void bindViews(View view) {
        listView = (ListView) view.findViewById(R.id.cancelled_trains_list);
        emptyView = (TextView) view.findViewById(R.id.empty_list);
        emptyView.setText(R.string.no_diverted_trains_found);

        dateTab1 = (TextView) view.findViewById(R.id.tv_date_1);
        dateTab2 = (TextView) view.findViewById(R.id.tv_date_2);
        dateTab3 = (TextView) view.findViewById(R.id.tv_date_3);
        dateTab4 = (TextView) view.findViewById(R.id.tv_date_4);
        dateTab5 = (TextView) view.findViewById(R.id.tv_date_5);

        // A row click shows a cancelable progress dialog and starts a TrainTask; the result
        // arrives on the main thread in onPostExecute.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FlurryAgent.logEvent("Click on bus list item");
                final DivertedTrain divertedTrain = (DivertedTrain) adapter.getItem(position);
                if (divertedTrain != null) {
                    progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.searching_train), true, true);
                    // Only the text before the first space of the train number is passed to the
                    // task. A hypothetical "12345 Express" becomes "12345", and a value with no
                    // space is passed whole.
                    trainInfoLoader = new TrainTask(getActivity(), divertedTrain.getTrainNumber().split(" ")[0]) {
                        @Override
                        protected void onPostExecute(Object o) {
                            Train train = (Train) o;
                            handleTrain(train);
                        }

                        protected void handleTrain(Train train) {
                            // If the activity is gone or finishing, nothing is shown; onDestroy
                            // dismisses any dialog that is left.
                            if (getActivity() == null || getActivity().isFinishing()) {
                                return;
                            }

                            if (progressDialog != null) {
                                // Any failure to dismiss is ignored, and the field is nulled so
                                // the dialog is not dismissed twice.
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                                progressDialog = null;
                            }


                            if (train != null) {
                                openTrainOptions(train);
                            } else {
                                // A null result logs the train number to Crashlytics and shows a
                                // short toast instead of opening the options screen.
                                Crashlytics.log(getResources().getString(R.string.train_info_not_found) + " " + divertedTrain.getTrainNumber());
                                Toast.makeText(getActivity(), R.string.train_info_not_found, Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    trainInfoLoader.execute();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only a task that is still running is cancelled; an AsyncTask that has been cancelled
        // gets onCancelled instead of onPostExecute, so handleTrain does not run after the
        // fragment is destroyed.
        if (trainInfoLoader != null && trainInfoLoader.getStatus() == AsyncTask.Status.RUNNING) {
            trainInfoLoader.cancel(true);
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
            progressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Filtering goes through the adapter's Filter, so the query applies to the rows already
     * loaded. A call made before onCreateView has created the adapter is ignored.
     */
    public void filterTrains(String query){
        if(adapter!=null){
            adapter.getFilter().filter(query);
        }
    }

    /**
     * Holds only the most recent row task; a second row click replaces the reference, and
     * onDestroy then cancels only that newer task.
     */
    private TrainTask trainInfoLoader;
    /**
     * One dialog slot is shared by row lookups and date loads; showing a new dialog overwrites the
     * reference without dismissing an older one.
     */
    private ProgressDialog progressDialog;

    /**
     * The callbacks are declared raw, so onLoadFinished casts the loader and its data back to the
     * DivertedTrain list types.
     */
    private LoaderManager.LoaderCallbacks<List<DivertedTrain>> loaderCallbacks = new LoaderManager.LoaderCallbacks() {

        @Override
        public Loader<List<DivertedTrain>> onCreateLoader(int id, Bundle args) {
            // The loader receives the "dd-MMM-yyyy" date string that loadDivertedTrains put in the
            // bundle.
            return new DivertedTrainLoader(getActivity(), args.getString(DAY_TYPE_KEY));
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            deliverTrains((Loader<List<DivertedTrain>>)loader, (List<DivertedTrain>) data);
        }

        @Override
        public void onLoaderReset(Loader loader) {
            //Do Nothing
        }

        public void deliverTrains(Loader<List<DivertedTrain>> loader, List<DivertedTrain> trains) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                progressDialog = null;
            }

            // The adapter is emptied first, so a null or empty result leaves no rows from an
            // earlier date behind the empty view.
            adapter.clear();

            if (trains == null || trains.size() == 0) {
                emptyView.setText(getResources().getString(R.string.no_diverted_trains_found));

                emptyView.setTypeface(AppUtils.getRegularTypeface(getActivity()));
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
              // From here on the field points to the loader's list, so a later tab click clears
              // that list.
              divertedTrains = trains;

                if (divertedTrains != null && !divertedTrains.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    // The rows are re-added one by one from the new list, and the adapter is then
                    // notified so the list view redraws.
                    adapter.clear();
                    for (int i = 0; i < divertedTrains.size(); i++) {
                        adapter.add(divertedTrains.get(i));
                    }
                    adapter.updateTrains(divertedTrains);
                }
                adapter.notifyDataSetChanged();
                // The list and empty view are switched only after the data is delivered;
                // loadDivertedTrains hides both while loading.
                emptyView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        }
    };

    private void loadDivertedTrains(String day_type){

        Bundle bundle = new Bundle();
        bundle.putString(DAY_TYPE_KEY, day_type);

        // An existing loader is restarted so the new date bundle is used; initLoader would keep an
        // existing loader with its old arguments. forceLoad starts loading right away on both
        // paths.
        if (getLoaderManager().getLoader(144) != null) {
            getLoaderManager().restartLoader(144, bundle, loaderCallbacks).forceLoad();
        } else {
            getLoaderManager().initLoader(144, bundle, loaderCallbacks).forceLoad();
        }
        // The dialog is cancelable, and deliverTrains dismisses it when the data arrives; both
        // views stay hidden until then.
        progressDialog = ProgressDialog.show(getActivity(), getString(R.string.please_wait), getString(R.string.loading_train), true, true);
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
    }



    public void openTrainOptions(Train train){
        // Open the train options screen
        Intent i = new Intent(getActivity(), TrainOptionsActivity.class);
        // The Train goes into the intent under the "train" key, which the options screen needs to
        // read it back; putExtra with an object requires Train to be Serializable or Parcelable.
        i.putExtra("train", train);
        startActivity(i);
    }

}
