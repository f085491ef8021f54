/*
 * Lets a logged-in user report the correct platform for a train at a station. The train, station
 * and current platform arrive as intent extras and are shown as text. A spinner offers platforms 1
 * to 24, and each pick overwrites platformNumber. On submit, the user logs in first if needed,
 * then submitFeedback packs the fields into a bundle and restarts loader 1. The loader callbacks
 * show and dismiss the progress dialog, toast the outcome and close the screen on success.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.train.ixitrain.loader.PlatformUpdateLoader;
import com.jalrono.train.ixitrain.ui.StringSpinnerAdapter;

import java.util.ArrayList;
import java.util.List;

public class PlatformLocatorUgcActivity extends BaseAppCompatActivity {

    private String trainNumber;

    private String trainStation;

    private String stationCode;

    /**
     * Starts as the platform from the intent, where 0 means unknown, then tracks the spinner
     * choice; submitFeedback sends its value at that moment.
     */
    private int platformNumber = 0;

    /**
     * Created by submitFeedback just before the loader restarts, then shown in onCreateLoader and
     * dismissed in handleResult.
     */
    private ProgressDialog progressDialog;

    private LoaderManager.LoaderCallbacks<Boolean> loaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
            handleResult(loader, result);
        }

        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            if (progressDialog != null) {
                progressDialog.show();
            }
            // The loader arguments come from the bundle built in submitFeedback, so the key names
            // used there and here must match.
            return new PlatformUpdateLoader(activity, args.getInt("KEY_PLATFORM_NUMBER"),
                    args.getString("KEY_TRAIN_NUMBER"), args.getString("KEY_STATION_CODE"));
        }

        public void handleResult(Loader<Boolean> loader, Boolean results) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // Both a null result and false count as a failed submission.
            if (results != null && results) {
                SuperToast.create(activity, getString(R.string.feedback_submitted), 2000,
                        SuperToast.Animations.FLYIN).show();
                // Finishing is posted to the main thread's queue, so it runs after onLoadFinished
                // has returned rather than inside the loader callback.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            } else {
                SuperToast.create(activity, getString(R.string.submission_failed), 2000,
                        SuperToast.Animations.FLYIN).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> arg0) {

        }
    };

    /**
     * The callbacks above only read this field when invoked, which happens after construction, so
     * declaring it after them is harmless.
     */
    private PlatformLocatorUgcActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_locator_ugc);

        getSupportActionBar().setTitle(R.string.improve_result);

        platformNumber = getIntent().getIntExtra("KEY_PLATFORM_NUMBER", 0);
        trainNumber = getIntent().getStringExtra("KEY_TRAIN_NUMBER");
        trainStation = getIntent().getStringExtra("KEY_TRAIN_STATION");
        stationCode = getIntent().getStringExtra("KEY_STATION_CODE");

        initViews();
    }

    private void initViews() {
        TextView trainDetailView = (TextView) findViewById(R.id.tv_train_detail);
        trainDetailView.setTypeface(FontUtils.getRegularTypeface());
        // The train number and station name come straight from the extras and are shown as given.
        trainDetailView.setText(String.format(getString(R.string.pf_train_detail), trainNumber, trainStation));

        TextView platformDetail = (TextView) findViewById(R.id.tv_platform_detail);
        platformDetail.setTypeface(FontUtils.getLightTypeface());
        if (platformNumber == 0) {
            platformDetail.setText(String.format(getString(R.string.pf_platform_no), "N/A"));
        } else {
            platformDetail.setText(String.format(getString(R.string.pf_platform_no),
                    String.valueOf(platformNumber)));
        }

        Spinner platformSpinner = (Spinner) findViewById(R.id.spn_platform_seletor);
        // The loop runs i from 1 to 24, giving 24 entries, so spinner position p stands for
        // platform p + 1.
        List<String> platformNumbers = new ArrayList<String>(25);
        for (int i = 1; i < 25; i++) {
            platformNumbers.add(Integer.toString(i));
        }
        StringSpinnerAdapter adapter = new StringSpinnerAdapter(this, platformNumbers);
        platformSpinner.setAdapter(adapter);
        platformSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, position 0 stores platform 1 and position 6 stores platform 7.
                platformNumber = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // With an unknown platform the first entry is preselected, and once the spinner reports
        // it, platformNumber becomes 1. A known platform of 7 selects position 6.
        if (platformNumber == 0) {
            platformSpinner.setSelection(0);
        } else {
            platformSpinner.setSelection(platformNumber - 1);
        }

        Button submitBtn = (Button) findViewById(R.id.btn_submit);
        submitBtn.setTypeface(FontUtils.getRegularTypeface());
        submitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A logged-in user submits at once; otherwise login runs, and its success callback
                // submits the same fields.
                if (IxiAuth.getInstance().isLoggedIn()) {
                    submitFeedback();
                } else {
                    login();
                }
            }
        });
    }

    private void login() {
        IxiAuth.getInstance().login(this, null, new BaseLazyLoginFragment.Callbacks() {
            @Override
            public void onLoginSuccessFull() {
                submitFeedback();
            }

            @Override
            public void onLoginError() {
            }

            @Override
            public void onLoginCancelled() {
                // A cancelled login only shows a toast, so nothing is submitted until the user
                // taps submit again.
                SuperToast.create(activity, getString(R.string.login_platform_dialog_txt),
                        2000,
                        Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            }
        });
    }

    private void submitFeedback() {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.submitting_your_response));

        Bundle loaderBundle = new Bundle();
        loaderBundle.putInt("KEY_PLATFORM_NUMBER", platformNumber);
        loaderBundle.putString("KEY_STATION_CODE", stationCode);
        loaderBundle.putString("KEY_TRAIN_NUMBER", trainNumber);

        // restartLoader drops any earlier loader with id 1, so each submit uses the current
        // bundle, and forceLoad starts the work right away.
        getSupportLoaderManager().restartLoader(1, loaderBundle, loaderCallbacks).forceLoad();

    }
}
