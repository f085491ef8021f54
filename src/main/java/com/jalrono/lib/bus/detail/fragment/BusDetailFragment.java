/*
 * Shows one bus result's details and lets the user book it. A search request, a bus result and a
 * provider map keyed by provider id are passed in the fragment arguments and read back in
 * onCreate. onViewCreated then binds the views and fills in the header, the fare, the provider
 * rows, the boarding points and the cancellation rows. The book button and each provider row both
 * call handleBooking. handleBooking either opens BusWebViewActivity with a redirect URL or passes
 * the fare to the host activity through BookingCallback, which onAttach requires the host to
 * implement.
 */
package com.jalrono.lib.bus.detail.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.AppResources.IdRes;
import com.jalrono.lib.bus.AppResources.LayoutRes;
import com.jalrono.lib.bus.AppResources.StringRes;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.CancellationCharge;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.common.entity.Provider;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.bus.detail.activity.BusWebViewActivity;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.AppUtils;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.lib.utils.StringUtils;
import com.squareup.picasso.Picasso;

import java.text.ChoiceFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class BusDetailFragment extends Fragment {

    public static final String                TAG        =
            BusDetailFragment.class.getSimpleName();
    public static final String                CLASS_NAME =
            BusDetailFragment.class.getCanonicalName();
    /**
     * Filled from the arguments in onCreate and read when the view is built; a null here makes
     * onViewCreated throw.
     */
    private BusSearchRequest                  searchRequest;
    private BusResult                         busResult;
    /**
     * Keyed by provider id; each fare's getProviderId() is looked up here to find the provider to
     * show and to book with.
     */
    private Map<Integer, Provider>            providerMap;
    private TextView                          originText;
    private TextView                          destinationText;
    private TextView                          departDateText;
    private TextView                          operatorNameText;
    private TextView                          availableSeatsText;
    private TextView                          busTypeText;
    private TextView                          departTimeText;
    private TextView                          arriveTimeText;
    private TextView                          durationText;
    private TextView                          fareText;
    private CardView                          providersCard;
    private LinearLayout                      providersContainer;
    private LinearLayout                      boardingPointsContainer;
    private CardView                          cancellationCard;
    private LinearLayout                      cancellationContainer;
    private Button                            bookButton;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so it is null while the fragment
     * is detached.
     */
    private BookingCallback                   listener;

    public BusDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Stores all three inputs as Serializable arguments so they survive the fragment being
     * recreated. The map is cast to HashMap, so callers must pass a HashMap or this throws
     * ClassCastException.
     */
    public static BusDetailFragment newInstance(BusSearchRequest searchRequest,
                                                BusResult busResult,
                                                Map<Integer, Provider> providerMap) {
        BusDetailFragment fragment = new BusDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_SEARCH_REQUEST", searchRequest);
        args.putSerializable("KEY_BUS_RESULT", busResult);
        args.putSerializable("KEY_PROVIDER_MAP", (HashMap<Integer, Provider>) providerMap);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The keys must match the ones newInstance writes; if a key is missing, the field
            // stays null.
            searchRequest = (BusSearchRequest) getArguments().getSerializable
                    ("KEY_SEARCH_REQUEST");
            busResult = (BusResult) getArguments().getSerializable("KEY_BUS_RESULT");
            providerMap = (HashMap<Integer, Provider>) getArguments().getSerializable("KEY_PROVIDER_MAP");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.LayoutRes.fragment_bus_details, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Must run first, because every step below writes into the views bound here.
        bindViews(view);

        originText.setText(searchRequest.getOrigin());
        destinationText.setText(searchRequest.getDestination());
        departDateText.setText(DateUtils.formatDate(searchRequest.getLeaveDate(), "EEE, dd MMM"));

        operatorNameText.setText(busResult.getBusOperator());
        // The seat row is hidden when zero or fewer seats are available, so the label below only
        // ever sees counts of 1 or more.
        if (busResult.getAvailableSeats() > 0) {
            availableSeatsText.setVisibility(View.VISIBLE);
            // ChoiceFormat picks the word by count: limits 1.0 and the next double after 1 make
            // exactly 1 use the bus_seat string, and anything above 1 use the seats string. For
            // example, 1 becomes "1 " plus bus_seat and 3 becomes "3 " plus seats.
            availableSeatsText.setText(String.valueOf(busResult.getAvailableSeats()) + " " + new ChoiceFormat(new double[]{1.0, ChoiceFormat
                    .nextDouble(1)}, new String[]{getString(StringRes.bus_seat), getString(StringRes.seats)}).format(busResult.getAvailableSeats()));
        } else {
            availableSeatsText.setVisibility(View.GONE);
        }
        busTypeText.setText(busResult.getBusType());

        departTimeText.setText(DateUtils.formatDate(busResult.getDepartureTime(), "HH:mm"));
        arriveTimeText.setText(DateUtils.formatDate(busResult.getArrivalTime(), "HH:mm"));
        // A duration of zero or less hides the duration text instead of showing an empty time; a
        // positive value is cast to int for formatMinutes.
        if (busResult.getDuration() > 0) {
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(DateUtils.formatMinutes((int) busResult.getDuration()));
        } else {
            durationText.setVisibility(View.GONE);
        }

        // The pattern drops trailing zeros and rounds to at most two decimals, so 800.0 shows as
        // "800" and 812.456 shows as "812.46".
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        CurrencyConverter currencyConverter = CurrencyConverter.getInstance();
        // Fares are always shown with the INR symbol, whatever the fare data holds; the same
        // symbol is passed to the provider and cancellation rows so the screen stays consistent.
        String currencySymbol = currencyConverter.getCurrencySymbol("INR");
        fareText.setText(currencySymbol + decimalFormat.format(busResult.getFare()));

        // The provider comparison card only appears when more than one provider is in the map;
        // with one provider, the book button is the only way to book.
        if (providerMap.size() > 1) {
            renderProviders(currencySymbol);
        } else {
            providersCard.setVisibility(View.GONE);
        }
        renderBoardingPoints();
        renderCancellationCharges(currencySymbol);

        bookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fares collection must really be a TreeSet for this cast to work; its first
                // element in the set's own ordering is the one that gets booked and tracked.
                BusFare firstFare = ((TreeSet<BusFare>) busResult.getFares()).first();
                handleBooking(firstFare, providerMap.get(firstFare.getProviderId()));
                JalronoTracker.getInstance().trackEvent(getActivity(),
                        getActivity().getClass().getSimpleName(), "click_bus_book",
                        "bus", firstFare.getProviderId() + "_"
                                + busResult.getBusOperator() + "_" + searchRequest.getOrigin()
                                + "_" + searchRequest.getDestination());
            }
        });
    }

    /**
     * Adds one row per cancellation charge, plus dividers between rows, then shows the
     * cancellation card. A null or empty list returns early and leaves the card in its layout's
     * default state.
     */
    private void renderCancellationCharges(String currencySymbol) {
        if (busResult.getCancellationCharges() == null || busResult.getCancellationCharges().size() < 1) {
            return;
        }
        List<CancellationCharge> cancellationChargeList = new ArrayList<>(busResult.getCancellationCharges());
        // count is the index of the last charge; that row is worded differently from the rows
        // before it.
        int count = cancellationChargeList.size() - 1;
        DecimalFormat decimalFormat = new DecimalFormat("###.##");
        for (int i = 0; i <= count; i++) {
            try {
                CancellationCharge cancellationCharge = cancellationChargeList.get(i);
                LayoutInflater inflater = LayoutInflater
                        .from(getActivity());
                LinearLayout chargeRootView = (LinearLayout) inflater
                        .inflate(LayoutRes.row_cancellation_charge, cancellationContainer, false);
                TextView refundTimeText = (TextView) chargeRootView.findViewById(IdRes.tv_refund_time);
                TextView chargesText = (TextView) chargeRootView.findViewById(IdRes.tv_charges_value);
                TextView refundText = (TextView) chargeRootView.findViewById(IdRes.tv_refund_value);

                // The percentage is divided by 100f first, so it is turned into a float fraction
                // before it is multiplied by the fare. For example, 25 gives 0.25, and on an 800
                // fare the charge is 200 and the refund is 600.
                double chargeValue = (cancellationCharge.getCancellationChargePercent() / 100f) * busResult.getFare();
                chargesText.setText(currencySymbol + decimalFormat.format(chargeValue));
                refundText.setText(currencySymbol + decimalFormat.format(busResult.getFare() - chargeValue));
                // The last charge is described from its start date, with its percent. Earlier
                // charges are described by how long before departure their window ends. Both times
                // are minutes counted to the departure time.
                if (i == count) {
                    String duration = BusFormatUtils.formatDuration
                            (DateUtils.getMinutesBetween(cancellationCharge.getFromDate(), busResult.getDepartureTime()));
                    refundTimeText.setText(String.format(getString(StringRes.last_cancellation_charge),
                            duration, cancellationCharge.getCancellationChargePercent() + "%"));

                } else {
                    String duration = BusFormatUtils.formatDuration
                            (DateUtils.getMinutesBetween(cancellationCharge.getToDate(), busResult.getDepartureTime()));
                    refundTimeText.setText(String.format(getString(StringRes.before_the_trip),
                            duration));
                }
                cancellationContainer.addView(chargeRootView);

                // A divider is added only between rows, not after the last one.
                if (i != count) {
                    View lineView = LayoutInflater.from(getActivity()).inflate(LayoutRes.bottom_border_view, providersContainer, false);
                    cancellationContainer.addView(lineView);
                }
            } catch (Exception e) {
                Crashlytics.logException(new Exception("Bus Cancellation Policy issue"
                        + busResult.getBusOperator() + "_" + searchRequest.getOrigin()
                        + "_" + searchRequest.getDestination()));
            }
        }
        cancellationCard.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one clickable row per fare, in the fares collection's iteration order, with the
     * provider's logo, name and price, and a divider between rows.
     */
    private void renderProviders(String currencySymbol) {
        DecimalFormat decimalFormat = new DecimalFormat("###.##");

        List<BusFare> fareList = new ArrayList<>(busResult.getFares());
        int count = fareList.size() - 1;
        for (int i = 0; i <= count; i++) {
            final BusFare fare = fareList.get(i);
            // The provider must be present in providerMap for every fare's provider id; otherwise
            // provider is null and getName throws.
            final Provider provider = providerMap.get(fare.getProviderId());
            LayoutInflater inflater = LayoutInflater
                    .from(getActivity());
            LinearLayout providerRootView = (LinearLayout) inflater
                    .inflate(LayoutRes.row_detail_provider, providersContainer, false);
            ImageView providerLogoIV =
                    (ImageView) providerRootView.findViewById(IdRes.iv_provider_logo);
            // Picasso loads the logo in the background into the row's ImageView, so rows are added
            // without waiting for the image.
            Picasso.with(getActivity()).load(BusUrls.providerLogoUrl(fare.getProviderId()))
                    .into(providerLogoIV);
            TextView providerNameTV = (TextView) providerRootView
                    .findViewById(IdRes.tv_provider_name);
            providerNameTV.setText(provider.getName());
            TextView farePrice = (TextView) providerRootView.findViewById(IdRes.tv_fare);
            farePrice.setText(currencySymbol + decimalFormat.format(fare.getFare()));
            providersContainer.addView(providerRootView);

            // fare and provider are final so this listener books exactly the fare shown on this
            // row, not the first fare as the book button does.
            providerRootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBooking(fare, provider);
                    JalronoTracker.getInstance().trackEvent(getActivity(),
                            getActivity().getClass().getSimpleName(), "click_bus_provider_row",
                            "bus", fare.getProviderId() + "_"
                                    + busResult.getBusOperator() + "_" + searchRequest.getOrigin()
                                    + "_" + searchRequest.getDestination());
                }
            });
            if (i != count) {
                View lineView = LayoutInflater.from(getActivity()).inflate(LayoutRes.bottom_border_view, providersContainer, false);
                providersContainer.addView(lineView);
            }
        }
    }

    /**
     * Does nothing except show a toast when there is no connection. Otherwise it branches on the
     * provider's redirection type, and any other type does nothing.
     */
    private void handleBooking(BusFare busFare, Provider provider) {
        if (NetworkUtils.isConnected(getActivity())) {
            if (provider.getRedirectionType().equals(Provider.RedirectionType.WEB)) {
                // The switch and the comma-separated provider list are read from AppConfig,
                // defaulting to enabled and an empty list.
                boolean nativeBookingEnabled = AppConfig.getBoolean("nativeBookingEnabled", true);
                String nativeBookingProviders = AppConfig.getString("nativeBookingProviders", "");
                List<String> nativeProviders = new ArrayList<>();
                if (StringUtils.isNotBlank(nativeBookingProviders)) {
                    nativeProviders.addAll(Arrays.asList(nativeBookingProviders.split(",")));
                }
                if (!nativeBookingEnabled || !nativeProviders.contains(provider.getId())) {
                    openRedirectionWebView(BusUrls.redirectUrl(busFare, busResult, searchRequest),
                            provider.getId(), provider.getUrl(), searchRequest);
                }
            } else if (provider.getRedirectionType().equals(Provider.RedirectionType.IXIBOOK)) {
                // The listener can be null if the fragment has been detached, so the click is
                // dropped then instead of throwing.
                if (listener != null) {
                    listener.onBookingRequested(busResult, busFare);
                }

            }
        } else {
            AppUtils.showNoInternetToast(getActivity());
        }
    }

    /**
     * Starts BusWebViewActivity with a fixed action and the redirect URL, provider URL, provider
     * id and search request as extras; the extra keys must match the ones that activity reads.
     */
    public void openRedirectionWebView(String redirectionUrl, int providerId, String providerUrl,
                                       BusSearchRequest busSearchRequest) {
        Intent intent = new Intent(getActivity(), BusWebViewActivity.class);
        intent.setAction("ACTION_LOAD_REDIRECTION_URL");
        intent.putExtra("REQUEST_URL", redirectionUrl);
        intent.putExtra("PROVIDER_URL", providerUrl);
        intent.putExtra("PROVIDER_ID", providerId);
        intent.putExtra("KEY_SEARCH_REQUEST", busSearchRequest);
        startActivity(intent);
    }


    /**
     * Adds one row per pickup point with its locality and HH:mm time. An empty list makes count
     * -1, so no rows are added, but the list itself must not be null.
     */
    private void renderBoardingPoints() {
        int count = busResult.getPickupPoints().size() - 1;
        for (int i = 0; i <= count; i++) {
            PickupDropPoint pickupDropPoint = busResult.getPickupPoints().get(i);
            LayoutInflater inflater = LayoutInflater
                    .from(getActivity());
            LinearLayout busPointRootView = (LinearLayout) inflater
                    .inflate(LayoutRes.row_pickup_point, boardingPointsContainer, false);
            TextView pointTV = (TextView) busPointRootView.findViewById(IdRes.tv_pickup_point);
            pointTV.setText(pickupDropPoint.getLocality());
            TextView timeTV = (TextView) busPointRootView.findViewById(IdRes.tv_pickup_time);
            timeTV.setText(DateUtils.formatDate(pickupDropPoint.getTime(), "HH:mm"));
            boardingPointsContainer.addView(busPointRootView);

            if (i != count) {
                View lineView = LayoutInflater.from(getActivity()).inflate(LayoutRes.bottom_border_view, boardingPointsContainer, false);
                boardingPointsContainer.addView(lineView);
            }
        }
    }

    /**
     * Looks up every view this fragment writes to by id in the inflated layout; each id must exist
     * there, or later setText calls throw NullPointerException.
     */
    private void bindViews(View v) {
        originText = (TextView) v.findViewById(IdRes.tv_origin);
        destinationText = (TextView) v.findViewById(IdRes.tv_destination);
        departDateText = (TextView) v.findViewById(IdRes.tv_depart_date);
        operatorNameText = (TextView) v.findViewById(IdRes.tv_bus_operator_name);
        availableSeatsText = (TextView) v.findViewById(IdRes.tv_available_seats);
        busTypeText = (TextView) v.findViewById(IdRes.tv_bus_type);
        departTimeText = (TextView) v.findViewById(IdRes.tv_depart_time);
        arriveTimeText = (TextView) v.findViewById(IdRes.tv_arrive_time);
        durationText = (TextView) v.findViewById(IdRes.tv_duration);
        fareText = (TextView) v.findViewById(IdRes.tv_fare);
        providersContainer = (LinearLayout) v.findViewById(IdRes.ll_providers);
        providersCard = (CardView) v.findViewById(IdRes.cv_providers);
        boardingPointsContainer = (LinearLayout) v.findViewById(IdRes.ll_boarding_points);
        cancellationCard = (CardView) v.findViewById(IdRes.cv_cancellation_policy);
        cancellationContainer = (LinearLayout) v.findViewById(IdRes.ll_cancellation_policy);
        bookButton = (Button) v.findViewById(IdRes.btn_book_bus);

    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the fragment is attached to a host that cannot receive booking requests,
        // instead of failing later on a click.
        if (!(context instanceof BookingCallback)) {
            throw new RuntimeException(context.toString() +
                    " must implement callbacks");
        }
        listener = (BookingCallback) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Implemented by the host activity to take over booking for providers whose redirection type
     * is IXIBOOK.
     */
    public interface BookingCallback {
        void onBookingRequested(BusResult busResult, BusFare busFare);
    }
}
