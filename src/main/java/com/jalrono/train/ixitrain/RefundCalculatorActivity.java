/*
 * Collects a journey date, departure time, passenger count, travel class and ticket amount, then
 * requests a refund breakdown and opens the detail screen with the result. The date and time
 * pickers write their picks as text into the date and time views, and calculate() and
 * fetchRefund() read back that text, not a Calendar. calculate() validates the fields, checks the
 * network, shows a progress dialog and calls fetchRefund(), which starts a loader. The loader
 * callbacks dismiss the dialog and then either launch the detail screen or show a failure toast.
 * Inputs are saved to this activity's preferences on every pause and restored in onCreate.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.fragments.CalendarFragment;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.train.ixitrain.local.ui.TimePickerFragment;
import com.jalrono.train.ixitrain.refund.loader.RefundCalculatorLoader;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorRequest;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorResponse;
import com.jalrono.train.ixitrain.refund.model.RefundClassEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RefundCalculatorActivity extends BaseAppCompatActivity implements TimePickerFragment.TimeSelectedListener {
    private LinearLayout departureDateLayout;
    private TextView journeyDateView;
    private Spinner passengersSpinner;
    private Spinner trainClassSpinner;
    private EditText ticketAmountField;
    private Button calculateButton;
    private ProgressDialog progressDialog;
    private LinearLayout searchTimeLayout;
    private TextView departTimeView;
    /**
     * Starts at the current time (set in bindViews) and is replaced by each picked time, so the
     * time picker reopens at the last pick.
     */
    private Calendar departureCalendar;
    /**
     * Set in fetchRefund just before the loader starts and read in handleLoadResult, so the detail
     * screen gets the amount that was sent, even if the field was edited while the request ran.
     */
    private long requestedAmount;

    /**
     * Loader id 1 is built from the request serialized under "KEY_REFUND_REQUEST"; that key must
     * match the one fetchRefund puts into the args.
     */
    private LoaderManager.LoaderCallbacks<RefundCalculatorResponse> loaderCallbacks =
            new LoaderManager.LoaderCallbacks<RefundCalculatorResponse>() {
                @Override
                public void onLoadFinished(
                        Loader<RefundCalculatorResponse> loader, RefundCalculatorResponse data
                ) {
                    handleLoadResult(loader, data);
                }

                @Override
                public Loader<RefundCalculatorResponse> onCreateLoader(int id, Bundle args) {
                    // Only reached through restartLoader in fetchRefund, which always supplies
                    // args containing the request.
                    return new RefundCalculatorLoader(
                            RefundCalculatorActivity.this,
                            (RefundCalculatorRequest) args.getSerializable(
                                    "KEY_REFUND_REQUEST"
                            )
                    );
                }

                @Override
                public void onLoaderReset(Loader<RefundCalculatorResponse> loader) {

                }

                public void handleLoadResult(Loader<RefundCalculatorResponse> loader,
                                             RefundCalculatorResponse response) {
                    // The dialog is dismissed before navigating or toasting so it does not stay
                    // over the next screen. Any exception from dismiss is swallowed, and in that
                    // case the field keeps its reference.
                    if (progressDialog != null) {
                        try {
                            progressDialog.dismiss();
                            progressDialog = null;
                        } catch (Exception ignore) {

                        }
                    }
                    // A null response is treated as a failed request.
                    if (response != null) {
                        Intent detailIntent = new Intent(
                                RefundCalculatorActivity.this,
                                RefundCalculatorDetailActivity.class
                        );
                        detailIntent.putExtra("KEY_REFUND_RESPONSE",
                                response);
                        // The amount is the one that was sent in the request. The detail screen
                        // works out the refund as this amount minus each charge.
                        detailIntent.putExtra("KEY_TICKET_AMOUNT", requestedAmount);
                        startActivity(detailIntent);
                    } else {
                        // Same toast shape as the validation messages: 3500 ms with the FLYIN
                        // animation.
                        SuperToast superToast = SuperToast.create(
                                RefundCalculatorActivity.this,
                                getString(R.string.sorry_request_failed),
                                3500,
                                com.github.johnpersano.supertoasts.util.Style.getStyle(
                                        2,
                                        SuperToast.Animations.FLYIN
                                )
                        );
                        superToast.show();
                    }
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_calculator);

        getSupportActionBar().setTitle(R.string.refund_cancel);

        // Must run first, because the listeners, restoreInputs and the time picker all use the
        // fields it assigns.
        bindViews();

        // Added before restoreInputs, so a saved amount of "0" is also cleared when it is
        // restored.
        addAmountWatcher();

        departureDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker();
            }
        });

        searchTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(departureCalendar);
            }
        });

        // Runs after the views are bound and the amount watcher is attached.
        restoreInputs();

        ticketAmountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action does the same as the button. Returning false leaves
                // the event unconsumed, so the default IME handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    calculate();
                }
                return false;
            }
        });

        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
            }
        });

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container,
                BannerAdFragment.Size.BANNER);
    }

    private void addAmountWatcher() {
        ticketAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An amount consisting of a lone zero is cleared
                if (s.length() != 0) {
                    // matches() needs the whole text to fit the pattern, so only "0" is cleared.
                    // Texts like "05" or "10" are kept.
                    if (s.toString().matches("^0")) {
                        ticketAmountField.setText("");
                        return;
                    }
                }
            }
        });
    }

    private void bindViews() {
        departureDateLayout = (LinearLayout) findViewById(R.id.ll_departure_date);
        journeyDateView = (TextView) findViewById(R.id.tv_journey_date);
        searchTimeLayout = (LinearLayout) findViewById(R.id.ll_search_time);
        departTimeView = (TextView) findViewById(R.id.tv_depart_time);
        // Created here so the time picker has a starting value before any time is picked.
        departureCalendar = Calendar.getInstance();
        passengersSpinner = (Spinner) findViewById(R.id.sp_passengers);
        trainClassSpinner = (Spinner) findViewById(R.id.sp_train_class);
        ticketAmountField = (EditText) findViewById(R.id.et_ticket_amount);
        calculateButton = (Button) findViewById(R.id.btn_calculate);
    }

    private void showDatePicker() {
        AppUtils.hideKeyboard(this);

        // The selectable range runs from now to 124 days ahead.
        Calendar cal = Calendar.getInstance();
        Date minDate = cal.getTime();
        cal.add(Calendar.DAY_OF_MONTH, 124);
        Date maxDate = cal.getTime();
        Date selectedDate = minDate;

        // Preselects the date already shown; with no date shown the picker opens on today.
        String selectedDateStr = journeyDateView.getText().toString().trim();
        if (StringUtils.isNotEmpty(selectedDateStr)) {
            selectedDate = DateUtils.parseDateOrNull("dd/MM/yyyy", selectedDateStr);
        }

        String title = getString(R.string.select_date);
        CalendarFragment calendarDialogFragment = CalendarFragment.newInstance(
                title,
                minDate,
                maxDate,
                selectedDate
        );
        // Only the calendar date of the pick is kept, as dd/MM/yyyy text.
        calendarDialogFragment.setListener(new CalendarFragment.DateSelectionListener() {
            @Override
            public void onDateSelected(Date date) {
                final Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                setJourneyDate(calendar);
            }
        });

        // Added over the whole content view and pushed on the back stack, so Back closes the
        // calendar.
        getSupportFragmentManager().beginTransaction().add(android.R.id.content, calendarDialogFragment,
                CalendarFragment.CANONICAL_NAME).addToBackStack(CalendarFragment. CANONICAL_NAME).commit();
    }

    private void setJourneyDate(Calendar calendar) {
        // This pattern must match the dd/MM/yyyy pattern used for parsing in showDatePicker,
        // fetchRefund and restoreInputs.
        String dateStr = DateUtils.formatDate(calendar.getTime(), "dd/MM/yyyy");
        journeyDateView.setText(dateStr);
    }

    /**
     * Checks date, then time, then amount. The first empty field gets its own toast and nothing
     * else happens. The amount is trimmed, so text made only of spaces counts as empty.
     */
    public void calculate() {
        AppUtils.hideKeyboardFromWindow(this, ticketAmountField.getWindowToken());
        if (StringUtils.isEmpty(journeyDateView.getText().toString())) {
            SuperToast superToast = SuperToast.create(
                    this,
                    getString(R.string.enter_depart_date),
                    3500,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(
                            2,
                            SuperToast.Animations.FLYIN
                    )
            );
            superToast.show();
        } else if (StringUtils.isEmpty(departTimeView.getText().toString())) {
            SuperToast superToast = SuperToast.create(
                    this,
                    getString(R.string.enter_depart_time),
                    3500,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(
                            2,
                            SuperToast.Animations.FLYIN
                    )
            );
            superToast.show();
        } else if (StringUtils.isEmpty(ticketAmountField.getText().toString().trim())) {
            SuperToast superToast = SuperToast.create(
                    this,
                    getString(R.string.enter_ticket_amount),
                    3500,
                    com.github.johnpersano.supertoasts.util.Style.getStyle(
                            2,
                            SuperToast.Animations.FLYIN
                    )
            );
            superToast.show();
        } else {
            // Without a network only a toast is shown, and no dialog or load is started.
            if (NetworkUtils.isNetworkAvailable(this)) {
                // Indeterminate and cancelable. handleLoadResult dismisses the dialog when the
                // load ends.
                progressDialog = progressDialog.show(
                        this,
                        getString(R.string.please_wait),
                        getString(R.string.calculating),
                        true,
                        true
                );
                fetchRefund();
            } else {
                AppUtils.showNoInternetToast(this);
            }
        }
    }

    private void fetchRefund() {
        // The request is built from the views' text, not from departureCalendar.
        RefundCalculatorRequest refundRequest = new RefundCalculatorRequest();
        Date date = DateUtils.parseDateOrNull(
                "dd/MM/yyyy",
                journeyDateView.getText().toString()
        );
        // The time text is parsed as HH:mm and applied to the parsed journey date. If parsing
        // throws, the stack trace is printed and the date goes out without that time applied.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        try {
            DateUtils.copyTimeOfDay(sdf.parse(departTimeView.getText().toString()), date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        refundRequest.setJourneyDate(date.getTime());
        // Spinner position 0 becomes 1 passenger, so the first entry stands for one passenger.
        refundRequest.setPassengers(passengersSpinner.getSelectedItemPosition() + 1);
        // The class code is the text after the first hyphen, up to any second one. For example, an
        // item "Label-CODE" yields "CODE".
        refundRequest.setRefundClassEnum(RefundClassEnum.fromCode(
                ((String) trainClassSpinner.getSelectedItem()).split("-")[1]));
        // Kept in the field so handleLoadResult can pass the same amount to the detail screen.
        requestedAmount = Long.parseLong(ticketAmountField.getText().toString());
        refundRequest.setAmount(requestedAmount);

        Bundle args = new Bundle();
        args.putSerializable("KEY_REFUND_REQUEST", refundRequest);
        // Restarting id 1 replaces any earlier loader with one for this request. forceLoad then
        // starts the load.
        getSupportLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on every pause also keeps the inputs when the user moves on to the detail screen.
        saveInputs();
    }

    private void saveInputs() {
        // getPreferences is a preferences file private to this activity.
        SharedPreferences.Editor prefsEditor = getPreferences(Context.MODE_PRIVATE).edit();
        prefsEditor.putString("KEY_JOURNEY_DATE", journeyDateView.getText().toString());
        prefsEditor.putString("KEY_JOURNEY_TIME", departTimeView.getText().toString());
        prefsEditor.putInt("KEY_NO_OF_PASSENGERS_INDEX",
                passengersSpinner.getSelectedItemPosition());
        prefsEditor.putInt("KEY_CLASS_INDEX", trainClassSpinner.getSelectedItemPosition());
        prefsEditor.putString("KEY_TICKET_AMOUNT", ticketAmountField.getText().toString().trim());
        prefsEditor.apply();
    }

    private void restoreInputs() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        String journeyDate = prefs.getString("KEY_JOURNEY_DATE", "");
        if (StringUtils.isNotEmpty(journeyDate)) {
            Date date = DateUtils.parseDateOrNull("dd/MM/yyyy", journeyDate);
            // A saved date before today is not restored. The time is restored only together with
            // its date, so an expired date leaves both empty.
            if (!DateUtils.isBeforeToday(date)) {
                journeyDateView.setText(journeyDate);
                departTimeView.setText(prefs.getString("KEY_JOURNEY_TIME", ""));
            }
        }
        // Both spinners fall back to their first entry when nothing was saved.
        passengersSpinner.setSelection(prefs.getInt("KEY_NO_OF_PASSENGERS_INDEX", 0));
        trainClassSpinner.setSelection(prefs.getInt("KEY_CLASS_INDEX", 0));
        ticketAmountField.setText(prefs.getString("KEY_TICKET_AMOUNT", ""));
    }

    private void showTimePicker(Calendar calendar) {
        TimePickerFragment timePicker = TimePickerFragment.newInstance(calendar, true,
                1);
        // The picker reports back through onTimeSelected on this activity.
        timePicker.setTimeSelectedListener(this);
        timePicker.show(getSupportFragmentManager(), "fragment_time_picker");
    }

    @Override
    public void onTimeSelected(Calendar calendar) {
        // Only the time is shown as text. The Calendar is kept just to seed the next picker.
        departureCalendar = calendar;
        departTimeView.setText(com.jalrono.train.ixitrain.util.AppUtils.formatTime24(departureCalendar.getTime()));
    }
}
