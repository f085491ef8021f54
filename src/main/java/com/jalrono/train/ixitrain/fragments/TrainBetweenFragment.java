/*
 * Collects a source station, a destination station and an optional travel date, runs a train
 * search for them and hands the trains found to an OnTrainsResultListener. The station fields are
 * autocomplete views, and a dropdown pick is kept in fromStation or toStation. Text watchers, the
 * swap button and performSearch drop a kept Station when its text is emptied or no longer matches
 * its name. The date field opens a DatePickerDialogFragment whose result is written back only as
 * text, which performSearch parses again. Field texts are saved to the activity preferences in
 * onPause, the station texts are restored in onCreateView, and the date is restored in onResume
 * unless it is in the past.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.tasks.TrainSearchTask;
import com.jalrono.train.ixitrain.ui.StationAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;
import com.jalrono.train.ixitrain.ui.widget.CleareableEditTextViewWithCalendar;
import com.jalrono.train.ixitrain.ui.widget.DatePickerDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TrainBetweenFragment extends Fragment {

    public static final String TAG = TrainBetweenFragment.class.getCanonicalName();
    private Button searchButton;
    private CleareableAutoCompleteTextView fromStationView;
    private CleareableAutoCompleteTextView toStationView;
    private CleareableEditTextViewWithCalendar dateView;
    private StationAutoCompleteAdapter fromAdapter;
    private StationAutoCompleteAdapter toAdapter;
    /**
     * Set only by searchTrains, to the date the user asked for, before any past date is dropped.
     */
    private Date selectedDate;
    /**
     * The Station picked from each dropdown, or null when nothing was picked or the pick was
     * dropped. performSearch prefers the picked name over the raw text.
     */
    private Station fromStation;
    private Station toStation;
    /**
     * Receives the search results; it stays null until setTrainsListener is called.
     */
    private OnTrainsResultListener trainsListener;
    private ProgressDialog progressDialog;

    /**
     * The date the picker opens at, shared by the date listener, restoreDate and the touch
     * handler. Null means the picker opens at the current time.
     */
    private Calendar calendar;

    public static TrainBetweenFragment newInstance() {
        return new TrainBetweenFragment();
    }

    public interface OnTrainsResultListener {
        public void onTrainsResult(List<Train> trains, Date travelDate);
    }

    /**
     * Receives the picker's result. The date is written into dateView only as text, and it is also
     * kept in calendar so the next picker opens on it.
     */
    DatePickerDialogFragment.OnDateSelectedListener dateSetListener = new DatePickerDialogFragment.OnDateSelectedListener() {

        @Override
        public void onDateSelected(Date date) {
            if (date != null) {
                calendar = Calendar.getInstance();
                calendar.setTime(date);
                int currentYear = calendar.get(Calendar.YEAR);
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentDay = calendar.get(Calendar.DAY_OF_MONTH);

                // Rebuilds the date from day, month and year alone. Calendar.MONTH is zero-based,
                // so a pick with day 5 and month index 2 becomes the text 5-3-<year>, which is
                // then parsed with the dd-MM-yyyy pattern. This local shadows the field, so the
                // field keeps its value.
                Date selectedDate =
                        com.jalrono.train.ixitrain.util.AppUtils.parseDate("dd-MM-yyyy",
                                currentDay + "-" + (currentMonth + 1) + "-" + currentYear + " ");
                // The display pattern here must match the E, dd MMM yy pattern that restoreDate
                // and performSearch parse with.
                dateView.setText(com.jalrono.train.ixitrain.util.AppUtils.formatDate(selectedDate,
                        "E, dd MMM yy"));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Views are bound before setupViews attaches adapters and watchers. Watchers are attached
        // before restorePreferences sets the saved texts, so restoring the texts also runs the
        // watchers.
        View view = inflater.inflate(R.layout.fragment_train_between, null);
        bindViews(view);
        setupViews();
        restorePreferences();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The date is restored on every resume, so a saved date that has since passed is cleared
        // each time the fragment comes back.
        restoreDate();
    }

    @Override
    public void onPause() {
        super.onPause();
        savePreferences();
    }

    private void savePreferences() {
        if (getActivity() != null) {
            // Mode 0 is Context.MODE_PRIVATE. getPreferences returns one file per activity, so
            // other fragments of the same activity share it and need distinct keys.
            SharedPreferences.Editor editorTemp = getActivity().getPreferences(0).edit();
            editorTemp.putString("ORIGIN_TEXT_KEY", fromStationView.getText().toString());
            editorTemp.putString("DEST_TEXT_KEY", toStationView.getText().toString());
            // The date is saved as its displayed text, so restoreDate must parse it with the same
            // display pattern.
            editorTemp.putString("DATE_KEY", dateView.getText().toString());
            // commit writes synchronously, so the values are stored before onPause returns.
            editorTemp.commit();
        }
    }

    private void restorePreferences() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Only the station texts are restored here, not the Station objects. After a restart,
        // performSearch therefore works from the text and from the adapters' selected stations.
        SharedPreferences pref = getActivity().getPreferences(0);
        String source = pref.getString("ORIGIN_TEXT_KEY", "");
        fromStationView.setText(source);
        String destination = pref.getString("DEST_TEXT_KEY", "");
        toStationView.setText(destination);
    }

    private void restoreDate() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        SharedPreferences prefs = getActivity().getPreferences(0);
        // restoring the date
        if (StringUtils.isNotEmpty(prefs.getString("DATE_KEY", ""))) {
            Date restoredDate =
                    com.jalrono.train.ixitrain.util.AppUtils.parseDate("E, dd MMM yy",
                            prefs.getString("DATE_KEY", ""));
            Date todayDate = new Date();
            // A date parsed for today starts at the beginning of the day and so is before the
            // current time; the isToday check keeps it anyway.
            if (restoredDate != null && (!restoredDate.before(todayDate)
                    || com.jalrono.train.ixitrain.util.AppUtils.isToday(restoredDate))) {
                dateView.setText(com.jalrono.train.ixitrain.util.AppUtils.formatDate(
                        restoredDate,
                        "E, dd MMM yy"));
                calendar = Calendar.getInstance();
                calendar.setTime(restoredDate);
            } else {
                // resets the date if it cannot be parsed or is before today
                dateView.setText("");
                calendar = null;
            }
        }
    }

    private void setupViews() {
        Typeface tf = com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(getActivity());
        fromAdapter =
                new StationAutoCompleteAdapter(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, tf);
        fromStationView.setAdapter(fromAdapter);

        toAdapter =
                new StationAutoCompleteAdapter(getActivity(),
                        android.R.layout.simple_dropdown_item_1line, tf);
        toStationView.setAdapter(toAdapter);

        addStationWatcher(fromStationView);
        addStationWatcher(toStationView);
        addDateWatcher(dateView);
        setupDatePicker();

        fromStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View arg1, int arg2, long arg3) {
                Station selectedItem = (Station) (parent.getAdapter()).getItem(arg2);
                if (selectedItem != null) {
                    fromStation = selectedItem;
                }
                // After a source pick, focus moves to the destination field.
                // setFocusableInTouchMode is needed for requestFocus to take focus while the
                // device is in touch mode.
                toStationView.setFocusableInTouchMode(true);
                toStationView.requestFocus();
            }
        });

        toStationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Station selectedItem = (Station) (parent.getAdapter()).getItem(position);
                // Unlike the source listener, this one has no null check: a null item is stored as
                // it is, which clears toStation.
                toStation = selectedItem;
                hideKeyboard();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Keeps the search and its toasts from running once the activity is gone or
                // finishing.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                performSearch();
            }
        });
    }

    private void performSearch() {
        // Stays null when the date field is empty, and searchTrains then builds its search without
        // a date.
        Date selectedDate = null;

        // If calendar has some date then use it for displaying
        // trains
        if (StringUtils.isNotEmpty(dateView.getText().toString())) {

            selectedDate =
                    com.jalrono.train.ixitrain.util.AppUtils.parseDate("E, dd MMM yy",
                            dateView.getText().toString());
        }

        // A picked Station whose name no longer matches the typed text is dropped.
        if (fromStation != null
                && !fromStationView.getText().toString().equals(fromStation.getStationName())) {
            fromStation = null;
        }
        if (toStation != null
                && !toStationView.getText().toString().equals(toStation.getStationName())) {
            toStation = null;
        }

        // Both Stations have codes, so their names are passed on. searchTrains derives the codes
        // from those names with extractStationCode.
        if (fromStation != null && fromStation.getStationCode() != null && toStation != null &&
                toStation.getStationCode() != null) {
            // call search using station code
            searchTrains(fromStation.getStationName(), toStation.getStationName(), selectedDate);

        } else if (fromStationView.getText() != null && StringUtils.isNotEmpty(fromStationView.getText()
                .toString())
                && toStationView.getText() != null && StringUtils.isNotEmpty(toStationView.getText()
                .toString())) {
            // At least one side has no coded Station here, so typed text stands in for any missing
            // Station.
            String source = null;
            String destination = null;
            if (fromStation == null) {
                source = fromStationView.getText().toString();
            } else {
                source = fromStation.getStationName();
            }

            if (toStation == null) {
                destination = toStationView.getText().toString();
            } else {
                destination = toStation.getStationName();
            }

            // With no pick, the adapter's selected station wins over the typed text and is written
            // back into the field. setText runs the watchers, which leave the just-set Station in
            // place because the text is not empty.
            if (fromStation == null && fromAdapter.getSelectedStation() != null) {
                source = fromAdapter.getSelectedStation().getStationName();
                fromStation = fromAdapter.getSelectedStation();
                fromStationView.setText(source);
            }
            if (toStation == null && toAdapter.getSelectedStation() != null) {
                destination = toAdapter.getSelectedStation().getStationName();
                toStation = toAdapter.getSelectedStation();
                toStationView.setText(destination);
            }
            searchTrains(source, destination, selectedDate);

        } else {
            // Reached when either field is empty and there is no pair of coded Stations.
            SuperToast.create(getActivity(), getString(R.string.empty_src_dest_error),
                    2750,
                    Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
        }
    }

    private void bindViews(View view) {
        fromStationView = (CleareableAutoCompleteTextView) view.findViewById(R.id.from_station);
        fromStationView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
        toStationView = (CleareableAutoCompleteTextView) view.findViewById(R.id.to_station);
        toStationView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
        dateView = (CleareableEditTextViewWithCalendar) view.findViewById(R.id.search_date);
        dateView.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
        searchButton = (Button) view.findViewById(R.id.btn_show_trains);
        searchButton.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getDefaultTypeface(getActivity()));
        ImageView swapButton = (ImageView) view.findViewById(R.id.iv_swap);
        swapButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                swapStations();
            }
        });
    }

    /**
     * Both station fields share this watcher logic. afterTextChanged checks both fields whichever
     * one changed, and nulls the Station of any field that is now empty.
     */
    private void addStationWatcher(final CleareableAutoCompleteTextView stationView) {
        stationView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                stationView.updateClearIcon();
                // Any text change resets the widget's cleared flag.
                if (stationView.cleared) {
                    stationView.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable textEditable) {
                // reset from and to Station object to correctly
                // display where to and from invalid error
                // messages
                if (StringUtils.isEmpty(fromStationView.getText().toString())) {
                    fromStation = null;
                }
                if (StringUtils.isEmpty(toStationView.getText().toString())) {
                    toStation = null;
                }
            }
        });
    }

    private void addDateWatcher(final CleareableEditTextViewWithCalendar dateInput) {

        dateInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drawables are refreshed on every change, and the cleared flag set by the touch
                // handler is reset by the next edit.
                dateInput.updateDrawables();
                if (dateInput.cleared) {
                    dateInput.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupDatePicker() {
        // Only the intrinsic width of this drawable is used, to size the clear hit area at the
        // right edge of the date field.
        final Drawable ximage =
                this.getResources().getDrawable(R.drawable.ximage_button);

        dateView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return true;
                }

                CleareableEditTextViewWithCalendar canzero = dateView;

                // A touch in the rightmost band clears the date; the band is as wide as the icon
                // and sits just inside the right padding. For a field 400 px wide with 10 px
                // padding and a 40 px icon, that is any x above 350. This branch runs for every
                // action, including ACTION_DOWN, and consumes the event.
                if (event.getX() > canzero.getWidth() - canzero.getPaddingRight()
                        - ximage.getIntrinsicWidth()) {
                    canzero.setText("");
                    dateView.updateDrawables();
                    dateView.cleared = true;

                } else {
                    // Outside the clear band, only ACTION_UP opens the picker. DOWN and MOVE
                    // return false so the widget's own handling continues, and any other action is
                    // consumed.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP: {

                            DatePickerDialogFragment newFragment = new DatePickerDialogFragment();
                            newFragment.setListener(dateSetListener);
                            // Without a previous date the picker starts at the current moment.
                            // This also fills calendar, so later opens start from the same value.
                            if (calendar == null) {
                                calendar = Calendar.getInstance();
                            }

                            Bundle dateBundle = new Bundle();
                            dateBundle.putSerializable(DatePickerDialogFragment.dateSelectedKey,
                                    calendar.getTime());
                            newFragment.setArguments(dateBundle);
                            // The picker reports back through dateSetListener, which sets both the
                            // text and calendar.
                            newFragment.show(getActivity().getSupportFragmentManager(),
                                    "fragment_edit_name");
                            break;
                        }
                        case MotionEvent.ACTION_DOWN:
                            return false;
                        case MotionEvent.ACTION_MOVE:
                            return false;
                    }
                }
                return true;
            }
        });
    }

    private void swapStations() {
        // clear focus on current selected EditText if any. This
        // will correct swap behaviour
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (getActivity().getCurrentFocus() != null) {
                getActivity().getCurrentFocus().clearFocus();
            }
        }
        String fromStationText = fromStationView.getText().toString();
        String toStationText = toStationView.getText().toString();
        fromStationView.setText(toStationText);
        toStationView.setText(fromStationText);
        // The Station objects are swapped after the texts. The setText calls null a Station only
        // when its field becomes empty, and the swap then puts each Station with the text it
        // belongs to.
        Station fromStation = this.fromStation;
        this.fromStation = toStation;
        toStation = fromStation;
    }

    private void hideKeyboard() {
        // Any failure while hiding the keyboard is swallowed, and the search goes on either way.
        try {
            if (getActivity() != null && !getActivity().isFinishing()) {
                View v = getActivity().getCurrentFocus();
                if (v != null) {
                    InputMethodManager imm =
                            (InputMethodManager) getActivity().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception e) {
            // Pass do nothing
        }
    }

    private void searchTrains(String fromStation, String toStation, final Date date) {

        // Compares the names or typed texts, ignoring case, before any code is extracted. Equal
        // inputs only show a toast.
        if (fromStation.equalsIgnoreCase(toStation)) {
            SuperToast.create(
                    getActivity(),
                    getString(R.string.src_dst_same),
                    2750,
                    Style.getStyle(2,
                            SuperToast.Animations.FLYIN)).show();
        } else {
            // With no connection, only the no-internet toast in the else branch is shown and
            // nothing is searched.
            if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(getActivity(), true)) {
                try {
                    // The label reads the arguments, not the Station fields. Any exception from
                    // building or sending the event is swallowed so the search still runs.
                    JalronoTracker
                            .getInstance()
                            .trackEvent(
                                    getActivity().getApplicationContext(),
                                    getActivity().getClass().getSimpleName(),
                                    "search_trains",
                                    "from_to",
                                    fromStation + "_"
                                            + toStation);
                } catch (Exception e) {

                }
                Date todayDate = new Date();
                // past dates other than today are searched without a date
                Date searchDate = date;
                // A date before now that is not today becomes null, so the task is built without a
                // date.
                if (date != null
                        && date.before(todayDate)
                        && !com.jalrono.train.ixitrain.util.AppUtils
                                .isToday(date)) {
                    searchDate = null;
                }

                hideKeyboard();
                selectedDate = date;
                // The dialog is indeterminate and cancelable. It is kept in the field so
                // showTrains can dismiss it.
                progressDialog =
                        ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                                getString(R.string.loading_train), true, true);
                String fromStationCode = extractStationCode(fromStation);
                String toStationCode = extractStationCode(toStation);
                // searchDate is null for a dateless search, and formatDate is called with it in
                // that case as well.
                String dateString = com.jalrono.train.ixitrain.util.AppUtils.formatDate(searchDate,
                        "ddMMyy");
                // The anonymous subclass routes the task's result into showTrains.
                TrainSearchTask trainSearchTask = new TrainSearchTask(getActivity(),
                        fromStationCode, toStationCode, dateString) {

                    @Override
                    protected void onPostExecute(List<Train> result) {
                        showTrains(result);
                    }

                    /**
                     * Hands the found trains over to the listener
                     * 
                     * @param trains
                     *            found trains
                     */
                    protected void showTrains(List<Train> trains) {
                        // A result that arrives after the activity is gone or finishing is
                        // dropped: the dialog is not dismissed and the listener is not called.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }

                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        if (trainsListener != null) {
                            // The listener receives the original date, not searchDate, so a past
                            // date that the search ignored still reaches it.
                            trainsListener.onTrainsResult(trains, date);
                        }
                    }

                };
                trainSearchTask.execute();

            } else {
                AppUtils.showNoInternetToast(getActivity());
            }
        }
    }

    /**
     * Extracts the Station Code from provided String
     * 
     * @param source
     *            This can be complete station name or a station code
     * @return Station Code Station Code is returned after doing some cleanup.
     */
    private String extractStationCode(String source) {
        // For example, Alpha Halt (ABC) gives ABC, Alpha - All stations gives Alpha-All, and text
        // in neither form is returned trimmed.
        String stationCode = source.trim();
        try {
            if (stationCode.contains("(") && stationCode.contains(")")) {
                stationCode =
                        stationCode.substring(stationCode.indexOf("(") + 1,
                                stationCode.indexOf(")"));
            } else if (stationCode.contains("- All stations")) {
                stationCode = stationCode.replace("- All stations", "").trim();
                stationCode += "-All";
            }
        } catch (StringIndexOutOfBoundsException exp) {

        }
        return stationCode;
    }

    /**
     * Should be set before a search finishes; without a listener, results are dropped once the
     * dialog is dismissed.
     */
    public void setTrainsListener(OnTrainsResultListener trainsListener) {
        this.trainsListener = trainsListener;
    }
}
