/*
 * Shows a cab widget card that either invites the user to book a cab or, when asked to check and a
 * cached active booking exists, shows that ride's driver, car and status. Booking goes through a
 * two-step login: the app account first, then the provider token; only when both pass is the host
 * activity told to book. Cancelling binds to the booking service, which reports progress back
 * through a cancel callback that updates this card. The shared booking field decides which card
 * updateView draws, and the loader, cancel flow and callbacks all change it and then redraw.
 */
package com.jalrono.cabslib.widget;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.github.johnpersano.supertoasts.util.Style;
import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.CabBookingControllerService;
import com.jalrono.cabslib.booking.loader.BookingCacheLoader;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.CancelCabRequest;
import com.jalrono.cabslib.booking.models.CancelCabResponse;
import com.jalrono.cabslib.booking.util.BookingMapHelper;
import com.jalrono.cabslib.booking.util.BookingUtils;
import com.jalrono.cabslib.common.helpers.DialogUtils;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.utils.ImageTransformation;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.HashMap;

public class CabWidgetFragment extends Fragment {

    public static final String TAG = CabWidgetFragment.class
            .getSimpleName();

    public static final String CANONICAL_NAME = CabWidgetFragment.class.getCanonicalName();

    private View cabWidgetView;

    private View currentRideView;

    private TextView titleView;

    private TextView subTitleView;

    private ImageView providerLogoView;

    private ImageView driverImageView;

    private ImageView callDriverButton;

    private TextView cabTimeMessageView;

    private TextView driverRatingView;

    private TextView driverNameView;

    private TextView cabNumberView;

    private TextView cabModelView;

    private TextView cabTypeView;

    private TextView cancelView;

    private TextView trackRideView;

    private RelativeLayout driverRatingLayout;

    private RelativeLayout widgetLayout;

    private String widgetTitle;

    private String subTitle;

    /**
     * Set only when the host activity implements the interface; while null, booking and track taps
     * have no host to reach.
     */
    private CabWidgetListener listener;

    /**
     * Read from the arguments in onCreate; when false the loader never runs, so booking stays null
     * and the booking card is always shown.
     */
    private boolean checkCurrentRide;

    /**
     * Non-null only for an active cached booking; updateView shows the ride card exactly when this
     * and checkCurrentRide are set.
     */
    private Booking booking;

    /**
     * Kept in a field so onServiceConnected can send the request once the service finishes
     * binding.
     */
    private CancelCabRequest cancelRequest;

    /**
     * Null until the first service connection; later cancels reuse it directly instead of binding
     * again.
     */
    private CabBookingControllerService bookingService;

    /**
     * True once bindService reported success, and cleared in onDestroy after unbinding.
     */
    private boolean serviceBound;

    /**
     * Held between the cancel-started and cancel-finished callbacks so either finish path can
     * dismiss it.
     */
    private Dialog progressDialog;

    /**
     * Implemented by the host activity, which receives the booking or tracking request.
     */
    public interface CabWidgetListener {

        void onBookCab();

        void onTrackRide(Booking booking);

    }

    public static CabWidgetFragment newInstance() {
        return new CabWidgetFragment();
    }

