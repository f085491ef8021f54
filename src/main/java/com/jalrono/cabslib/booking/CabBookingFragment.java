/*
 * Shows the booking screen for one chosen cab result: a fare card, a child pick/drop address
 * fragment and a child map fragment, plus seat, coupon and payment controls. The search request
 * and cab result arrive as fragment arguments, and both are then shared and changed in place by
 * the address listener, the broadcast receiver and three loaders. Fare estimates (loader 1), the
 * route polyline (loader 2) and payment methods (loader 3) are fetched through the LoaderManager,
 * and their results update the card or the map. User actions and loader outcomes go to the
 * Callbacks host, so onAttach must resolve a host and onCreate must read the arguments before
 * onViewCreated binds anything.
 */
package com.jalrono.cabslib.booking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.jalrono.cabslib.CabsLibResources;
import com.jalrono.cabslib.booking.adapter.PaymentMethodAdapter;
import com.jalrono.cabslib.booking.loader.PaymentMethodsLoader;
import com.jalrono.cabslib.booking.models.BookCabRequest;
import com.jalrono.cabslib.booking.models.BookingDraft;
import com.jalrono.cabslib.booking.models.Booking;
import com.jalrono.cabslib.booking.models.Coupon;
import com.jalrono.cabslib.booking.models.PaymentMethod;
import com.jalrono.cabslib.booking.models.PaymentOptions;
import com.jalrono.cabslib.booking.util.BookingUtils;
import com.jalrono.cabslib.common.async.RoutePolylineLoader;
import com.jalrono.cabslib.common.helpers.PolylineUtils;
import com.jalrono.cabslib.login.provider.AccessToken;
import com.jalrono.cabslib.login.provider.activities.ProviderAuthenticationActivity;
import com.jalrono.cabslib.search.fragments.CabMapFragment;
import com.jalrono.cabslib.search.fragments.PickDropFragment;
import com.jalrono.cabslib.search.fragments.PlacesAutoCompleterFragment;
import com.jalrono.cabslib.search.models.BookingAddresses;
import com.jalrono.cabslib.search.models.CabResult;
import com.jalrono.cabslib.search.models.CabSearchRequest;
import com.jalrono.cabslib.search.models.FareEstimate;
import com.jalrono.cabslib.search.models.PlacesEntity;
import com.jalrono.cabslib.search.task.FareEstimateLoader;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ChoiceFormat;
import java.util.List;

/**
 * Hosts the booking UI and acts as the PickDropListener of its own child address fragment, so
 * drop-location edits come back here and trigger fresh fare and route loads.
 */
public class CabBookingFragment extends Fragment implements PickDropFragment.PickDropListener {

    public static final String SIMPLE_NAME = CabBookingFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = CabBookingFragment.class.getCanonicalName();
    private ImageView providerImage;

    private TextView fixedFareView;
    private TextView fixedFareDescriptionView;
    private TextView farePerKmView;
    private TextView farePerMinuteView;
    private TextView carTypeView;
    private TextView surchargeView;
    private TextView approxFareView;
    private TextView seatCountView;
    private TextView actualCostView;
    private TextView disclaimerView;
    private TextView totalApproxFareView;
    private TextView confirmBookingView;
    private TextView applyCouponView;
    private TextView paymentMethodView;
    private TextView bookingProgressDescriptionView;
    private TextView bookingProgressCancelView;

    private LinearLayout fareDescriptionLayout;
    private LinearLayout couponAndFareDetailContainer;
    private LinearLayout applyCouponLayout;
    private LinearLayout paymentMethodsContainer;
    private LinearLayout fareDetailsContainer;
    private LinearLayout seatSelectionContainer;
    private LinearLayout bookingProgressContainer;

    private FrameLayout resultDetailContainer;
    private ProgressBar fetchingPricesProgress;

