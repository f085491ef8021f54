/*
 * Drives a bus booking from seat choice to payment by stacking fragments over the content area and
 * gathering each step's result into one BusBookingDetail. Selected seats set the fares and open a
 * boarding-point picker. The boarding choice opens a dropping-point picker, and the dropping
 * choice opens passenger entry. Submitted passenger details start a seat-block loader, whose
 * result either launches payment with the filled booking detail or shows a snackbar prompt. The
 * booking detail built in onCreate is the state every callback reads and writes, so the callbacks
 * depend on onCreate having run first.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;

import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.booking.fragment.PassengerInfoFragment;
import com.jalrono.lib.bus.booking.fragment.SelectPickUpDropPointFragment;
import com.jalrono.lib.bus.booking.loader.SeatBlockLoader;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.BusSeatEntity;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.entity.SeatBlock;
import com.jalrono.lib.bus.searchform.fragment.SeatLayoutFragment;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.lib.utils.FeedbackUtils;
import com.jalrono.train.ixitrain.R;

import java.util.HashMap;
import java.util.Map;

public class SeatSelectionActivity extends BaseAppCompatActivity implements SelectPickUpDropPointFragment.Callbacks,
        PassengerInfoFragment.UserDetailsListener, SeatLayoutFragment.OnSeatsSelectedListener {

    private BusSearchRequest searchRequest;

    private BusResult busResult;

    private BusFare busFare;

    private String searchToken;

    private BusBookingDetail bookingDetail;

    /**
     * setIntent is not called, so getIntent() still returns the intent that first launched this
     * screen. Relaunching with it and finishing rebuilds the screen from the original search,
     * result and fare, and drops every stacked fragment and earlier selection.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        startActivity(getIntent());
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry the search request and the bus result, because both are
        // dereferenced below when the booking detail is filled. The token may be absent.
        searchRequest = (BusSearchRequest) getIntent().getSerializableExtra("KEY_SEARCH_REQUEST");
        busResult = (BusResult) getIntent().getSerializableExtra("KEY_BUS_RESULT");
        busFare = (BusFare) getIntent().getSerializableExtra("KEY_BUS_FARE");
        searchToken = getIntent().getStringExtra("KEY_SEARCH_TOKEN");

        // After recreation the fragment manager restores the seat layout under its tag, so a new
        // one is added only when none exists. The listener is set in both cases so the fragment
        // reports to this instance.
        SeatLayoutFragment searchFragment = (SeatLayoutFragment) getSupportFragmentManager().findFragmentByTag(SeatLayoutFragment.SIMPLE_NAME);
        if (searchFragment == null) {
            searchFragment = SeatLayoutFragment.newInstance(searchToken, busFare, busResult);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, searchFragment, SeatLayoutFragment.SIMPLE_NAME).commitAllowingStateLoss();
        }
        searchFragment.setListener(this);

        // A fresh booking detail is built on each creation from the search, the chosen bus and the
        // logged-in account's email and mobile. The later callbacks add seats, fares, points,
        // contact details and the seat block.
        bookingDetail = new BusBookingDetail();
        bookingDetail.setBusOperator(busResult.getBusOperator());
        bookingDetail.setDestination(searchRequest.getDestination());
        bookingDetail.setOrigin(searchRequest.getOrigin());
        bookingDetail.setOriginId(searchRequest.getOriginId());
        bookingDetail.setDestinationId(searchRequest.getDestinationId());
        bookingDetail.setEmail(IxiAuth.getInstance().getEmail());
        bookingDetail.setMobileNumber(IxiAuth.getInstance().getMobileNumber());
        bookingDetail.setLeaveDate(searchRequest.getLeaveDate());
        bookingDetail.setBusFare(busFare);
        bookingDetail.setBusType(busResult.getBusType());
    }

    @Override
    public void onSeatsSelected(BusSeatEntity busSeatEntity, HashMap<String, BusSeatDetail> seatMap) {
        // Clearing first means a repeated selection replaces the earlier seats instead of adding
        // to them. Each seat then gets a new, empty passenger entry keyed by its seat detail.
        bookingDetail.getSeatMap().clear();
        // Each total starts at zero and sums one field over all selected seats. For example, two
        // seats with seat fares 450 and 550 leave baseFare at 1000. An empty selection leaves
        // every total at zero.
        double totalFare = 0;
        double baseFare = 0;
        double totalServiceCharge = 0;
        double totalServiceTax = 0;
        double totalOffer = 0;
        for (String key : seatMap.keySet()) {
            BusSeatDetail seatDetail = seatMap.get(key);
            baseFare += seatDetail.getSeatFare();
            totalFare += seatDetail.getTotalFare();
            totalServiceCharge += seatDetail.getOperatorServiceCharge();
            totalServiceTax += seatDetail.getServiceTax();
            totalOffer += seatDetail.getOfferAmount();
            bookingDetail.getSeatMap().put(seatDetail, bookingDetail.newUserBookingDetail());
        }
        // The sums overwrite the booking fare's fields, so the fare passed on later reflects only
        // the current seats.
        bookingDetail.getBusFare().setServiceCharge(totalServiceCharge);
        bookingDetail.getBusFare().setServiceTax(totalServiceTax);
        bookingDetail.getBusFare().setTotalFare(totalFare);
        bookingDetail.getBusFare().setOffer(totalOffer);
        bookingDetail.getBusFare().setBaseFare(baseFare);
        // The boarding picker is added over the seat layout and pushed on the back stack, so Back
        // pops it and returns to the seat layout. The four animations are, in order, enter, exit,
        // pop enter and pop exit.
        SelectPickUpDropPointFragment selectPickUpDropPointFragment = SelectPickUpDropPointFragment.newInstance(
                SelectPickUpDropPointFragment.Mode.BOARDING_POINT, busResult);
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right, R.anim.activity_slide_in_right,
                R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom).
                add(android.R.id.content, selectPickUpDropPointFragment, SelectPickUpDropPointFragment.FULL_TAG).
                addToBackStack(SelectPickUpDropPointFragment.FULL_TAG).commitAllowingStateLoss();
    }

    /**
     * A null map is ignored. Otherwise the passenger-filled map replaces the seat map, and loader
     * 100 is restarted. This discards any earlier block attempt and builds a new SeatBlockLoader
     * from the current booking detail, and forceLoad starts it at once.
     */
    @Override
    public void onSeatDetailsSubmitted(Map<BusSeatDetail, BusBookingDetail.UserBookingDetail> seatMap) {
        if (seatMap != null) {
            bookingDetail.setSeatMap(seatMap);
            getSupportLoaderManager().restartLoader(100, null, seatBlockLoaderCallbacks).forceLoad();
        }
    }

    /**
     * Replaces the email and mobile taken from the logged-in account in onCreate, and stores the
     * country code as the prefix.
     */
    @Override
    public void onUserDetailsSubmitted(String email, String mobileNumber, String countryCode) {
        bookingDetail.setMobileNumber(mobileNumber);
        bookingDetail.setEmail(email);
        bookingDetail.setPrefix(countryCode);
    }

    /**
     * A boarding choice stores the pickup point and stacks a dropping-point picker. Any other mode
     * stores the drop point and stacks passenger entry, passing it the seat map from
     * onSeatsSelected, the search, the fare's provider id and the id-proof flag.
     */
    @Override
    public void onPointSelected(SelectPickUpDropPointFragment.Mode mode, PickupDropPoint pickupDropPoint) {
        if (mode == SelectPickUpDropPointFragment.Mode.BOARDING_POINT) {
            bookingDetail.setPickupPoint(pickupDropPoint);
            SelectPickUpDropPointFragment selectPickUpDropPointFragment = SelectPickUpDropPointFragment.newInstance(
                    SelectPickUpDropPointFragment.Mode.DROPPING_POINT, busResult);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right, R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom).
                    add(android.R.id.content, selectPickUpDropPointFragment, SelectPickUpDropPointFragment.FULL_TAG).
                    addToBackStack(SelectPickUpDropPointFragment.FULL_TAG).commitAllowingStateLoss();
        } else {
            bookingDetail.setDropPoint(pickupDropPoint);

            PassengerInfoFragment passengerInfoFragment = PassengerInfoFragment.newInstance(bookingDetail.getSeatMap(), searchRequest,
                    bookingDetail.getBusFare().getProviderId(), busResult.isIdProofRequired());
            passengerInfoFragment.setListener(this);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right, R.anim.activity_slide_in_right,
                    R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom).
                    add(android.R.id.content, passengerInfoFragment, PassengerInfoFragment.TAG).addToBackStack(PassengerInfoFragment.TAG).
                    commitAllowingStateLoss();
        }
        FeedbackUtils.refresh(this);
    }

    /**
     * A progress dialog is shown whenever a loader is created and dismissed when its result
     * arrives, so each block attempt shows its own dialog.
     */
    private LoaderManager.LoaderCallbacks<AuthResult> seatBlockLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult busBookingBlock) {
            handleBlockResult(loader, busBookingBlock);
        }

        @Override
        public Loader<AuthResult> onCreateLoader(int arg0, Bundle arg1) {
            ProgressHelper.showProgressDialog(SeatSelectionActivity.this, "", getString(R.string.msg_seat_blocking));
            return new SeatBlockLoader(SeatSelectionActivity.this, bookingDetail);
        }

        // A result that is neither an AuthError nor a SeatBlock only dismisses the dialog and
        // leaves the screen as it is.
        public void handleBlockResult(Loader<AuthResult> loader, AuthResult blockResult) {
            ProgressHelper.dismissProgressDialog(SeatSelectionActivity.this);
            // No answer and any error other than 20004 get the generic failure prompt.
            if (blockResult == null || (blockResult instanceof AuthError && ((AuthError) blockResult).getCode() != 20004)) {
                Snackbar.make(findViewById(android.R.id.content), R.string.msg_failed_to_block_seat, Snackbar.LENGTH_LONG).
                        setAction(R.string.go_back, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                returnToBusResults();
                            }
                        }).show();
            } else if (blockResult instanceof AuthError) {
                // Error 20004 gets its own prompt. Its action restarts this activity with
                // CLEAR_TOP|SINGLE_TOP, which lands in onNewIntent and reopens the seat layout.
                Snackbar.make(findViewById(android.R.id.content), R.string.err_seat_not_available, Snackbar.LENGTH_LONG).
                        setAction(R.string.ok, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent seatSelectionIntent = new Intent(SeatSelectionActivity.this, SeatSelectionActivity.class);
                                seatSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                SeatSelectionActivity.this.overridePendingTransition(
                                        R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
                                startActivity(seatSelectionIntent);
                            }
                        }).show();
            } else if (blockResult instanceof SeatBlock) {
                // The block is stored before the booking detail is put into the payment intent, so
                // payment receives it. Tracking is recorded after the payment screen starts.
                SeatBlock seatBlock = (SeatBlock) blockResult;
                bookingDetail.setSeatBlock(seatBlock);
                Intent paymentIntent = new Intent(SeatSelectionActivity.this, PaymentOptionsActivity.class);
                paymentIntent.putExtra("KEY_BUS_BOOKING_DETAIL", bookingDetail);
                startActivity(paymentIntent);
                BusTrackingHelper.trackPaymentInitiated(SeatSelectionActivity.this, bookingDetail);
            }
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {
        }
    };

    /**
     * With CLEAR_TOP and SINGLE_TOP, a results activity already in the task comes forward and
     * receives this intent, and the activities above it, including this one, are finished.
     */
    private void returnToBusResults() {
        Intent busResultsIntent = new Intent(SeatSelectionActivity.this, BusResultActivity.class);
        busResultsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        SeatSelectionActivity.this.overridePendingTransition(
                R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        startActivity(busResultsIntent);
    }
}
