package com.jalrono.cabslib.booking;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.Toast;

import com.jalrono.cabslib.R;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CabBookingStatus;
import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.cabslib.login.AuthTokenManager;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.lib.utils.StringUtils;

/**
 * The booking screen that books by itself: the fare, route and payment panels of
 * CabBookingFragment, with the booking made through CabBookingControllerService and its outcome
 * handed to the host.
 */
public class BaseBookingFragment extends CabBookingFragment implements CabBookingFragment.Callbacks,
        CabBookingControllerService.BookingCallback {

    public static final String TAG = BaseBookingFragment.class.getSimpleName();

    public interface Callbacks {
        void onUpdateProfile();

        void onBookingComplete(Booking booking);

        void onSurgeConfirmationRequired(Booking booking);

        void onRatingPrompt();
    }

    private Callbacks hostCallbacks;
    private CabBookingControllerService bookingService;
    private boolean serviceBound;
    private BookCabRequest pendingRequest;
    private Booking booking;
    private boolean bookingInProgress;
    private int seatCount = 1;
    private PaymentMethod paymentMethod;
    private FareEstimate fareEstimate;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            bookingService = ((CabBookingControllerService.LocalBinder) service).getService();
            bookingService.setBookingCallback(BaseBookingFragment.this);
            if (pendingRequest != null) {
                bookingService.bookCab(pendingRequest);
                pendingRequest = null;
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bookingService = null;
        }
    };

    public static BaseBookingFragment newInstance(CabSearchRequest searchRequest, CabResult cabResult) {
        BaseBookingFragment fragment = new BaseBookingFragment();
        fragment.setArguments(CabBookingFragment.newInstance(searchRequest, cabResult).getArguments());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostCallbacks = (Callbacks) context;
    }

    @Override
    public void onDestroy() {
        if (bookingService != null) {
            bookingService.setBookingCallback(null);
        }
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
        }
        super.onDestroy();
    }

    private CabSearchRequest getSearchRequest() {
        return (CabSearchRequest) getArguments().getSerializable("KEY_CAB_SEARCH_REQUEST");
    }

    private CabResult getCabResult() {
        return (CabResult) getArguments().getSerializable("KEY_CAB_RESULT");
    }

    /**
     * Sends the booking through the service, with the seats, payment method, fare and surge
     * confirmation chosen on this screen.
     */
    private void book(String surgeConfirmId) {
        CabResult cabResult = getCabResult();
        if (fareEstimate != null) {
            cabResult.setFareEstimate(fareEstimate);
        }
        BookCabRequest request = BookCabRequest.buildFromSearch(getActivity(), getSearchRequest(), cabResult, false);
        request.setSeatCount(seatCount);
        request.setPaymentMethod(paymentMethod);
        request.setSurgeConfirmId(surgeConfirmId);
        if (bookingService != null) {
            bookingService.setBookingCallback(this);
            bookingService.bookCab(request);
        } else {
            pendingRequest = request;
            serviceBound = getActivity().bindService(new Intent(getActivity(), CabBookingControllerService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public void onSurgeConfirmed(String surgeConfirmationId) {
        book(surgeConfirmationId);
    }

    /**
     * The booking is made but no cab is assigned yet: the screen keeps showing its progress.
     */
    public void onCabNotAssigned() {
        setBookingProgress(booking, true);
    }

    /**
     * Back is held while a booking is being made.
     */
    public boolean handleBackPressed() {
        return bookingInProgress;
    }

    private void showProgress(Booking booking, boolean inProgress) {
        bookingInProgress = inProgress;
        if (getActivity() != null && !getActivity().isFinishing()) {
            setBookingProgress(booking, inProgress);
        }
    }

    @Override
    public void onSeatCountSelected(int seatCount) {
        this.seatCount = seatCount;
    }

    /**
     * The provider's sign-in came back with a token: it is kept and the booking goes on.
     */
    @Override
    public void onAccessTokenReceived(AccessToken token) {
        if (token != null) {
            AuthTokenManager.getInstance(getActivity()).saveAccessToken(token);
            book(null);
        }
    }

    @Override
    public void onConfirmRequested() {
        book(null);
    }

    /**
     * No coupon screen is part of the app; the server offers coupons to no provider.
     */
    @Override
    public void onCouponRequested() {
    }

    @Override
    public void onDropLocationChanged(PlacesEntity placesEntity) {
    }

    /**
     * Stops waiting for the booking in progress; the service's answer is no longer shown.
     */
    @Override
    public void onBookingCancelled() {
        if (bookingService != null) {
            bookingService.setBookingCallback(null);
        }
        showProgress(null, false);
    }

    /**
     * Signed in, but the profile lacks what a booking needs.
     */
    @Override
    public void onRetryRequested() {
        hostCallbacks.onUpdateProfile();
    }

    @Override
    public void onFareEstimateUpdated(FareEstimate fareEstimate) {
        this.fareEstimate = fareEstimate;
    }

    @Override
    public void onPaymentMethodSelected(PaymentMethod paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onBookingStarted() {
        showProgress(null, true);
    }

    @Override
    public void onProgress(CabBookingControllerService.BookingProgress progress) {
    }

    @Override
    public void onBookingConfirmed(Booking booking) {
        this.booking = booking;
        showProgress(booking, false);
        hostCallbacks.onBookingComplete(booking);
    }

    @Override
    public void onBookingWaiting(Booking booking, String bookingInfo) {
        this.booking = booking;
        showProgress(booking, true);
    }

    @Override
    public void onBookingFailed(CabBookingStatus error) {
        showProgress(null, false);
        String message = error != null && StringUtils.isNotEmpty(error.getMessage()) ? error.getMessage()
                : getString(R.string.booking_failed);
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSurgePricing(Booking booking) {
        this.booking = booking;
        showProgress(null, false);
        hostCallbacks.onSurgeConfirmationRequired(booking);
    }

    @Override
    public void onBookingRejected(Booking booking) {
        showProgress(null, false);
        Toast.makeText(getActivity(), booking.getBookingStatus().getDisplayName(), Toast.LENGTH_LONG).show();
    }
}