    /**
     * Assigned in onAttach to this fragment or to the host context, whichever implements Callbacks
     * first; every use below null-checks it.
     */
    private Callbacks callbacks;
    /**
     * Read from the arguments and then edited in place by onPlaceSelected and onDropCleared;
     * whether its destination address is empty decides if the estimate and route are shown.
     */
    private CabSearchRequest searchRequest;
    /**
     * Replaced by the broadcast receiver with a fresher equal entry, and its fare estimate is set
     * to null when the drop is cleared.
     */
    private CabResult cabResult;
    /**
     * Holds the Java default 0 until a seat row is tapped; the fare estimate loader passes it into
     * the booking draft.
     */
    private int seatCount;
    /**
     * Shared by the fare estimate and payment method loaders; each result handler dismisses it and
     * sets it back to null.
     */
    private Dialog progressDialog;
    /**
     * Points at whichever bottom sheet opened last; the row click handlers hide their sheet
     * through it.
     */
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Set only from a PaymentOptions result of the payment method loader.
     */
    private PaymentOptions paymentOptions;
    /**
     * Set only by showPaymentMethod; showPaymentSheet does nothing while it is null.
     */
    private PaymentMethod selectedPaymentMethod;

    /**
     * Registered in onViewCreated for the local "BROADCAST_FARE_ESTIMATE" action and unregistered
     * in onDestroy, so updated estimates reach the card while the fragment lives.
     */
    private BroadcastReceiver cabResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                List<CabResult> cabResultList = (List<CabResult>) intent
                        .getSerializableExtra("KEY_CAB_RESULT_LIST");
                // Matching depends on CabResult equality: if the list holds [A, B2] and B2 equals
                // the current result, cabResult becomes B2 and B2's estimate is displayed; if no
                // entry matches, nothing changes.
                if (cabResultList != null  && cabResultList.contains(cabResult)) {
                    cabResult = cabResultList.get(cabResultList.indexOf(cabResult));
                    showFareEstimate(cabResult.getFareEstimate());
                }
            }
        }
    };

    /**
     * Packs both models as Serializable arguments under the keys onCreate reads back, so they
     * survive fragment recreation.
     */
    public static CabBookingFragment newInstance(CabSearchRequest searchRequest,
            CabResult cabResult) {
        CabBookingFragment bookingFragment = new CabBookingFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("KEY_CAB_SEARCH_REQUEST", searchRequest);
        arguments.putSerializable("KEY_CAB_RESULT", cabResult);
        bookingFragment.setArguments(arguments);
        return bookingFragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null, and onViewCreated dereferences cabResult, so
        // the fragment must be built through newInstance.
        if (getArguments() != null) {
            searchRequest = (CabSearchRequest) getArguments().getSerializable(
                    "KEY_CAB_SEARCH_REQUEST");
            cabResult = (CabResult) getArguments().getSerializable(
                    "KEY_CAB_RESULT");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View bookingContainer = inflater.inflate(CabsLibResources.layout.fragment_cab_booking_map_container, null, false);
        // Binds every view field right away, so the fields are ready before onViewCreated runs.
        bindViews(bookingContainer);
        return bookingContainer;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs after bindViews has filled the view fields; the child address and map fragments are
        // added after the card is bound.
        bindFareDetails();
        showAddressSearchFragment();
        showMapFragment();
        // Payment methods are loaded with loader id 3 only when the provider supports them;
        // otherwise the payment row is hidden for good.
        if (cabResult.getCabProvider().isPaymentMethodSupported()) {
            getLoaderManager().restartLoader(3, null, bookingLoaderCallbacks).forceLoad();
        } else {
            paymentMethodsContainer.setVisibility(View.GONE);
        }
        // Registered only once the views exist, because the receiver writes into the fare views
        // through showFareEstimate.
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(cabResultReceiver, new IntentFilter("BROADCAST_FARE_ESTIMATE"));
    }

    @Override public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cabResultReceiver);
        super.onDestroy();
    }

    /**
     * Resolves every view field from the inflated layout and wires the click listeners for
     * cancelling, payment selection and booking confirmation.
     */
    private void bindViews(View view) {
        providerImage = (ImageView) view.findViewById(CabsLibResources.id.iv_provider);
        fixedFareView = (TextView) view.findViewById(CabsLibResources.id.tv_fixed_fare);
        fixedFareDescriptionView = (TextView) view.findViewById(CabsLibResources.id.tv_fixed_fare_description);
        farePerKmView = (TextView) view.findViewById(CabsLibResources.id.tv_fare_per_km);
        farePerMinuteView = (TextView) view.findViewById(CabsLibResources.id.tv_fare_per_minute_charge);
        surchargeView = (TextView) view.findViewById(CabsLibResources.id.tv_surcharge);
        // Places the surcharge icon above the surcharge text.
        surchargeView.setCompoundDrawablesWithIntrinsicBounds(0,
                CabsLibResources.IconResources.ic_surcharge, 0, 0);
        carTypeView = (TextView) view.findViewById(CabsLibResources.id.tv_car_type);
        approxFareView = (TextView) view.findViewById(CabsLibResources.id.tv_approx_fare_value);
        totalApproxFareView = (TextView) view.findViewById(CabsLibResources.id.tv_total_approx_fare);
        seatCountView = (TextView) view.findViewById(CabsLibResources.id.tv_seat_count);
        actualCostView = (TextView) view.findViewById(CabsLibResources.id.tv_actual_cost);
        disclaimerView = (TextView) view.findViewById(CabsLibResources.id.tv_disclaimer);
        applyCouponView = (TextView) view.findViewById(CabsLibResources.id.tv_apply_coupon);
        applyCouponLayout = (LinearLayout) view.findViewById(CabsLibResources.id.ll_apply_coupon);
        couponAndFareDetailContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_coupon_and_fare_detail_container);
        fareDetailsContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_fare_details_container);
        fareDescriptionLayout = (LinearLayout) view.findViewById(CabsLibResources.id.ll_fare_description);
        confirmBookingView = (TextView) view.findViewById(CabsLibResources.id.tv_confirm_booking);
        fetchingPricesProgress = (ProgressBar) view.findViewById(CabsLibResources.id.pb_fetching_prices);
        paymentMethodView = (TextView) view.findViewById(CabsLibResources.id.tv_payment_method);
        paymentMethodsContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_payment_methods_container);
        seatSelectionContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_seat_selection_container);
        resultDetailContainer = (FrameLayout) view.findViewById(CabsLibResources.id.fl_result_detail_container);
        bookingProgressContainer = (LinearLayout) view.findViewById(CabsLibResources.id.ll_booking_progress_container);
        bookingProgressDescriptionView = (TextView) view.findViewById(CabsLibResources.id.tv_booking_progress_description);
        bookingProgressCancelView = (TextView) view.findViewById(CabsLibResources.id.tv_booking_progress_cancel);
        // Cancelling during booking progress is only reported to the host; this fragment changes
        // no state itself.
        bookingProgressCancelView.setOnClickListener(
                new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if (callbacks != null) {
                            callbacks.onBookingCancelled();
                        }
                    }
                });
        paymentMethodsContainer.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                showPaymentSheet();
            }
        });
        confirmBookingView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // A shared cab with no fare estimate yet shows a toast and stops, so this listener
                // never confirms a share booking without an estimate.
                if ("SHARE".equalsIgnoreCase(cabResult.getCabFilter().getType())
                        && cabResult.getFareEstimate() == null) {
                    Toast.makeText(getActivity(), CabsLibResources.string.cab_book_confirmation, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The checks run in a fixed order. If provider login is not satisfied, the
                // provider auth screen starts with request code 101. Otherwise a complete IxiAuth
                // login confirms the booking, and a login that is only logged in asks for a retry.
                // When neither holds, or no host exists, the tap does nothing.
                if (callbacks != null) {
                        if(!BookingUtils.isLoginSatisfied(getActivity(),cabResult)){
                            startActivityForResult(ProviderAuthenticationActivity
                                    .newInstance(getActivity(),
                                            (int) cabResult.getCabProvider().getCabProviderId()),
                                    101);
                        } else if (IxiAuth.getInstance().isLoginComplete()) {
                            callbacks.onConfirmRequested();
                        } else if (IxiAuth.getInstance().isLoggedIn()) {
                            callbacks.onRetryRequested();
                        }
                }
            }
        });
    }


    /**
     * Fills the fare card from cabResult and searchRequest and shows or hides the optional rows;
     * it needs the fields set by bindViews.
     */
    private void bindFareDetails() {
        // Either shows the estimate or hides the details, depending on whether an estimate and a
        // destination are present.
        showFareEstimate(cabResult.getFareEstimate());
        // A route is only requested once a destination exists; onPlaceSelected requests it again
        // later for a newly chosen drop.
        if (StringUtils.isNotEmpty(searchRequest.getDestinationAddress())) {
            loadRoute();
        }
        // The coupon row is clickable only for providers that support coupons; the host handles
        // the click and reports back through updateCouponView.
        if (cabResult.getCabProvider().isCouponSupported()) {
            applyCouponLayout.setVisibility(View.VISIBLE);
            applyCouponLayout.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (callbacks != null) {
                        callbacks.onCouponRequested();
                    }
                }
            });
        } else {
            applyCouponLayout.setVisibility(View.GONE);
        }
        // The icon URL is the network base URL with the provider's icon path appended.
        Picasso.with(getActivity())
                .load(NetworkUtils.getBaseUrl() + cabResult.getCabProvider().getProviderIcon())
                .into(providerImage);
        // The fixed fare and the minimum fare description are set together, only when the fixed
        // fare text is non-empty.
        String fixedFare = cabResult.getNightFareText(true);
        if (StringUtils.isNotEmpty(fixedFare)) {
            fixedFareView.setText(fixedFare);
            fixedFareDescriptionView.setText(cabResult.getMinimumFareText());
        }

        String farePerKm = cabResult.getNightDistanceFareText(true);
        if (StringUtils.isNotEmpty(farePerKm)) {
            farePerKmView.setText(farePerKm);
        }
        // When neither a fixed fare nor a per-km fare is known, the fare description is hidden and
        // the progress bar takes its place; showFareEstimate hides the bar once an estimate
        // arrives with a destination.
        if (StringUtils.isEmpty(fixedFare) && StringUtils.isEmpty(farePerKm)) {
            fareDescriptionLayout.setVisibility(View.GONE);
            fetchingPricesProgress.setVisibility(View.VISIBLE);
        } else {
            fetchingPricesProgress.setVisibility(View.GONE);
        }
        // The per-minute charge is shown as an add-on, for example text X is displayed as "+ X";
        // with no text the row is hidden.
        if (StringUtils.isNotEmpty(cabResult.getPerMinuteFareText(true))) {
            farePerMinuteView.setText("+ " + cabResult.getPerMinuteFareText(true));
        } else {
            farePerMinuteView.setVisibility(View.GONE);
        }
        carTypeView.setText(cabResult.getDisplayNameOrProvider());
        // The category type, compared ignoring case, picks the icon under the car type; "suv" and
        // "luxury" share one icon, and any other type keeps the layout's drawable.
        String categoryName = cabResult.getCabFilter().getType();
        if ("auto".equalsIgnoreCase(categoryName)) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, CabsLibResources.IconResources.ic_auto);
        } else if ("hatchback".equalsIgnoreCase(categoryName)) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, CabsLibResources.IconResources.ic_hatchback);
        } else if ("sedan".equalsIgnoreCase(categoryName)) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, CabsLibResources.IconResources.ic_sedan);
        } else if ("suv".equalsIgnoreCase(categoryName)
                || "luxury".equalsIgnoreCase(categoryName)) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    CabsLibResources.IconResources.ic_luxury);
        } else if ("bike".equalsIgnoreCase(categoryName)) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0,
                    CabsLibResources.IconResources.ic_bike_listing);
        }

        // Runs after the category icons, so a shared result always shows the share icon instead.
        if (cabResult.isShared()) {
            carTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, CabsLibResources.IconResources.ic_share);
        }
        if (cabResult.getCabProvider().isCouponSupported()) {
            applyCouponLayout.setVisibility(View.VISIBLE);
            couponAndFareDetailContainer.setVisibility(View.VISIBLE);
        }
        // The surcharge row is shown only when there is surcharge text and is hidden otherwise.
        String surcharge = cabResult.getSurchargeText();
        if (StringUtils.isNotEmpty(surcharge)) {
            surchargeView.setVisibility(View.VISIBLE);
            surchargeView.setText(surcharge);
        } else {
            surchargeView.setVisibility(View.GONE);
        }
        // Seat selection applies only to shared results with a positive seat count; the sheet
        // opens once at bind time and again on every tap of the row.
        if (cabResult.getNoOfSeats() > 0 && cabResult.isShared()) {
            seatSelectionContainer.setVisibility(View.VISIBLE);
            showSeatSelectionSheet();
            seatSelectionContainer.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    showSeatSelectionSheet();
                }
            });
        } else {
            seatSelectionContainer.setVisibility(View.GONE);
        }
        // The label starts at "1"; a tap in the seat sheet overwrites it.
        seatCountView.setText("1");
        // The disclaimer is shown only when an estimate with a non-empty disclaimer exists;
        // nothing here hides it again.
        if (cabResult.getFareEstimate() != null && StringUtils.isNotEmpty(cabResult.getFareEstimate().getDisclaimer())) {
            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setText(cabResult.getFareEstimate().getDisclaimer());
        }
    }

    /**
     * Adds the map in BOOKING mode under ALT_TAG; handleRouteLoad looks the map up by that same
     * tag to draw the route.
     */
    private void showMapFragment() {
        CabMapFragment cabMapFragment = CabMapFragment.newInstanceWithCab(searchRequest,
                CabMapFragment.Mode.BOOKING, cabResult);
        getChildFragmentManager().beginTransaction()
                .add(CabsLibResources.id.fl_container_map, cabMapFragment,
                        CabMapFragment.ALT_TAG).commit();
    }

    /**
     * Details are shown only when the estimate, the request and a destination address are all
     * present; otherwise the generic fare description is shown, as happens when onDropCleared
     * passes null.
     */
    private void showFareEstimate(FareEstimate fareEstimate) {
        if (fareEstimate != null && searchRequest != null && StringUtils.isNotEmpty(searchRequest.getDestinationAddress())) {
            approxFareView.setText(fareEstimate.getEstimate());
            // The approximate fare is always overwritten, but the total is overwritten only with
            // non-empty text, so an empty estimate leaves the earlier total in place.
            if (StringUtils.isNotEmpty(fareEstimate.getEstimate())) {
                totalApproxFareView.setText(fareEstimate.getEstimate());
            }
            // The actual cost is shown struck through next to the estimate, and only when the
            // estimate carries one.
            if (fareEstimate.getActualCost() != null) {
                actualCostView.setVisibility(View.VISIBLE);
                actualCostView.setText(String.valueOf(fareEstimate.getActualCost()));
                actualCostView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            fareDetailsContainer.setVisibility(View.VISIBLE);
            fareDescriptionLayout.setVisibility(View.GONE);
            // Only this branch reveals the confirm button and hides the progress bar; the else
            // branch leaves both as they were.
            confirmBookingView.setVisibility(View.VISIBLE);
            fetchingPricesProgress.setVisibility(View.GONE);
        } else {
            fareDetailsContainer.setVisibility(View.GONE);
            fareDescriptionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the child up by tag first, so recreating the view does not add a second address
     * fragment.
     */
    private void showAddressSearchFragment() {
        PickDropFragment pickDropFragment = (PickDropFragment) getChildFragmentManager()
                .findFragmentByTag(PickDropFragment.CANONICAL_NAME);
        if (pickDropFragment == null) {
            // Built from the current request's addresses; only a newly created fragment gets this
            // fragment as its listener.
            pickDropFragment = PickDropFragment.newInstance(BookingAddresses.fromSearchRequest(searchRequest),
                    false, false);
            pickDropFragment.setListener(this);
            getChildFragmentManager().beginTransaction()
                    .add(CabsLibResources.id.fl_search_address_container, pickDropFragment,
                            PickDropFragment.CANONICAL_NAME).commit();
        }
    }

    /**
     * Called by the host to switch between the booking progress overlay and the result details.
     * The action bar is hidden during progress and shown again afterwards. The host activity must
     * be a BaseAppCompatActivity.
     */
    public void setBookingProgress(Booking booking, boolean inProgress) {
        if (inProgress) {
            bookingProgressContainer.setVisibility(View.VISIBLE);
            if (booking != null) {
                // Uses the booking's display text, or "Requesting" when it is empty; a null
                // booking leaves the previous text.
                bookingProgressDescriptionView.setText(
                        StringUtils.isNotEmpty(booking.getDisplayText()) ? booking.getDisplayText() : "Requesting");
            }
            resultDetailContainer.setVisibility(View.GONE);
            if (((BaseAppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((BaseAppCompatActivity) getActivity()).getSupportActionBar().hide();
            }
        } else {
            bookingProgressContainer.setVisibility(View.GONE);
            resultDetailContainer.setVisibility(View.VISIBLE);
            if (((BaseAppCompatActivity) getActivity()).getSupportActionBar() != null) {
                ((BaseAppCompatActivity) getActivity()).getSupportActionBar().show();
            }
        }
    }

    /**
     * restartLoader replaces any earlier loader with id 1, so a new draft is built from the
     * current request, cab and seat count; forceLoad starts it at once. Drop changes and seat taps
     * call it, and it is public for the host as well.
     */
    public void loadFareEstimate() {
        getLoaderManager().restartLoader(1, null, fareEstimateLoaderCallbacks).forceLoad();
    }

    /**
     * A null or invalid coupon restores the default "APPLY COUPON" look in medium text color with
     * the plain icon; a valid coupon shows its description in bold with the applied icon.
     */
    public void updateCouponView(Coupon coupon) {
        if (coupon == null || !coupon.isValid()) {
            applyCouponView.setText("APPLY COUPON");
            applyCouponView.setTextColor(getResources().getColor(CabsLibResources.color.text_medium));
            applyCouponView.setCompoundDrawablesWithIntrinsicBounds(CabsLibResources.IconResources.ic_coupon
                    , 0, 0, 0);
            applyCouponView.setTypeface(Typeface.SANS_SERIF);
        } else if (coupon.isValid()) {
            applyCouponView.setText(coupon.getDescMessage());
            applyCouponView.setTextColor(Color.parseColor("#599419"));
            applyCouponView.setCompoundDrawablesWithIntrinsicBounds(CabsLibResources.IconResources.ic_coupon_applied,
                    0, 0, 0);
            applyCouponView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Callbacks for loader id 1, which fetches a fare estimate, passes it to the host and shows it
     * on the card.
     */
    private LoaderManager.LoaderCallbacks<FareEstimate> fareEstimateLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<FareEstimate>() {

        @Override
        public Loader<FareEstimate> onCreateLoader(int id, Bundle args) {
            // A restart creates a new loader each time, so the dialog appears on every load; the
            // last argument lets the user cancel it.
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getResources().getString(CabsLibResources.string.wait),
                    false, true);
            // The draft captures searchRequest, cabResult and seatCount when the loader is
            // created, so later changes take effect only through another restart.
            return new FareEstimateLoader(getActivity(),
                    BookingDraft.fromSearchResult(searchRequest, cabResult,
                            seatCount));
        }

        @Override
        public void onLoadFinished(Loader<FareEstimate> loader, FareEstimate data) {
            handleFareEstimateLoad(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<FareEstimate> loader) {

        }

        // Dismisses the wait dialog first; a null estimate leaves the card as it was and the host
        // is not told.
        public void handleFareEstimateLoad(Loader<FareEstimate> loader, FareEstimate data) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            if (data != null) {
                if (callbacks != null) {
                    // The host is told before the card is updated.
                    callbacks.onFareEstimateUpdated(data);
                }
                showFareEstimate(data);
            }
        }
    };

    /**
     * Callbacks for loader id 3, which fetches the provider's payment options; its wait dialog
     * cannot be cancelled.
     */
    private LoaderManager.LoaderCallbacks<AuthResult> bookingLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {

        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {
            progressDialog = ProgressDialog.show(getActivity(), null,
                    getActivity().getResources().getString(CabsLibResources.string.wait_payment_message),
                    false, false);
            // The provider id is narrowed to int for the loader, as in the auth activity launch.
            return new PaymentMethodsLoader(getActivity(), (int) cabResult.getCabProvider().getCabProviderId());
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {
            handleBookingLoad(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }

        public void handleBookingLoad(Loader<AuthResult> loader, AuthResult data) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            // Only PaymentOptions results are used; any other AuthResult leaves the payment state
            // unchanged.
            if (data != null && data instanceof PaymentOptions) {
                paymentOptions = (PaymentOptions) data;
                // The options' token picks the initial payment method; without a token nothing is
                // selected, so showPaymentSheet stays closed.
                if (StringUtils.isNotEmpty(paymentOptions.getToken())) {
                    showPaymentMethod(BookingUtils
                            .findPaymentMethod(paymentOptions, paymentOptions.getToken()));
                }
            }
        }
    };

    private void loadRoute() {
        // Uses loader id 2, so a new drop location replaces any route request still running.
        getLoaderManager().restartLoader(2, null, routeLoaderCallbacks).forceLoad();
    }

    /**
     * Callbacks for loader id 2, which fetches an encoded route polyline; no progress dialog is
     * shown.
     */
    private LoaderManager.LoaderCallbacks<String> routeLoaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {

        @Override
        public Loader<String> onCreateLoader(int id, Bundle args) {
            // Pickup and drop coordinates are read from searchRequest when the loader is created,
            // after onPlaceSelected has stored the new drop.
            return new RoutePolylineLoader(getActivity(),
                    searchRequest.getLatitude(), searchRequest.getLongitude(), searchRequest.getDestinationLatitude(),
                    searchRequest.getDestinationLongitude());
        }

        @Override
        public void onLoadFinished(Loader<String> loader, String data) {
            handleRouteLoad(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

        // Decodes the polyline string into points and hands them to the map found by ALT_TAG; an
        // empty result, or a map not yet attached, draws nothing.
        public void handleRouteLoad(Loader<String> loader, String data) {
            if (StringUtils.isNotEmpty(data)) {
                List<LatLng> latLngList = PolylineUtils.decodePolyline(data);
                CabMapFragment cabMapFragment = (CabMapFragment)
                        getChildFragmentManager().findFragmentByTag(CabMapFragment.ALT_TAG);
                if (cabMapFragment != null) {
                    cabMapFragment.drawRoute(latLngList, BookCabRequest.buildFromSearch(getActivity(), searchRequest, cabResult, false));
                }
            }
        }
    };

    /**
     * Only drop-location picks are handled here; any other mode is ignored.
     */
    @Override public void onPlaceSelected(PlacesEntity placesEntity, PlacesAutoCompleterFragment.Mode mode,
            CabResult cabResult) {
        if (mode.equals(PlacesAutoCompleterFragment.Mode.DROP_LOCATION)) {
            // The request is updated before the loaders restart, because both loaders read it when
            // they are created.
            searchRequest.setDestinationAddress(placesEntity.getAddress());
            searchRequest.setDestinationLatitude(placesEntity.getLatitude().doubleValue());
            searchRequest.setDestinationLongitude(placesEntity.getLongitude().doubleValue());
            loadFareEstimate();
            loadRoute();
            if (callbacks != null) {
                callbacks.onDropLocationChanged(placesEntity);
            }
        }
    }

    /**
     * Clears the drop address, sets its coordinates to 0 and drops the estimate, so
     * showFareEstimate(null) returns the card to the fare description.
     */
    @Override public void onDropCleared() {
        if (searchRequest != null) {
            searchRequest.setDestinationAddress(null);
            searchRequest.setDestinationLongitude(0);
            searchRequest.setDestinationLatitude(0);
            cabResult.setFareEstimate(null);
            showFareEstimate(null);
        }
    }

    @Override public void onSearchDismissed() {

    }

    /**
     * The host, or a subclass that books by itself, must implement Callbacks, or attaching throws a
     * RuntimeException.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Checks the fragment itself first, so a subclass implementing Callbacks wins even when
        // the context also implements it.
        Object host = this instanceof Callbacks ? this : context;
        if (!(host instanceof Callbacks)) {
            throw new RuntimeException(context.toString()
                    + " must implement Callbacks");
        }
        callbacks = (Callbacks) host;
    }

    /**
     * Builds a new bottom sheet on each call, with one row for each seat count from 1 to the
     * result's seat count.
     */
    private void showSeatSelectionSheet() {
        LinearLayout seatScrollContainer = (LinearLayout) getActivity().getLayoutInflater().inflate(CabsLibResources.layout.cab_layout_select_seat, null);
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
        bottomSheetDialog.setContentView(seatScrollContainer);
        // BottomSheetDialog wraps the content in its own sheet container, so the behavior comes
        // from the content's parent and is kept in the field for the row clicks.
        View bottomSheetContainer = (View) seatScrollContainer.getParent();
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
        for(int seatCount = 1; seatCount <= cabResult.getNoOfSeats(); seatCount++) {
            final int seatNumber = seatCount;
            TextView seatView =  (TextView) getActivity().getLayoutInflater().inflate(CabsLibResources.layout.cab_layout_seat_content,null);
            // ChoiceFormat maps counts below nextDouble(1) to the ride_seat string and higher
            // counts to the seats string, so 1 gets "1 " plus ride_seat and 3 gets "3 " plus
            // seats.
            seatView.setText(seatCount + " " + new ChoiceFormat(new double[]{0, ChoiceFormat.nextDouble(1)}, new String[]{getResources().getString(CabsLibResources.string.ride_seat),getResources().getString(CabsLibResources.string.seats)}).format(seatCount));
            seatScrollContainer.addView(seatView);
            seatView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                                // The label updates on every tap, but the seat count and the fare
                                // reload below happen only when a host exists.
                                seatCountView.setText(String.valueOf(seatNumber));
                                if(callbacks != null) {
                                    // Stored before loadFareEstimate, because the loader's draft
                                    // reads seatCount when it is created.
                                    CabBookingFragment.this.seatCount = seatNumber;
                                    loadFareEstimate();
                                    callbacks.onSeatCountSelected(seatNumber);
                                }
                            }
                        }
            );
        }
        bottomSheetDialog.show();
    }

    /**
     * Opens only when a payment method is selected and the loaded options hold at least one
     * method.
     */
    private void showPaymentSheet() {
        if(selectedPaymentMethod != null && paymentOptions != null && !paymentOptions.getPaymentMethods().isEmpty()) {
            LinearLayout paymentMethodsLayout = (LinearLayout) getActivity().getLayoutInflater().inflate(CabsLibResources.layout.cab_layout_select_payment, null);
            ListView paymentMethodList = (ListView) paymentMethodsLayout.findViewById(CabsLibResources.id.lv_select_payment);
            // The adapter receives the current selection alongside the full list.
            paymentMethodList.setAdapter(new PaymentMethodAdapter(getActivity(), paymentOptions.getPaymentMethods(), selectedPaymentMethod));
            paymentMethodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The behavior field points at this sheet, because it is assigned just before
                    // the dialog is shown.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                    showPaymentMethod(paymentOptions.getPaymentMethods().get(position));
                    if(callbacks != null) {
                        callbacks.onPaymentMethodSelected(paymentOptions.getPaymentMethods().get(position));
                    }
                }
            });
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(getActivity());
            bottomSheetDialog.setContentView(paymentMethodsLayout);
            View bottomSheetContainer = (View) paymentMethodsLayout.getParent();
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetContainer);
            bottomSheetDialog.show();
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
        }
    }

    /**
     * Records the selection, reveals the payment and coupon areas, tells the host, then loads the
     * method's icon in the background next to its name.
     */
    private void showPaymentMethod(PaymentMethod paymentMethod) {
        selectedPaymentMethod = paymentMethod;
        paymentMethodsContainer.setVisibility(View.VISIBLE);
        couponAndFareDetailContainer.setVisibility(View.VISIBLE);
        paymentMethodView.setText(paymentMethod.getName());
        if(callbacks != null) {
            callbacks.onPaymentMethodSelected(paymentMethod);
        }
        // The icon URL is the base URL plus the method's icon path; if the bitmap fails, the name
        // stays without an icon.
        Picasso.with(getActivity()).load(NetworkUtils.getBaseUrl() + paymentMethod.getIconUrl()).into(new Target() {
            @Override
            public void onBitmapFailed(Drawable drawable) {

            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                // Sets a padding of 15 pixels between the icon and the method name.
                paymentMethodView.setCompoundDrawablePadding(15);
                paymentMethodView.setCompoundDrawablesWithIntrinsicBounds(bitmapDrawable, null, null, null);
            }

            @Override
            public void onPrepareLoad(Drawable drawable) {

            }
        });
    }

    /**
     * Only request 101, the provider login started by the confirm button, returning RESULT_OK
     * forwards the access token extra to the host; cancelled or other results are ignored.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101
                && resultCode == Activity.RESULT_OK) {
            if (callbacks != null) {
                callbacks.onAccessTokenReceived((AccessToken) data
                        .getSerializableExtra("KEY_ACCESS_TOKEN"));
            }
        }
    }

    /**
     * Events this fragment reports to its host, either the activity or a subclass that implements
     * them, as resolved in onAttach.
     */
    public interface Callbacks {
        void onSeatCountSelected(int seatCount);

        void onAccessTokenReceived(AccessToken token);

        void onConfirmRequested();

        void onCouponRequested();

        void onDropLocationChanged(PlacesEntity placesEntity);

        void onBookingCancelled();

        void onRetryRequested();

        void onFareEstimateUpdated(FareEstimate fareEstimate);

        void onPaymentMethodSelected(PaymentMethod paymentMethod);
    }
}
