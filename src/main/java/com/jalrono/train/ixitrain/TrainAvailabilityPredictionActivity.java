/*
 * Fetches seat availability for one train journey, asks a prediction service for each date's
 * confirmation chance, and lists the results. onCreate reads the journey from the launching intent
 * and starts the availability loader. When rows come back, each row after the first becomes both a
 * prediction request item and a REQUESTED list row in predictionDays. The prediction callback then
 * calls displayPredictions, which marks rows RESULT or ERROR and saves the matched ones. With no
 * availability rows, a cached-availability loader runs instead, and the activity hands its outcome
 * back to the caller and finishes.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.pnrprediction.loader.PnrPredictionLoader;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequest;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionRequestItem;
import com.jalrono.mypnrlib.pnrprediction.model.PnrPredictionResponse;
import com.jalrono.train.ixitrain.loader.AvailabilityLoader;
import com.jalrono.train.ixitrain.loader.TrainAvailabilityLoader;
import com.jalrono.train.ixitrain.model.Availability;
import com.jalrono.train.ixitrain.model.AvailabilityPredictionData;
import com.jalrono.train.ixitrain.model.AvailabilityResponse;
import com.jalrono.train.ixitrain.model.PnrPredictionListItem;
import com.jalrono.train.ixitrain.model.PnrPredictionResponseDay;
import com.jalrono.train.ixitrain.model.RequestStatus;
import com.jalrono.train.ixitrain.model.TrainAvailabilityResponse;
import com.jalrono.train.ixitrain.pnr_prediction.PnrPredictionAdapter;
import com.jalrono.train.ixitrain.tasks.SavePredictionDataTask;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The journey fields are set once in onCreate and read later by the loader callbacks, the save
 * step and the share code.
 */
public class TrainAvailabilityPredictionActivity extends BaseAppCompatActivity {
    private static final String TAG = TrainAvailabilityPredictionActivity.class.getSimpleName();

    /**
     * This is the adapter's backing list and is changed in place, so notifyDataSetChanged shows
     * new rows and statuses. It stays null when there was no launching intent, which the share
     * menu checks.
     */
    private ArrayList<PnrPredictionResponseDay> predictionDays;
    private PnrPredictionAdapter adapter;
    private ListView predictionListView;
    private String subtitle;
    private LinearLayout noAvailabilityLayout;
    /**
     * Created in the availability loader's onCreateLoader. dismissProgress sets it back to null,
     * so a second dismiss does nothing.
     */
    private ProgressDialog progressDialog;

