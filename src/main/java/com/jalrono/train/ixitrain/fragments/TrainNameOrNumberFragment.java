/*
 * Lets the user enter a train name or number with autocomplete suggestions, looks that train up
 * and hands the result to an OnTrainSelectedListener. A dropdown pick is kept in trainInfo and
 * starts the search at once. The button searches only with a connection and non-empty input, and
 * first drops trainInfo if the text no longer equals its number. searchTrain chooses the number to
 * send and runs a TrainTask behind a cancelable progress dialog, then passes the train found on or
 * shows a toast. The input text is saved to the activity preferences in onPause and restored when
 * the view is created.
 */
package com.jalrono.train.ixitrain.fragments;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.train.ixitrain.model.TrainInfo;
import com.jalrono.train.ixitrain.tasks.TaskCancelListener;
import com.jalrono.train.ixitrain.tasks.TrainTask;
import com.jalrono.train.ixitrain.ui.TrainAutoCompleteAdapter;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

/**
 * 
 *         This fragment is responsible for displaying basic activities for
 *         entering train name, suggesting prefetch results on basis of train
 *         name and train number using auto complete, on click of get trains
 *         button fetching train details
 * 
 */
public class TrainNameOrNumberFragment extends Fragment {

    public static final String TAG = TrainNameOrNumberFragment.class.getCanonicalName();

    public static TrainNameOrNumberFragment newInstance() {
        return new TrainNameOrNumberFragment();
    }

    public interface OnTrainSelectedListener {
        public void onTrainSelected(Train train);
    }