    /**
     * The second flag asks for the current ride card (KEY_CHECK_CURRENT_RIDE); the others are not
     * read by this widget.
     */
    public static CabWidgetFragment newInstance(boolean firstFlag, boolean checkCurrentRide, boolean thirdFlag) {
        CabWidgetFragment fragment = new CabWidgetFragment();
        Bundle args = new Bundle();
        args.putBoolean("KEY_CHECK_CURRENT_RIDE", checkCurrentRide);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Hosts that don't implement the listener still get a working widget, but only the login
        // and provider screens react to taps.
        if (context instanceof CabWidgetListener) {
            listener = (CabWidgetListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config values replace these defaults; setTitles can override both later.
        widgetTitle = com.jalrono.lib.utils.AppConfig.getString("cab_widget_title_en", "Book a cab using jalrono");
        subTitle = com.jalrono.lib.utils.AppConfig.getString("uber_sharing_btn_en", "*YOUR FIRST UBER RIDE IS ON US!");
        // Without arguments, such as from the no-argument newInstance, the flag stays false.
        if (getArguments() != null) {
            checkCurrentRide = getArguments().getBoolean("KEY_CHECK_CURRENT_RIDE");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CabsLibResources.LayoutResources.cab_fragment_widget, null, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateView();
        // updateView has already drawn the booking card; the loader result may swap it for the
        // ride card, and forceLoad starts the load right away.
        if (checkCurrentRide) {
            getLoaderManager().restartLoader(1, null, bookingLoaderCallback).forceLoad();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews(View view) {
        cabModelView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_cab_model);
        cabNumberView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_cab_number);
        cabTypeView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_cab_type);
        driverNameView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_driver_name);
        cabWidgetView = view.findViewById(CabsLibResources.IdResources.view_cab_widget);
        currentRideView = view.findViewById(CabsLibResources.IdResources.view_current_ride);
        providerLogoView = (ImageView) view.findViewById(CabsLibResources.IdResources.iv_provider_logo);
        titleView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_widget_title);
        subTitleView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_widget_sub_title);
        widgetLayout = (RelativeLayout) view.findViewById(CabsLibResources.IdResources.rl_widget_fragment);
        driverRatingLayout = (RelativeLayout) view.findViewById(CabsLibResources.IdResources.ll_driver_image_rating);
        driverImageView = (ImageView) view.findViewById(CabsLibResources.IdResources.iv_driver_image);
        driverRatingView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_driver_rating);
        callDriverButton = (ImageView) view.findViewById(CabsLibResources.IdResources.iv_call_driver);
        trackRideView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_track_ride);
        cancelView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_cancel);
        cabTimeMessageView = (TextView) view.findViewById(CabsLibResources.IdResources.tv_cab_time_message);

        // Each tap logs an analytics event with the host activity's class name before any login
        // check.
        cabWidgetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("ScreenName", getActivity().getClass().getSimpleName());
                com.jalrono.analytics.JalronoTracker.getInstance().trackCleverTapEvent("Uber Widget Click", properties);

                // Logged-out users go through login first; only a successful login continues to
                // startBooking, and an error or cancel leaves the widget unchanged.
                if (com.jalrono.lib.auth.IxiAuth.getInstance().isLoggedIn()) {
                    startBooking();
                } else {
                    com.jalrono.lib.auth.IxiAuth.getInstance().login(getActivity(), getActivity().getResources().getString(CabsLibResources.StringResources.login_book_cab), new com.jalrono.lib.auth.login.BaseLazyLoginFragment.Callbacks() {

                        @Override
                        public void onLoginSuccessFull() {
                            startBooking();
                        }

                        @Override
                        public void onLoginError() {
                        }

                        @Override
                        public void onLoginCancelled() {
                        }

                    });
                }
            }
        });

    }

    /**
     * Picks one of two cards: the ride card when checking is on and a booking is held, otherwise
     * the booking card. Text fields are only overwritten with non-empty values, so an empty field
     * keeps whatever the view showed before.
     */
    private void updateView() {
        if (checkCurrentRide && booking != null) {
            currentRideView.setVisibility(View.VISIBLE);
            cabWidgetView.setVisibility(View.GONE);

            if(StringUtils.isNotEmpty(booking.getDriverName())) {
                driverNameView.setText(booking.getDriverName());
            }

            if(StringUtils.isNotEmpty(booking.getCabNumber())) {
                cabNumberView.setText(booking.getCabNumber());
            }

            if(StringUtils.isNotEmpty(booking.getCarModel())) {
                cabModelView.setText(booking.getCarModel());
            }

            if(StringUtils.isNotEmpty(booking.getCarType())) {
                cabTypeView.setText(booking.getCarType());
            }

            // Without a driver picture the whole image-and-rating block is hidden, even if a
            // rating exists.
            if (StringUtils.isNotEmpty(booking.getDriverPic())) {
                driverRatingLayout.setVisibility(View.VISIBLE);
                Picasso.with(getActivity())
                        .load(booking.getDriverPic())
                        .placeholder(CabsLibResources.IconResources.ic_action_login)
                        .error(CabsLibResources.IconResources.ic_action_login)
                        .transform(new ImageTransformation())
                        .into(driverImageView);

                // A rating of 0 hides the rating text; otherwise the pattern keeps at most one
                // decimal, so 4.0 shows as "4" and 3.86 as "3.9".
                if (booking.getDriverRating() != 0) {
                    DecimalFormat df = new DecimalFormat("###.#");
                    driverRatingView.setText("" + String.valueOf(df.format(booking.getDriverRating())));
                } else {
                    driverRatingView.setVisibility(View.GONE);
                }
            } else {
                driverRatingLayout.setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(BookingMapHelper.getStatusText(booking))) {
                cabTimeMessageView.setText(BookingMapHelper.getStatusText(booking));
            }

            trackRideView.setVisibility(View.VISIBLE);
            trackRideView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTrackRide(booking);
                    }
                }
            });

            // Cancel and call are offered only before the ride is in progress; the call button
            // additionally needs a driver number.
            if (!Booking.BookingStatus.IN_PROGRESS.equals(booking.getBookingStatus())) {
                cancelView.setVisibility(View.VISIBLE);
                if (StringUtils.isNotEmpty(booking.getDriverNumber())) {
                    callDriverButton.setVisibility(View.VISIBLE);
                    callDriverButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callDriver();
                        }
                    });
                }
                cancelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelBooking(booking);
                    }
                });
            }

            else
            {
                cancelView.setVisibility(View.GONE);
                callDriverButton.setVisibility(View.GONE);
            }

        } else {
            // The booking card's click listener was set in bindViews, so only the texts need
            // refreshing here.
            cabWidgetView.setVisibility(View.VISIBLE);
            currentRideView.setVisibility(View.GONE);

            if(StringUtils.isNotEmpty(widgetTitle)) {
                titleView.setText(widgetTitle);
            }

            // An empty subtitle leaves the subtitle view's visibility as the layout defines it.
            if (StringUtils.isNotEmpty(subTitle)) {
                subTitleView.setVisibility(View.VISIBLE);
                subTitleView.setText(subTitle);
            }
        }

        // The outer layout is shown on every path, so the widget appears after the first draw
        // whichever card is chosen.
        widgetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * May be called before the view exists: the values are stored and applied by updateView, and
     * the views are set now only if already bound. Empty values are ignored and keep the current
     * titles.
     */
    public void setTitles(String title, String subTitle) {
        if (StringUtils.isNotEmpty(title)) {
            widgetTitle = title;
            if (titleView != null) {
                titleView.setText(title);
            }
        }

        if (StringUtils.isNotEmpty(subTitle)) {
            this.subTitle = subTitle;
            if (subTitleView != null) {
                subTitleView.setText(subTitle);
            }
        }
    }

    /**
     * Loader id 1 is restarted in onViewCreated, so each new view reloads the cached booking.
     */
    private LoaderManager.LoaderCallbacks<Booking> bookingLoaderCallback = new LoaderManager.LoaderCallbacks<Booking>() {
        @Override
        public Loader<Booking> onCreateLoader(int i, Bundle bundle) {
            return new BookingCacheLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Booking> bookingLoader, Booking booking) {
            // Results arriving after the activity is gone or finishing are dropped without
            // touching the views.
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (booking != null && booking.getBookingStatus() != null) {
                    CabWidgetFragment.this.booking = booking;
                    // An inactive cached booking is cleared from storage and from the field, so
                    // the booking card is drawn instead; a null booking or null status also leads
                    // to the booking card.
                    if (!CabWidgetFragment.this.booking.isBookingActive()) {
                        BookingUtils.saveActiveBooking(getActivity(), null);
                        CabWidgetFragment.this.booking = null;
                    }
                    updateView();
                } else {
                    updateView();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Booking> bookingLoader) {
        }
    };

    /**
     * Unbind whenever bindService succeeded, even if the connection has not completed yet.
     */
    @Override
    public void onDestroy() {
        if(serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }

    /**
     * The same provider value is used for the token check and the authentication screen. When the
     * token is missing, or no listener is attached, the authentication screen opens with request
     * code 500, and onActivityResult retries this method on success.
     */
    private void startBooking() {
            if (WidgetAuth.isProviderLoggedIn(getActivity(), 208) && listener != null) {
                listener.onBookCab();
            } else {
                startActivityForResult(ProviderAuthenticationActivity.newInstance(getActivity(), 208),
                        500);
            }
    }

    /**
     * Offline users only get a toast; online, cancelling waits for the user to confirm in a
     * dialog.
     */
    private void cancelBooking(final Booking bookingToCancel) {
        if (!NetworkUtils.isConnected(getActivity())) {
            com.jalrono.lib.utils.AppUtils.showNoInternetToast(getActivity());
        } else if (bookingToCancel != null) {
            DialogUtils.showCancelConfirmation(getActivity(), new DialogUtils.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // The request is built on confirm, so the booking passed when the tap listener
                    // was set is the one cancelled.
                    cancelRequest = CancelCabRequest.buildFromBooking(bookingToCancel);
                    // On the first cancel the service is bound and onServiceConnected sends the
                    // request; afterwards the bound service gets it directly.
                    if (bookingService == null) {
                        Intent serviceIntent = new Intent(getActivity(), CabBookingControllerService.class);
                        serviceBound = getActivity().bindService(serviceIntent, serviceConnection, getActivity().BIND_AUTO_CREATE);
                    } else {
                        bookingService.cancelCab(cancelRequest);
                    }
                }
            });
        }
    }

    /**
     * Dialing needs the CALL_PHONE permission, checked through Dexter before each call.
     */
    private void callDriver() {
        Dexter.checkPermission(new PermissionListener() {

            @Override
            public void onPermissionGranted(PermissionGrantedResponse response) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The booking field is read again here because it may have been cleared since
                    // the button was shown.
                    if (booking != null && !StringUtils.isEmpty(booking.getDriverNumber())) {
                        String number = booking.getDriverNumber();
                        try {
                            // Spaces become "%20" and a plus sign "%2B", so "+91 98" becomes
                            // "tel:%2B9198" with "%20" between 91 and 98.
                            String encode = URLEncoder.encode(number, "UTF-8").replace("+", "%20");
                            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + encode)));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
                if (getActivity() != null && getActivity().isFinishing()) {
                }
            }

            @Override
            public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken token) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    token.continuePermissionRequest();
                }
            }
        }, Manifest.permission.CALL_PHONE);
    }

    /**
     * On connect, the cancel callback is registered before the pending request is sent, so the
     * progress and result callbacks reach this fragment.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            bookingService = ((CabBookingControllerService.LocalBinder) service).getService();
            bookingService.setCancelCallback(bookingCallback);
            if (cancelRequest != null) {
                bookingService.cancelCab(cancelRequest);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }

    };

    /**
     * Each callback does nothing once the activity is gone or finishing, since it needs the
     * activity for dialogs and toasts.
     */
    private CabBookingControllerService.CancelCallback bookingCallback = new CabBookingControllerService.CancelCallback() {
        @Override
        public void onCancelStarted() {
            if(getActivity() != null && !getActivity().isFinishing()) {
                // Not indeterminate and cancelable, so the user can dismiss it with Back before
                // the result arrives.
                progressDialog = ProgressDialog
                        .show(getActivity(), null, getResources().getString(CabsLibResources.StringResources.cancelling_booking), false, true);
            }
        }

        @Override
        public void onCancelled(CancelCabResponse response) {
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // A response is a failure only if it is an error and its status is not
                // BOOKING_ALREADY_CANCELLED or CANCELLED in any case; an error with status
                // "cancelled" therefore counts as a success.
                if (response.isError() && !(StringUtils.isNotEmpty(response.getStatus())
                        && (response.getStatus().equalsIgnoreCase(
                        "BOOKING_ALREADY_CANCELLED") || response
                        .getStatus().equalsIgnoreCase("CANCELLED")))) {
                    SuperToast.create(getActivity(), getResources().getString(CabsLibResources.StringResources.issue_cancellation), 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                } else {
                    // Clearing the booking makes updateView switch back to the booking card.
                    booking = null;
                    updateView();
                    SuperToast.create(getActivity(), getResources().getString(CabsLibResources.StringResources.cancellation_success), 2000,
                            Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
                }
            }
        }

        @Override
        public void onCancelFailed(AuthError error) {
            if(getActivity() != null && !getActivity().isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                // The error's own message replaces the generic text when an error is given, and
                // this toast stays 3500 ms against 2000 for the others.
                String errorMsg = getResources().getString(CabsLibResources.StringResources.issue_cancellation);
                if (error != null) {
                    errorMsg = error.getMessage();
                }

                SuperToast.create(getActivity(), errorMsg,
                        3500,
                        Style.getStyle(2, SuperToast.Animations.FLYIN)).show();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the authentication screen (request 500) retries booking;
        // any other result leaves the widget as it was.
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case 500:
                    startBooking();
            }
        }
    }
}