    private String trainNumber;
    private String originCode;
    private String destinationCode;
    private Date boardingDate;
    private String travelClass;
    private String quota;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_prediction);
        // Without an intent nothing is loaded and predictionDays stays null; only the banner below
        // is attached.
        if(getIntent() != null) {
            trainNumber     = getIntent().getStringExtra(KEY_TRAIN_NUMBER);
            originCode      = getIntent().getStringExtra(KEY_ORIGIN_CODE);
            destinationCode = getIntent().getStringExtra(KEY_DESTINATION_CODE);
            // boardingDate is needed both for the day and month sent to the availability loader
            // and for the cached lookup date in loadCachedAvailability.
            boardingDate    = (Date) getIntent().getSerializableExtra(KEY_BOARDING_DATE);
            travelClass     = getIntent().getStringExtra(KEY_CLASS);
            quota           = getIntent().getStringExtra(KEY_QUOTA);

            subtitle = getIntent().getStringExtra(KEY_SUBTITLE);

            getSupportActionBar().setTitle(R.string.avail_prediction);
            getSupportActionBar().setSubtitle(subtitle);

            // The adapter is created before setupListView, because setupListView attaches it to
            // the list.
            predictionDays = new ArrayList<PnrPredictionResponseDay>();
            adapter = new PnrPredictionAdapter(this, R.layout.row_pnr_prediction_status,
                    predictionDays);

            setupListView();

            // The boarding date is split into day and month strings with no zero padding, so the
            // fifth day is sent as "5".
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(boardingDate);

            Bundle bundle = new Bundle();
            bundle.putString(KEY_TRAIN_NUMBER, trainNumber);
            bundle.putString(KEY_DAY_OF_MONTH, "" + calendar.get(Calendar.DAY_OF_MONTH));
            // Calendar.MONTH is zero-based, so one is added; the eleventh zero-based month is sent
            // as "12".
            bundle.putString(KEY_MONTH_OF_YEAR, "" + (calendar.get(Calendar.MONTH) + 1));
            bundle.putString(KEY_ORIGIN_CODE, originCode);
            bundle.putString(KEY_DESTINATION_CODE, destinationCode);
            bundle.putString(KEY_CLASS, travelClass);
            bundle.putString(KEY_QUOTA, quota);
            // restartLoader replaces any earlier loader with this id, and forceLoad asks the new
            // one to load now. Its callbacks continue the chain.
            getSupportLoaderManager().restartLoader(LOADER_ID_FETCH_AVAILABILITY, bundle, availabilityLoaderCallbacks)
                    .forceLoad();
        }
        // The banner is attached whether or not an intent was present.
        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    private void setupListView() {
        predictionListView = (ListView) findViewById(R.id.lv_prediction_responses);

        // A single-line row is inflated as a footer to hold the small disclaimer text under the
        // predictions.
        View v = LayoutInflater.from(this).inflate(android.R.layout.simple_list_item_1, null);
        TextView footer = (TextView) v.findViewById(android.R.id.text1);
        footer.setTextSize(10f);
        footer.setText(R.string.prediction_disclaimer_test);
        footer.setTypeface(FontUtils.getRegularTypeface());
        // The footer has no data and is not selectable. It is added before setAdapter, which older
        // platform versions require for header and footer views.
        predictionListView.addFooterView(v, null, false);

        predictionListView.setAdapter(adapter);

        // This layout is shown in place of the list when the availability fetch returns no rows.
        noAvailabilityLayout =
                (LinearLayout) findViewById(R.id.ll_no_availability_prediction_found);
        ((TextView)findViewById(R.id.tv_modify_search)).setTypeface(FontUtils.getBoldTypeface());
        // "Modify search" just closes this screen, returning to whatever launched it.
        findViewById(R.id.tv_modify_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Merges prediction results into the rows already in predictionDays and refreshes the list.
     * With isError set, every row becomes ERROR and responses is never read, so it may be
     * null. Otherwise each row gets the first response whose journey date equals the row's travel
     * date and whose class matches case-insensitively. Rows without such a match become ERROR.
     */
    private void displayPredictions(ArrayList<PnrPredictionResponse> responses,
                                    boolean isError) {
        // key - journey date, value - all the classes under that date
        HashMap<Date, ArrayList<PnrPredictionResponse>> responsesByDate
                = new HashMap<Date, ArrayList<PnrPredictionResponse>>();
        ArrayList<PnrPredictionListItem> resultItems = new ArrayList<PnrPredictionListItem>();

        // Responses are grouped by journey date so that each row only scans the classes for its
        // own date.
        if(!isError) {
            for (PnrPredictionResponse response : responses) {
                // HashMap keys compare with Date.equals, so a response groups with a row only when
                // both dates are the same instant to the millisecond.
                if (responsesByDate.containsKey(response.getJourneyDate())) {
                    ArrayList<PnrPredictionResponse> arrayList = responsesByDate.get(response.getJourneyDate());
                    arrayList.add(response);
                } else {
                    ArrayList<PnrPredictionResponse> arrayList = new ArrayList<PnrPredictionResponse>();
                    arrayList.add(response);
                    responsesByDate.put(response.getJourneyDate(), arrayList);
                }
            }
        }

        // Each day holds one or two items, one per booking class column, as built by
        // buildPredictionDays.
        for (PnrPredictionResponseDay day : predictionDays) {
            for (int i = 0; i < day.getPnrPredictionListItems().size(); i++) {
                PnrPredictionListItem item = day.getPnrPredictionListItems().get(i);

                if(isError) {
                    item.setStatus(RequestStatus.ERROR);
                } else {
                    if (responsesByDate.containsKey(item.getTravelDate())) {
                        ArrayList<PnrPredictionResponse> predictionResponses = responsesByDate.get(item.getTravelDate());
                        // The item is set to ERROR first, so it keeps that status if no response
                        // on its date carries its class.
                        item.setStatus(RequestStatus.ERROR);

                        for (PnrPredictionResponse response : predictionResponses) {
                            // The first class match wins. For a row of class "3A" on a date with
                            // responses "2A" and "3A", only the "3A" confirmation chance is
                            // stored.
                            if (item.getBookingClass().equalsIgnoreCase(response.getJourneyClass())) {
                                item.setStatus(RequestStatus.RESULT);
                                item.setPrediction(response.getConfirmationChance());
                                resultItems.add(item);
                                break;
                            }
                        }
                    } else {
                        item.setStatus(RequestStatus.ERROR);
                    }
                }
            }
        }

        // Status changes are made on the shared item objects, so a single refresh updates every
        // row.
        adapter.notifyDataSetChanged();
        // Only rows that received a real prediction are persisted.
        PnrPredictionResponseDay resultDay = new PnrPredictionResponseDay();
        // resultItems holds only the RESULT items, gathered into one day purely so they fit the
        // save method's input.
        resultDay.setPnrPredictionListItems(resultItems);
        ArrayList<PnrPredictionResponseDay> resultDays = new ArrayList<PnrPredictionResponseDay>();
        resultDays.add(resultDay);
        saveAvailabilityPredictions(resultDays);
    }

    private LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>> pnrPredictionLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<ArrayList<PnrPredictionResponse>>() {
                @Override
                public Loader<ArrayList<PnrPredictionResponse>> onCreateLoader(int id, Bundle bundle) {
                    // The request built in the availability callback arrives serialized in the
                    // bundle under KEY_PNR_PREDICTION_REQUEST.
                    return new PnrPredictionLoader(TrainAvailabilityPredictionActivity.this,
                            (PnrPredictionRequest)bundle.getSerializable(KEY_PNR_PREDICTION_REQUEST));
                }

                @Override
                public void onLoadFinished(final Loader<ArrayList<PnrPredictionResponse>> loader,
                                           final ArrayList<PnrPredictionResponse> predictions) {
                    TrainAvailabilityPredictionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null or empty list takes the error path, where every row becomes
                            // ERROR. The null list is passed but not read there.
                            if(predictions != null && predictions.size() > 0) {
                                displayPredictions(predictions, false);
                            } else {
                                displayPredictions(predictions, true);
                            }
                        }
                    });
                }

                @Override
                public void onLoaderReset(Loader<ArrayList<PnrPredictionResponse>> loader) {
                }
            };

    private LoaderManager.LoaderCallbacks<AvailabilityResponse> availabilityLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<AvailabilityResponse>() {
                @Override
                public Loader<AvailabilityResponse> onCreateLoader(int id, Bundle args) {
                    // The dialog stays up from the availability fetch until dismissProgress runs
                    // in either the success branch or the cached-availability callback.
                    progressDialog = ProgressDialog.show(TrainAvailabilityPredictionActivity.this,
                            getString(R.string.please_wait),
                            getString(R.string.load_train_availability), true, true);
                    // This overrides the cancelable flag given to show, so the back key cannot
                    // dismiss the dialog.
                    progressDialog.setCancelable(false);
                    return new AvailabilityLoader(TrainAvailabilityPredictionActivity.this,
                            args.getString(KEY_TRAIN_NUMBER),
                            args.getString(KEY_DAY_OF_MONTH),
                            args.getString(KEY_MONTH_OF_YEAR),
                            args.getString(KEY_ORIGIN_CODE),
                            args.getString(KEY_DESTINATION_CODE),
                            args.getString(KEY_CLASS),
                            args.getString(KEY_QUOTA));
                }

                @Override
                public void onLoadFinished(Loader<AvailabilityResponse> loader,
                                           final AvailabilityResponse availabilityResponse) {
                    // Success needs a response with at least one row, but only rows after the
                    // first become request items. A single-row response therefore sends a request
                    // with no items.
                    if(availabilityResponse != null && availabilityResponse.getTrainAvlList() != null
                            && availabilityResponse.getTrainAvlList().size() > 0) {
                        PnrPredictionRequest request = new PnrPredictionRequest();
                        request.setTrainNumber(trainNumber);
                        // The booking time is the current moment, not the boarding date.
                        request.setBookingTime(new Date(System.currentTimeMillis()));
                        request.setSource(originCode);
                        request.setDestination(destinationCode);

                        // the first row holds the booking classes of both
                        // columns, which are then applied to the other
                        // dates in the list
                        String firstBookingClass = "", secondBookingClass = "";
                        ArrayList<PnrPredictionRequestItem> itemList
                                = new ArrayList<PnrPredictionRequestItem>();
                        // Row 0 only supplies the two class codes. Each later row adds one item
                        // for the first column, plus one for the second when that value is
                        // present.
                        for (int i = 0;
                             i < availabilityResponse.getTrainAvlList().size();
                             i++) {
                            Availability availability = availabilityResponse.getTrainAvlList().get(i);
                            if(i == 0) {
                                // The class code is taken from the last two characters of the
                                // first row's value; a value ending in "2A" gives "2A".
                                firstBookingClass = availability.getC1Avl().substring(availability.getC1Avl().length()-2,
                                        availability.getC1Avl().length());
                                if(StringUtils.hasValue(availability.getC2Avl())) {
                                    secondBookingClass = availability.getC2Avl().substring(availability.getC2Avl().length()-2,
                                            availability.getC2Avl().length());
                                }
                            } else {
                                PnrPredictionRequestItem item = new PnrPredictionRequestItem();
                                item.setBookingClass(firstBookingClass);
                                item.setCurrentStatus(availability.getC1Avl());
                                // The request carries the row's date string unparsed, while
                                // buildPredictionDays parses the same string into a Date for the
                                // list rows.
                                item.setTravelDate(availability.getDate());
                                itemList.add(item);


                                if(StringUtils.hasValue(availability.getC2Avl())) {
                                    PnrPredictionRequestItem secondItem = new PnrPredictionRequestItem();
                                    secondItem.setBookingClass(secondBookingClass);
                                    secondItem.setCurrentStatus(availability.getC2Avl());
                                    secondItem.setTravelDate(availability.getDate());
                                    itemList.add(secondItem);
                                }
                            }
                        }

                        request.setItems(itemList);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(KEY_PNR_PREDICTION_REQUEST, request);
                        // The prediction loader starts before the list rows are added below.
                        // displayPredictions only updates rows already in predictionDays.
                        getSupportLoaderManager().restartLoader(LOADER_ID_PNR_PREDICTION, bundle,
                                pnrPredictionLoaderCallbacks).forceLoad();
                        dismissProgress();
                        TrainAvailabilityPredictionActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                noAvailabilityLayout.setVisibility(View.GONE);
                                predictionListView.setVisibility(View.VISIBLE);
                                // The rows are built from the same response as the request, so
                                // each request item has a matching REQUESTED list item.
                                predictionDays.addAll(buildPredictionDays(availabilityResponse));
                                adapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // The progress dialog stays up here. The cached-availability callback
                        // dismisses it and then finishes the activity.
                        noAvailabilityLayout.setVisibility(View.VISIBLE);
                        predictionListView.setVisibility(View.GONE);
                        loadCachedAvailability();
                    }
                }

                @Override
                public void onLoaderReset(Loader<AvailabilityResponse> loader) {
                }
            };

    private LoaderManager.LoaderCallbacks<TrainAvailabilityResponse> cachedAvailabilityLoaderCallbacks =
            new LoaderManager.LoaderCallbacks<TrainAvailabilityResponse>() {
                @Override
                public Loader<TrainAvailabilityResponse> onCreateLoader(int id, Bundle bundle) {
                    // The constructor takes origin, destination, train number, quota, class and
                    // date, in that order, not the order the bundle was filled.
                    return new TrainAvailabilityLoader(TrainAvailabilityPredictionActivity.this,
                            bundle.getString(KEY_ORIGIN_CODE),
                            bundle.getString(KEY_DESTINATION_CODE),
                            bundle.getString(KEY_TRAIN_NUMBER),
                            bundle.getString(KEY_QUOTA),
                            bundle.getString(KEY_CLASS),
                            bundle.getString(KEY_BOARDING_DATE));
                }

                @Override
                public void onLoadFinished(Loader<TrainAvailabilityResponse> loader,
                                           TrainAvailabilityResponse response) {
                    // This ends the dialog left showing by the failed availability fetch.
                    dismissProgress();
                    Intent intent = new Intent();
                    // The cached response travels back under KEY_CACHED_AVAILABILITY. Without one,
                    // a toast is shown and the intent carries no extra.
                    if(response != null) {
                        intent.putExtra(KEY_CACHED_AVAILABILITY, response);
                    } else {
                        SuperToast.create(TrainAvailabilityPredictionActivity.this, getString(R.string.predication_not_available), 2750, SuperToast.Animations.FLYIN).show();
                    }
                    // RESULT_OK is returned in both cases, so the caller can only tell them apart
                    // by whether the extra is present.
                    setResult(RESULT_OK, intent);
                    finish();
                }

                @Override
                public void onLoaderReset(Loader<TrainAvailabilityResponse> loader) {

                }
            };

    /**
     * This follows the same row rules as the request loop in the availability callback: row 0
     * gives the class codes and is not listed. Four rows with both columns filled give three days
     * of two items each.
     */
    private ArrayList<PnrPredictionResponseDay> buildPredictionDays(AvailabilityResponse availabilityResponse) {
        ArrayList<PnrPredictionResponseDay> days = new ArrayList<PnrPredictionResponseDay>();
        // the first row holds the booking classes of both
        // columns, which are then applied to the other
        // dates in the list
        String firstBookingClass = "", secondBookingClass = "";
        for (int i = 0; i < availabilityResponse.getTrainAvlList().size();i++) {
            Availability availability = availabilityResponse.getTrainAvlList().get(i);
            if (i == 0) {
                firstBookingClass = availability.getC1Avl().substring(availability.getC1Avl().length() - 2,
                        availability.getC1Avl().length());
                if (StringUtils.hasValue(availability.getC2Avl())) {
                    secondBookingClass = availability.getC2Avl().substring(availability.getC2Avl().length() - 2,
                            availability.getC2Avl().length());
                }
            } else {
                ArrayList<PnrPredictionListItem> itemList = new ArrayList<PnrPredictionListItem>();
                PnrPredictionListItem item = new PnrPredictionListItem();
                item.setBookingClass(firstBookingClass);
                item.setSeatStatus(availability.getC1Avl());
                // Row dates are parsed with day-month-year and dashes; displayPredictions needs
                // the result to equal the response's journey date.
                item.setTravelDate(DateUtils.parse("dd-MM-yyyy", availability.getDate()));
                // REQUESTED marks a row still waiting for displayPredictions to set RESULT or
                // ERROR.
                item.setStatus(RequestStatus.REQUESTED);
                itemList.add(item);

                if (StringUtils.hasValue(availability.getC2Avl())) {
                    PnrPredictionListItem secondItem = new PnrPredictionListItem();
                    secondItem.setBookingClass(secondBookingClass);
                    secondItem.setSeatStatus(availability.getC2Avl());
                    secondItem.setTravelDate(DateUtils.parse("dd-MM-yyyy", availability.getDate()));
                    secondItem.setStatus(RequestStatus.REQUESTED);
                    itemList.add(secondItem);
                }

                PnrPredictionResponseDay day = new PnrPredictionResponseDay();
                day.setPnrPredictionListItems(itemList);
                days.add(day);
            }
        }
        return days;
    }

    private void loadCachedAvailability() {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ORIGIN_CODE,originCode);
        bundle.putString(KEY_DESTINATION_CODE,destinationCode);
        bundle.putString(KEY_TRAIN_NUMBER,trainNumber);
        bundle.putString(KEY_CLASS,travelClass);
        // Only the part of the quota before the first dash is sent, so "AB-CD" becomes "AB", and a
        // quota without a dash is sent whole.
        bundle.putString(KEY_QUOTA, quota.split("-")[0]);
        // The cached lookup wants the boarding date as day, month and four-digit year with no
        // separators.
        bundle.putString(KEY_BOARDING_DATE, DateUtils.formatDate(boardingDate,"ddMMyyyy"));
        getSupportLoaderManager().restartLoader(LOADER_ID_FETCH_CACHED_AVAILABILITY, bundle, cachedAvailabilityLoaderCallbacks)
                .forceLoad();
    }

    /**
     * The null check lets both the success path and the cached callback call this without tracking
     * who dismissed first.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_prediction, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Returning true keeps the menu shown whatever the base class returned.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {
            case R.id.menu_share:
                // predictionDays is null only when no intent was given. Sharing an empty list
                // still sends the header and trailer text.
                if(predictionDays != null) {
                    shareText();
                }
                processed = true;
                break;
            default: processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    /**
     * The header uses the action bar subtitle. Each day adds its date once, taken from its first
     * item, then one line per item with class, seat status and the likelihood label for its
     * prediction, with a blank line after each day.
     */
    private String buildShareText(ArrayList<PnrPredictionResponseDay> predictionResponseDays) {
        StringBuilder sb = new StringBuilder();
        sb.append(String.format(getString(R.string.the_prediction), subtitle)).append("\n");
        for(int i=0;i<predictionResponseDays.size();i++) {
            for(int j=0;j<predictionResponseDays.get(i).getPnrPredictionListItems().size();j++) {
                PnrPredictionListItem item = predictionResponseDays.get(i).getPnrPredictionListItems().get(j);
                if(j == 0) {
                    sb.append(DateUtils.formatDate(item.getTravelDate(),"EEE, dd MMM"));
                }
                sb.append("\n");
                sb.append(item.getBookingClass() + "- ");
                sb.append(item.getSeatStatus() + ", ").
                        append(String.format(getString(R.string.confirm_chances),
                                com.jalrono.train.ixitrain.util.AppUtils.getLikelihoodLabel(item.getPrediction())));
            }
            sb.append("\n").append("\n");
        }

        sb.append("\n").append(getString(R.string.to_enjoy_awesome));
        return sb.toString();
    }

    private void shareText() {
        // A plain-text ACTION_SEND lets the user pick any app that accepts text.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, buildShareText(predictionDays));
        intent.setType("text/plain");
        startActivity(intent);
        // The share is recorded as an analytics event after the chooser has been started.
        JalronoTracker.getInstance().trackEvent(this, "TrainAvailabilityPredictionActivity", "share_train_predication");
    }

    /**
     * Maps two-character class codes to display names. toString returns the display name, and
     * fromCode looks a name up by code.
     */
    public enum BookingClass {
        SLEEPAR("Sleeper", "SL"),
        THREE_AC("3 Tier Sleeper", "3A"),
        THREE_AC_ECO("3 Tier Sleeper (Economy)", "3E"),
        TWO_AC("2 Tier Sleeper", "2A"),
        ONE_AC("1 Tier Sleeper", "1A"),
        EC_SHATABDI("EC-Shatabdi", "EC"),
        CC_SHATABDI("CC-Chair Car", "CC"),
        SECOND_SITTING("Second Sitting", "2S"),
        FIRST_CLASS("First Class", "FC");

        private String clazz;
        private String value;

        BookingClass(String clazz, String value) {
            this.clazz = clazz;
            this.value = value;
        }

        public static BookingClass fromCode(String code) {
            for (BookingClass b : BookingClass.values()) {
                // Codes must match exactly, including case. An unknown or null code returns null.
                if (b.getValue().equals(code)) {
                    return b;
                }
            }
            return null;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            return clazz;
        }
    }

    /**
     * These strings name the intent extras read in onCreate and the keys of the loader argument
     * bundles.
     */
    private static final String KEY_TRAIN_NUMBER           = "KEY_TRAIN_NUMBER";
    private static final String KEY_ORIGIN_CODE            = "KEY_ORIGIN_CODE";
    private static final String KEY_DESTINATION_CODE       = "KEY_DESTINATION_CODE";
    private static final String KEY_BOARDING_DATE          = "KEY_BOARDING_DATE";
    private static final String KEY_CLASS                  = "KEY_CLASS";
    private static final String KEY_QUOTA                  = "KEY_QUOTA";
    private static final String KEY_SUBTITLE               = "KEY_SUBTITLE";
    private static final String KEY_DAY_OF_MONTH           = "KEY_DAY_OF_MONTH";
    private static final String KEY_MONTH_OF_YEAR          = "KEY_MONTH_OF_YEAR";
    private static final String KEY_PNR_PREDICTION_REQUEST = "KEY_PNR_PREDICTION_REQUEST";
    private static final String KEY_CACHED_AVAILABILITY    = "KEY_CACHED_AVAILABILITY";

    /**
     * Each loader uses its own id, so restarting one does not replace another.
     */
    private static final int LOADER_ID_FETCH_AVAILABILITY            = 2;
    private static final int LOADER_ID_PNR_PREDICTION                = 3;
    private static final int LOADER_ID_FETCH_CACHED_AVAILABILITY     = 4;

    /**
     * Turns the matched items into save records that carry the journey fields, and starts a
     * background task only when at least one record was built.
     */
    private void saveAvailabilityPredictions(ArrayList<PnrPredictionResponseDay> predictionDays) {
        List<AvailabilityPredictionData> availabilityPredictionDataList = new ArrayList<>();

        try {
            if (predictionDays != null && !predictionDays.isEmpty()) {
                for (PnrPredictionResponseDay predictionResponseDay : predictionDays) {
                    for (PnrPredictionListItem pnrPredictionListItem : predictionResponseDay.getPnrPredictionListItems()) {
                        AvailabilityPredictionData availabilityPredictionData = new AvailabilityPredictionData();
                        availabilityPredictionData.setOriginCode(originCode);
                        availabilityPredictionData.setDestinationCode(destinationCode);
                        // The quota is cut at the first dash, the same way as in
                        // loadCachedAvailability.
                        availabilityPredictionData.setQuota(quota.split("-")[0]);
                        availabilityPredictionData.setTrainNumber(trainNumber);
                        availabilityPredictionData.setTravelDate(
                                DateUtils.formatDate(pnrPredictionListItem.getTravelDate(), "ddMMyyyy"));
                        // The stored prediction is scaled to a percentage, so a chance of 0.85 is
                        // saved as 85.0.
                        availabilityPredictionData.setPrediction(pnrPredictionListItem.getPrediction() * 100.0);
                        availabilityPredictionData.setBookingClass(pnrPredictionListItem.getBookingClass());
                        availabilityPredictionData.setSeatStatus(pnrPredictionListItem.getSeatStatus());
                        availabilityPredictionDataList.add(availabilityPredictionData);
                    }
                }

                // A call with no RESULT items builds no records, and no task is started.
                if (!availabilityPredictionDataList.isEmpty()) {
                    new SavePredictionDataTask(availabilityPredictionDataList).execute();
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Once the permission is granted, the list is shared as an image; otherwise the predictions
     * are shared as text, as in shareText.
     */
    private PermissionListener sharePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse response) {
            // share the prediction list as an image
            Uri bmpUri = null;
            // The list view is saved to a PNG file named after the train number, and the file URI
            // is attached as the shared stream.
            bmpUri = Uri.fromFile(AppUtils.saveViewAsImage(predictionListView, trainNumber + ".png"));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, getResources()
                    .getString(R.string.to_enjoy_awesome));
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            startActivity(shareIntent);
            JalronoTracker.getInstance().trackEvent(TrainAvailabilityPredictionActivity.this, "TrainAvailabilityPredictionActivity", "share_train_predication");
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse response) {
            // fall back to sharing the predictions as plain text
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            // This builds the same text as shareText, from the current predictionDays.
            shareIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(predictionDays));
            shareIntent.setType("text/plain");
            startActivity(shareIntent);
            JalronoTracker.getInstance().trackEvent(TrainAvailabilityPredictionActivity.this, "TrainAvailabilityPredictionActivity", "share_train_predication");
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permission,
                                                       PermissionToken token) {
            // The request simply continues with no rationale shown, so the system permission
            // prompt appears.
            token.continuePermissionRequest();
        }
    };
}