    private Button getTrainsButton;
    private TrainAutoCompleteAdapter adapter;
    private CleareableAutoCompleteTextView trainInput;
    private TextView errorMessg;
    private ProgressDialog progressDialog;
    private OnTrainSelectedListener listener;
    /**
     * The suggestion picked from the dropdown, or null once the input is emptied or edited away
     * from its number. searchTrain prefers its number over the raw text.
     */
    private TrainInfo trainInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_train_name_or_number, null);
        bindViews(view);
        this.adapter =
                new TrainAutoCompleteAdapter(getActivity(), R.layout.train_autocomplete,
                        com.jalrono.train.ixitrain.util.AppUtils.getRegularTypeface(getActivity()));
        trainInput.setAdapter(adapter);
        trainInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A pick searches immediately, skipping the button's connectivity and empty-input
                // checks; searchTrain still checks connectivity itself.
                TrainNameOrNumberFragment.this.trainInfo = (TrainInfo) (parent.getAdapter()).getItem(position);
                searchTrain();
            }
        });
        getTrainsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isConnected(getActivity())) {
                    AppUtils.showNoInternetToast(getActivity());
                } else {
                    if (trainInput.getText() == null
                            || StringUtils.isEmpty(trainInput.getText().toString())) {
                        showEmptyInputError();
                    } else {
                        // Compares the trimmed input with the picked number, ignoring case. A pick
                        // with number 12345 survives the input 12345 with spaces around it, but
                        // not 1234, which is then searched as typed.
                        if (trainInfo != null
                                && !trainInfo.getNumber().equalsIgnoreCase(
                                        trainInput.getText().toString().trim())) {
                            trainInfo = null;
                        }

                        searchTrain();
                    }
                }
            }
        });
        addInputWatcher(trainInput);
        // Runs after the watcher is attached, so the restored text also passes through it.
        restorePreferences();
        return view;
    }

    private void showEmptyInputError() {
        SuperToast.create(getActivity(), getString(R.string.empty_name_number_error),
                2750,
                Style.getStyle(2, SuperToast.Animations.FLYIN)).show();

    }

    @Override
    public void onPause() {
        super.onPause();
        savePreferences();
    }

    /**
     * Saves the previously search value
     */
    private void savePreferences() {
        if (getActivity() != null) {
            // Mode 0 is private mode. The activity's preferences file is shared with
            // TrainBetweenFragment, which uses different keys.
            SharedPreferences.Editor editorTemp = getActivity().getPreferences(0).edit();
            editorTemp.putString("TRAINNO_TEXT_KEY", trainInput.getText().toString());
            editorTemp.commit();
        }
    }

    /**
     * Sets the previously searched value if found
     */
    private void restorePreferences() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        SharedPreferences pref = getActivity().getPreferences(0);
        String source = pref.getString("TRAINNO_TEXT_KEY", "");
        // Only the text is restored; trainInfo stays null, so restored text is resolved through
        // the adapter or sent as typed.
        trainInput.setText(source);
    }

    /**
     * Brief This method will initialize views
     * 
     * @param view View
     */
    private void bindViews(View view) {
        trainInput =
                (CleareableAutoCompleteTextView) view.findViewById(R.id.train_name_or_number_view);
        trainInput.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
        errorMessg = (TextView) view.findViewById(R.id.tv_wrong_train_number_messg);
        errorMessg.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
        getTrainsButton = (Button) view.findViewById(R.id.btn_get_trains);
        getTrainsButton.setTypeface(com.jalrono.train.ixitrain.util.AppUtils
                .getRegularTypeface(getActivity()));
    }

    /**
     * Brief This method is responsible for adding text watcher to edit text
     * 
     * @param inputView the input view to watch
     */
    private void addInputWatcher(final CleareableAutoCompleteTextView inputView) {
        inputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                // Refreshes the clear icon on every edit and resets the widget's cleared flag.
                inputView.updateClearIcon();
                if (inputView.cleared) {
                    inputView.cleared = false;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable textEditable) {
                // This is done to correct validation of train object if user has text for
                // some time and clears it eventually
                if (StringUtils.isEmpty(trainInput.getText().toString())) {
                    trainInfo = null;
                }
            }
        });
    }

    private void searchTrain() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Hides the keyboard before the network check, so it closes even when no search follows.
        AppUtils.hideKeyboardFromWindow(getActivity(), trainInput.getWindowToken());
        String selectedTrain = null;
        if (trainInfo != null) {
            selectedTrain = trainInfo.getNumber();
        } else {
            selectedTrain = trainInput.getText().toString();
            if (!StringUtils.isNumeric(selectedTrain) && adapter.getSelectedTrain() != null) {
                selectedTrain = adapter.getSelectedTrain().getNumber();
                trainInput.setText(selectedTrain);
            }
        }
        // A failure while building or sending the tracking event is swallowed so the lookup still
        // runs.
        try {
            JalronoTracker
                    .getInstance()
                    .trackEvent(getActivity().getApplicationContext(),
                            getActivity().getClass().getSimpleName(),
                            "click_search_train", "train",
                            selectedTrain);
        } catch (Exception e) {

        }
        // Without a connection nothing more happens here: no dialog is shown, no task runs and the
        // error message is left as it is.
        if (com.jalrono.train.ixitrain.util.AppUtils.isNetworkConnected(getActivity(), true)) {
            errorMessg.setVisibility(View.GONE);
            // The dialog is cancelable; its cancel listener is attached below, after execute.
            this.progressDialog =
                    ProgressDialog.show(getActivity(), getString(R.string.please_wait),
                            getString(R.string.searching_train), true, true);
            TrainTask trainTask = new TrainTask(getActivity(), selectedTrain) {

                @Override
                protected void onPostExecute(Object result) {
                    handleTrain((Train) result);
                }

                // Results that arrive after the activity is gone or finishing are dropped.
                // Otherwise the dialog is dismissed, with any exception swallowed, and the field
                // is cleared for the next search.
                protected void handleTrain(Train train) {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }

                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {

                        }
                        progressDialog = null;
                    }
                    // A null result shows the valid-number toast; a train found goes to the
                    // listener, if one is set.
                    if (train != null) {
                        if (listener != null) {
                            listener.onTrainSelected(train);
                        }
                    } else {
                        SuperToast.create(
                                getActivity(),
                                getString(R.string.please_valid_number),
                                2750,
                                Style.getStyle(2, SuperToast.Animations.FLYIN))
                                .show();
                    }
                }
            };
            trainTask.execute();
            // TaskCancelListener receives this task and is called when the user cancels the
            // dialog.
            this.progressDialog.setOnCancelListener(new TaskCancelListener(trainTask));
        }
    }

    /**
     * Without a listener, a train found is dropped after the dialog closes.
     */
    public void setListener(OnTrainSelectedListener listener) {
        this.listener = listener;
    }
}
