/*
 * Builds a card for one train trip: train number and name, boarding and deboarding times and
 * codes, the status of each passenger, live running status and a cab booking button. onCreateView
 * reads the itinerary and the departure flag from the arguments and fills in the fixed fields. It
 * then starts up to three asynchronous paths: a cab provider check that shows the button, a status
 * subscription that reports back through onStatusReceived, and, while the chart is not prepared, a
 * loader that fetches an updated itinerary. The itinerary and isDeparture fields are shared by all
 * of these callbacks. refreshDepartureState, run from the loader and status callbacks, can switch
 * the card from the boarding side to the arrival side.
 */
package com.jalrono.train.ixitrain.fragments;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.cabslib.booking.models.ProviderList;
import com.jalrono.cabslib.search.task.CabProviderTask;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.StringUtils;
import com.jalrono.mypnrlib.loader.UpdateTripLoader;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.model.train.TrainPax;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.model.NewTrainStatus;
import com.jalrono.train.ixitrain.util.AppUtils;
import com.jalrono.train.ixitrain.util.TrainStatusUpdater;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecentTripFragment extends Fragment implements TrainStatusUpdater.StatusCallback {

    /**
     * Receives a cab request from the card. departure is true for a cab to the boarding station
     * and false for a cab from the deboarding station, and cabCode is that station's code as
     * passed by bookCab.
     */
    public interface CabBookingCallback {

        void onBookCab(boolean departure, String cabCode);
    }

    public static final String TAG = RecentTripFragment.class.getSimpleName();

    public static final String CLASS_NAME = RecentTripFragment.class.getCanonicalName();

    private TrainItinerary itinerary;

    private ImageView paxImage;

    private Button cabBookButton;

    private TableLayout primaryStatusTable;

    private TableRow extraStatusRow;

    private TextView[] primaryStatusViews;

    private TableLayout secondaryStatusTable;

    private TextView[] secondaryStatusViews;

    private LinearLayout runningStatusContainer;

    private LinearLayout seatContainer;

    private TextView delayInfoView;

    private TextView chartPreparedView;

    private TextView runningStatusView;

    /**
     * True while the card describes boarding. Only refreshDepartureState changes it after
     * creation, and only from true to false, never back.
     */
    private boolean isDeparture;

    /**
     * Set by the host through setCabCallback. While it is null, tapping the cab button does
     * nothing, even after a successful login.
     */
    private CabBookingCallback cabCallback;

    /**
     * The argument keys must match the ones onCreateView reads. isDeparture is stored with
     * putSerializable and read back with getBoolean.
     */
    public static RecentTripFragment newInstance(TrainItinerary itinerary, boolean isDeparture) {
        RecentTripFragment fragment = new RecentTripFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_TRAIN_ITINERARY", itinerary);
        bundle.putSerializable("KEY_IS_DEPARTURE", isDeparture);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCabCallback(CabBookingCallback cabCallback) {
        this.cabCallback = cabCallback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the inflated root gets no layout params from the container.
        View view = inflater.inflate(R.layout.fragment_train_home_page_recent_trip, null);
        bindViews(view);

        // Needs arguments set by newInstance. Without them getArguments returns null and these
        // reads fail.
        itinerary = (TrainItinerary) getArguments().getSerializable("KEY_TRAIN_ITINERARY");
        isDeparture = getArguments().getBoolean("KEY_IS_DEPARTURE");

        // The click handler reads the itinerary field when tapped, so the detail screen gets the
        // loader's updated itinerary if one has arrived.
        view.findViewById(R.id.ll_recent_trip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JalronoTracker.getInstance().trackEvent(getActivity(), TAG, "train_home_page_recent_trip");
                Intent intent = new Intent().setClassName(getActivity(), "com.jalrono.train.mypnr.TrainPnrDetailActivity");
                intent.putExtra("com.jalrono.mypnr.TRIP", itinerary);
                startActivity(intent);
            }
        });

        // With no itinerary, only the click listener is set. The texts keep their layout defaults
        // and no cab check, status subscription or loader is started.
        if (itinerary != null) {
            ((TextView)view.findViewById(R.id.tv_train_number)).setText(itinerary.getTrainNumber());
            ((TextView)view.findViewById(R.id.tv_train_name)).setText(itinerary.getTrainName());

            TextView departureTimeTextView = (TextView)view.findViewById(R.id.tv_depart_time);
            // The time is formatted in Asia/Kolkata. A journey date that formats to exactly
            // "00:00" hides the view, like a null date does, while 14:35 shows "14:35 ". The
            // trailing space separates the time from the station code.
            if (itinerary.getJourneyDate() != null && !"00:00".equals(DateUtils.formatDate(itinerary.getJourneyDate(), "HH:mm", "Asia/Kolkata"))) {
                departureTimeTextView.setText(DateUtils.formatDate(itinerary.getJourneyDate(), "HH:mm", "Asia/Kolkata") + " ");
            } else {
                departureTimeTextView.setVisibility(View.GONE);
            }

            ((TextView)view.findViewById(R.id.tv_origin_code)).setText(itinerary.getBoardingStationCode());

            TextView arriveTimeTextView = (TextView)view.findViewById(R.id.tv_arrive_time);
            // The arrival time appears only when a deboard time exists and the itinerary reports
            // its schedule as updated. Otherwise the view is removed from the layout.
            if (itinerary.getScheduledDeboardTime() != null && itinerary.isScheduleUpdated()) {
                arriveTimeTextView.setText(DateUtils.formatDate(itinerary.getScheduledDeboardTime(), "HH:mm", "Asia/Kolkata") + " ");
            } else {
                arriveTimeTextView.setVisibility(View.GONE);
            }

            ((TextView)view.findViewById(R.id.tv_destination_code)).setText(itinerary.getDeboardingStationCode());

            // The cab button and the status tables depend on isDeparture, which the async work
            // started by refreshTrainInfo may later flip.
            updateCabButton();
            updateStatusTables();
            refreshTrainInfo();
        }

        return view;
    }

    /**
     * Caches every view the later updates touch. The six primary and four secondary status slots
     * are indexed by passenger position in updateStatusTables.
     */
    private void bindViews(View view) {
        paxImage = (ImageView)view.findViewById(R.id.iv_pax);
        paxImage.setVisibility(View.VISIBLE);

        cabBookButton = (Button)view.findViewById(R.id.btn_cab_book);
        cabBookButton.setTypeface(AppUtils.getLightTypeface(getActivity()));

        primaryStatusTable = (TableLayout)view.findViewById(R.id.tableLayout1);
        extraStatusRow = (TableRow)view.findViewById(R.id.tableRow2);
        primaryStatusViews = new TextView[6];
        primaryStatusViews[0] = (TextView)view.findViewById(R.id.status0);
        primaryStatusViews[1] = (TextView)view.findViewById(R.id.status1);
        primaryStatusViews[2] = (TextView)view.findViewById(R.id.status2);
        primaryStatusViews[3] = (TextView)view.findViewById(R.id.status3);
        primaryStatusViews[4] = (TextView)view.findViewById(R.id.status4);
        primaryStatusViews[5] = (TextView)view.findViewById(R.id.status5);

        secondaryStatusTable = (TableLayout)view.findViewById(R.id.tableLayout2);
        secondaryStatusViews = new TextView[4];
        secondaryStatusViews[0] = (TextView)view.findViewById(R.id.t2_status0);
        secondaryStatusViews[1] = (TextView)view.findViewById(R.id.t2_status1);
        secondaryStatusViews[2] = (TextView)view.findViewById(R.id.t2_status2);
        secondaryStatusViews[3] = (TextView)view.findViewById(R.id.t2_status3);

        delayInfoView = (TextView)view.findViewById(R.id.tv_delay_info);
        runningStatusView = (TextView)view.findViewById(R.id.tv_running_status);
        chartPreparedView = (TextView)view.findViewById(R.id.tv_chart_prepared);
        runningStatusContainer = (LinearLayout)view.findViewById(R.id.ll_running_status_container);
        seatContainer = (LinearLayout)view.findViewById(R.id.ll_seat_container);
    }

    /**
     * The label uses the station name, or the station code if the name is empty. " station" is
     * appended unless the name already contains "station" in any case: "New Delhi" becomes "New
     * Delhi station", while "Howrah Station" is kept. Departure uses the boarding station with
     * book_a_cab_to, arrival the deboarding station with book_cab_from. refreshDepartureState
     * calls this again after a flip, which hides the button and checks cabs for the new station.
     */
    private void updateCabButton() {
        String stationCode;
        if (isDeparture) {
            String boardingStationName = itinerary.getBoardingStationName();
            if (StringUtils.isEmpty(boardingStationName)) {
                boardingStationName = itinerary.getBoardingStationCode();
            }
            if (!boardingStationName.toLowerCase().contains("station")) {
                boardingStationName += " station";
            }
            cabBookButton.setText(String.format(getString(R.string.book_a_cab_to), boardingStationName));
            stationCode = itinerary.getBoardingStationCode();
        } else {
            String deboardingStationName = itinerary.getDeboardingStationName();
            if (StringUtils.isEmpty(deboardingStationName)) {
                deboardingStationName = itinerary.getDeboardingStationCode();
            }
            if (!deboardingStationName.toLowerCase().contains("station")) {
                deboardingStationName += " station";
            }
            cabBookButton.setText(String.format(getString(R.string.book_cab_from), deboardingStationName));
            stationCode = itinerary.getDeboardingStationCode();
        }

        // The button stays hidden until the availability check finds cab providers
        checkCabAvailability(stationCode);
        // The task reports its result in onPostExecute, after this method has returned, so the
        // button is already hidden before a provider result can reveal it.
        cabBookButton.setVisibility(View.GONE);

        // Copied into a final local so the anonymous listener can capture the station chosen
        // above.
        final String station = stationCode;
        cabBookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bookCab(isDeparture, station);
            }
        });
    }

    /**
     * Runs CabProviderTask for the station with the arguments null, "R" and the code. Only a
     * ProviderList result shows the button. A null result, any other AuthResult, or a fragment
     * that is gone or leaving keeps it hidden.
     */
    private void checkCabAvailability(String stationCode) {
        new CabProviderTask() {
            @Override
            protected void onPostExecute(AuthResult o) {
                handleResult(o);
            }

            protected void handleResult(AuthResult result) {
                // The task's own onPostExecute still runs before the checks below.
                super.onPostExecute(result);
                if (getActivity() == null || isDetached() || isRemoving() || result == null) {
                    return;
                }

                if (result instanceof ProviderList) {
                    cabBookButton.setVisibility(View.VISIBLE);
                }
            }
        }.execute(null, "R", stationCode);
    }

    /**
     * Seats are shown only on the departure side. Exactly four passengers use the 2x2 secondary
     * table, and any other count uses the six-slot primary table. Its second row appears only
     * above three passengers: with five, slots 0 to 4 are filled and slot 5 is hidden. Passengers
     * beyond the sixth are not shown. A passenger whose status PNRStatusEnum does not recognise
     * leaves that slot's visibility and text as they were.
     */
    private void updateStatusTables() {
        if (itinerary == null) {
            return;
        }

        if (isDeparture && itinerary.isChartPrepared()) {
            chartPreparedView.setVisibility(View.VISIBLE);
        } else {
            chartPreparedView.setVisibility(View.GONE);
        }

        if (!isDeparture) {
            seatContainer.setVisibility(View.GONE);
        } else {
            // Copies the passengers into a list for access by index. getPassengers must not return
            // null here.
            List<TrainPax> paxList = new ArrayList<>(itinerary.getPassengers());

            if (paxList.size() == 4) {
                primaryStatusTable.setVisibility(View.GONE);
                secondaryStatusTable.setVisibility(View.VISIBLE);

                for (int i = 0; i < paxList.size(); i++) {
                    TrainPax pax = paxList.get(i);
                    PNRStatusEnum statusEnum = PNRStatusEnum.getStatus(pax.getStatus());
                    if (statusEnum != null) {
                        secondaryStatusViews[i].setVisibility(View.VISIBLE);
                        secondaryStatusViews[i].setText(pax.getStatusForListview());
                        secondaryStatusViews[i].setTextColor(getContext().getResources().getColor(statusEnum.getColor()));
                    }
                }
            } else {
                secondaryStatusTable.setVisibility(View.GONE);
                primaryStatusTable.setVisibility(View.VISIBLE);
                // Four passengers never reach this branch, so in practice the extra row appears
                // only for five or more.
                if (paxList.size() > 3) {
                    extraStatusRow.setVisibility(View.VISIBLE);
                } else {
                    extraStatusRow.setVisibility(View.GONE);
                }

                for (int i = 0; i < 6; i++) {
                    if (i < paxList.size()) {
                        TrainPax pax = paxList.get(i);
                        PNRStatusEnum statusEnum = PNRStatusEnum.getStatus(pax.getStatus());
                        if (statusEnum != null) {
                            primaryStatusViews[i].setVisibility(View.VISIBLE);
                            primaryStatusViews[i].setText(pax.getStatusForListview());
                            primaryStatusViews[i].setTextColor(getContext().getResources().getColor(statusEnum.getColor()));
                        }
                    } else {
                        primaryStatusViews[i].setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each entry of the status list is a row holding a label at index 0 and a message at index 1.
     * The loop starts at 1, so the first row is always skipped. A "last location" row shows the
     * running status. A delay row for the current direction sets the delay view: a message
     * containing "no delay" shows green "on time @ CODE", and one containing "delayed" shows red,
     * as in "Delayed by 20 min @ ABC". Any other message leaves the delay view unchanged.
     */
    private void updateRunningStatus(final NewTrainStatus status) {
        if (status.getStatusList() != null && status.getStatusList().size() > 0) {
            for (int i = 1; i < status.getStatusList().size(); i++) {
                List<String> statusList = status.getStatusList().get(i);
                String message = statusList.get(1);
                // Labels are compared with localized strings, ignoring case.
                if (getString(R.string.last_location).equalsIgnoreCase(statusList.get(0))) {
                    runningStatusContainer.setVisibility(View.VISIBLE);
                    runningStatusView.setText(message);
                } else if ((isDeparture && getString(R.string.delay_departure).equalsIgnoreCase(statusList.get(0)))
                        || (!isDeparture && getString(R.string.delay_arrival).equalsIgnoreCase(statusList.get(0)))) {
                    if (message != null && message.toLowerCase().contains("no delay")) {
                        delayInfoView.setVisibility(View.VISIBLE);
                        delayInfoView.setTextColor(ContextCompat.getColor(getActivity(), R.color.green));
                        if (isDeparture) {
                            delayInfoView.setText(getString(R.string.on_time) + " @ " + itinerary.getBoardingStationCode());
                        } else {
                            delayInfoView.setText(getString(R.string.on_time) + " @ " + itinerary.getDeboardingStationCode());
                        }
                    } else if (message != null && message.toLowerCase().contains("delayed")) {
                        delayInfoView.setVisibility(View.VISIBLE);
                        delayInfoView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.holo_red_light));
                        if (isDeparture) {
                            delayInfoView.setText(message + " @ " + itinerary.getBoardingStationCode());
                        } else {
                            delayInfoView.setText(message + " @ " + itinerary.getDeboardingStationCode());
                        }
                    }
                }
            }
        }
    }

    /**
     * The status subscription always starts. The trip loader runs only while the chart is not
     * prepared, since prepared charts already carry final seat status.
     */
    private void refreshTrainInfo() {
        if (itinerary != null) {
            subscribeStatusUpdates();
            if (!itinerary.isChartPrepared()) {
                startTripLoader();
            }
        }
    }

    private void startTripLoader() {
        if (itinerary != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_TRAIN_ITINERARY", itinerary);
            // Uses the activity's loader manager with id 1. restartLoader drops any earlier loader
            // under that id, and forceLoad starts the fetch at once.
            getActivity().getSupportLoaderManager().restartLoader(1, bundle, tripLoaderCallbacks).forceLoad();
        }
    }

    /**
     * Builds an UpdateTripLoader from the itinerary in the bundle, and on success replaces the
     * fragment's itinerary and refreshes the seat tables.
     */
    private LoaderManager.LoaderCallbacks<TrainItinerary> tripLoaderCallbacks = new LoaderManager.LoaderCallbacks<TrainItinerary>() {
        @Override
        public Loader<TrainItinerary> onCreateLoader(int id, Bundle bundle) {
            TrainItinerary itinerary = (TrainItinerary)bundle.getSerializable("KEY_TRAIN_ITINERARY");
            return new UpdateTripLoader(getActivity(), itinerary);
        }

        @Override
        public void onLoadFinished(Loader<TrainItinerary> loader, TrainItinerary itinerary) {
            // The result can arrive after the activity has started finishing, when the views
            // should no longer be touched.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            if (itinerary != null) {
                // A null result keeps the old itinerary. The departure state is refreshed before
                // the tables so they follow a possibly flipped isDeparture; once arrival is shown,
                // the seat container is hidden.
                RecentTripFragment.this.itinerary = itinerary;
                refreshDepartureState();
                updateStatusTables();
            }
        }

        @Override
        public void onLoaderReset(Loader<TrainItinerary> loader) {

        }
    };

    /**
     * Registers this fragment as the StatusCallback, so updates come back through
     * onStatusReceived.
     */
    private void subscribeStatusUpdates() {
        TrainStatusUpdater.refreshItineraryStatus(itinerary, this, getActivity());
    }

    /**
     * A logged-in user goes straight to the host callback. Otherwise a login prompt appears, and
     * the callback runs only after a successful login, keeping the direction and station captured
     * at tap time. Login errors and cancels do nothing.
     */
    private void bookCab(final boolean departure, final String station) {
        if (!IxiAuth.getInstance().isLoggedIn()) {
            IxiAuth.getInstance().showLoginFragment(getActivity(), getResources().getString(R.string.login_book_cab), new BaseLazyLoginFragment.Callbacks() {
                @Override
                public void onLoginSuccessFull() {
                    if (cabCallback != null) {
                        cabCallback.onBookCab(departure, station);
                    }
                }

                @Override
                public void onLoginError() {

                }

                @Override
                public void onLoginCancelled() {

                }
            });
        } else if (cabCallback != null) {
            cabCallback.onBookCab(departure, station);
        }
    }

    // Switches to the arrival view once the updated boarding time has passed
    private void refreshDepartureState() {
        // Compares the current time with the updated board time, which must not be null. If
        // boarding was at 10:00 and a callback arrives at 10:05, the card switches to arrival and
        // rebuilds the cab button. The check is skipped once isDeparture is already false.
        if (isDeparture) {
            boolean afterBoardTime = new Date().after(itinerary.getUpdatedBoardTime());
            if (afterBoardTime) {
                isDeparture = false;
                updateCabButton();
            }
        }
    }

    /**
     * Ignores updates when the fragment is not attached. After refreshing the direction, it
     * accepts only a status whose station code equals the boarding code on the departure side or
     * the deboarding code on the arrival side.
     */
    @Override
    public void onStatusReceived(final NewTrainStatus status) {
        if (isDetached() || isRemoving() || !isAdded()) {
            return;
        }
        refreshDepartureState();

        if (isDeparture && StringUtils.isNotEmpty(status.getStationCode()) && status.getStationCode().equals(itinerary.getBoardingStationCode())) {
            updateRunningStatus(status);
        } else if (!isDeparture && StringUtils.isNotEmpty(status.getStationCode()) && status.getStationCode().equals(itinerary.getDeboardingStationCode())) {
            updateRunningStatus(status);
        }
    }
}
