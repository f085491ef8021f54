/*
 * Shows the payment step of a bus booking: a collapsible trip summary, one row per booked seat, a
 * collapsible fare breakdown, a child coupon fragment and a radio list of payment modes fetched in
 * the background. The booking arrives serialized in the arguments and is read in onCreate.
 * onCreateView inflates the layout, adds the coupon fragment once, binds the views and restarts
 * the loader, whose callbacks later fill paymentModes and the radio group. onViewCreated fills in
 * the details and wires the clicks. Pressing pay hands the checked mode and any code from
 * onCouponApplied to the host activity, which onAttach requires to implement
 * PaymentOptionsCallbacks.
 */
package com.jalrono.lib.bus.payment.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.bus.AppResources;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.payment.coupon.CouponFragment;
import com.jalrono.lib.bus.payment.entity.CouponRequest;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.bus.payment.entity.PaymentProvider;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.http.CacheManager;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentOptionsFragment extends Fragment implements CouponFragment.CouponListener
{
    /**
     * Tag under which callers can add or look up this fragment; it is the simple class name.
     */
    public static final String TAG = PaymentOptionsFragment.class.getSimpleName();

    /**
     * Fully qualified class name, kept beside TAG for callers that need that form.
     */
    public static final String CANONICAL_NAME = PaymentOptionsFragment.class.getCanonicalName();

    /**
     * Host activity, cast in onAttach and set back to null in onDetach; the pay click checks it so
     * nothing is sent while detached.
     */
    private PaymentOptionsCallbacks callbacks;

    /**
     * Read from the arguments in onCreate; onCreateView and populateDetails use it without a null
     * check, so the fragment has to be created through newInstance.
     */
    private BusBookingDetail bookingDetail;

    /**
     * Last code passed to onCouponApplied; it stays null if no coupon was applied and is sent as
     * is with the selected mode.
     */
    private String couponCode;

    private LinearLayout tripInfoLayout;

    private TextView fromToText;

    private TextView tripDateText;

    private ImageView tripInfoArrow;

    private LinearLayout moreTripInfoLayout;

    private TextView boardingPointTimeText;

    private TextView operatorNameText;

    private LinearLayout userSeatDetailLayout;

    private LinearLayout fareInfoLayout;

    private TextView totalAmountText;

    private ImageView fareArrow;

    private LinearLayout moreFareInfoLayout;

    private LinearLayout baseFareLayout;

    private TextView baseFareText;

    private LinearLayout serviceTaxLayout;

    private TextView serviceTaxText;

    private LinearLayout serviceChargeLayout;

    private TextView serviceChargeText;

    private LinearLayout offerLayout;

    private TextView offerAmountText;

    private LinearLayout totalFareLayout;

    private TextView totalFareText;

    // Payment options
    private RadioGroup paymentOptionsGroup;

    private ProgressBar paymentModesProgress;

    private Button payButton;

    /**
     * Null until the loader delivers a list; the radio button ids equal indexes into this list,
     * which is how the pay click maps the checked id back to a mode.
     */
    private List<PaymentMode> paymentModes;

    /**
     * {@link LoaderManager.LoaderCallbacks} of payment modes list
     */
    private LoaderManager.LoaderCallbacks<List<PaymentMode>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<PaymentMode>>()
    {
        @Override
        public Loader<List<PaymentMode>> onCreateLoader(int id, Bundle bundle)
        {
            // Runs inside restartLoader in onCreateView, so findViews must already have bound this
            // field.
            paymentModesProgress.setVisibility(View.VISIBLE);

            // The provider code travels in the bundle built in onCreateView; a bundle without the
            // key would give 0 from getInt.
            return new PaymentModeLoader(getActivity(), bundle.getInt("KEY_PROVIDER_CODE"));
        }

        @Override
        public void onLoadFinished(Loader<List<PaymentMode>> listLoader, List<PaymentMode> paymentModes)
        {
            // Delegates so that all handling of a finished load sits in one method.
            onPaymentModesLoaded(listLoader, paymentModes);
        }

        // The only reference to loaded data is the paymentModes field, so nothing is released
        // here.
        @Override
        public void onLoaderReset(Loader<List<PaymentMode>> listLoader)
        {
        }

        public void onPaymentModesLoaded(Loader<List<PaymentMode>> listLoader, List<PaymentMode> paymentModes)
        {
            // Hide progress
            paymentModesProgress.setVisibility(View.GONE);

            // A null result means the load failed or the response lacked the expected keys; the
            // progress is hidden, the options group is not shown, and the pay click stays inert
            // because paymentModes is still null.
            if (paymentModes != null)
            {
                // Stored on the outer fragment rather than the anonymous callbacks, because the
                // pay click listener reads it there.
                PaymentOptionsFragment.this.paymentModes = paymentModes;

                paymentOptionsGroup.setVisibility(View.VISIBLE);

                addPaymentModeButtons(paymentModes);
            }
        }
    };

    /**
     * Loads payment modes from server
     */
    private static final class PaymentModeLoader extends AsyncTaskLoader
    {
        /**
         * Provider whose payment modes are requested; fixed for the life of this loader.
         */
        private int providerCode;

        public PaymentModeLoader(Context context, int providerCode)
        {
            super(context);
            this.providerCode = providerCode;
        }

        public List<PaymentMode> loadPaymentModes()
        {
            String paymentModesUrl = BusUrls.paymentModesUrl(providerCode);

            try
            {
                // Reads the JSON through the shared cache manager; any IOException raised in this
                // try block is caught below and turns into a null result.
                JSONObject paymentModesJson = CacheManager.getInstance().fetch(JSONObject.class, paymentModesUrl, 1);

                // The expected shape is an object whose data member holds a paymentModes array; if
                // data or paymentModes is absent the method falls through to return null, not an
                // empty list.
                if (paymentModesJson != null && paymentModesJson.has("data"))
                {
                    JSONObject jsonData = paymentModesJson.getJSONObject("data");

                    if (jsonData.has("paymentModes"))
                    {
                        JSONArray jsonPaymentModesList = JsonUtils.getJsonArray(jsonData, "paymentModes");

                        int count = jsonPaymentModesList.length();

                        PaymentMode paymentMode;

                        List<PaymentMode> paymentModes = new ArrayList<PaymentMode>();

                        // Every entry must carry cardDetailRequired, paymentModeType and
                        // providerGatewayTypeId; if one is missing or of the wrong type,
                        // getBoolean or getString throws JSONException and the whole load returns
                        // null instead of a partial list.
                        for (int i = 0; i < count; i++)
                        {
                            paymentMode = new PaymentMode();

                            JSONObject jsonPaymentMode = jsonPaymentModesList.getJSONObject(i);
                            paymentMode.setCardDetailRequired(jsonPaymentMode.getBoolean("cardDetailRequired"));
                            paymentMode.setPaymentModeType(jsonPaymentMode.getString("paymentModeType"));
                            paymentMode.setProviderGatewayTypeId(jsonPaymentMode.getString("providerGatewayTypeId"));

                            // If payment provider list is present
                            if (JsonUtils.hasValue(jsonPaymentMode, "paymentProviders"))
                            {
                                // Providers are optional per mode; when the key has no value the
                                // mode keeps whatever provider list a new PaymentMode starts with.
                                paymentMode
                                    .setPaymentProviders(parseProviders(JsonUtils.getJsonArray(jsonPaymentMode, "paymentProviders")));
                            }

                            paymentModes.add(paymentMode);
                        }

                        // An empty JSON array yields an empty list here; the callbacks then show
                        // the group with no buttons, and the pay click does nothing because of its
                        // isEmpty check.
                        return paymentModes;
                    }
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // Reached after any caught exception and whenever data or paymentModes is missing.
            return null;
        }

        @Override
        public Object loadInBackground()
        {
            // Runs on the loader's worker thread; the result comes back to onLoadFinished on the
            // main thread.
            return loadPaymentModes();
        }

        /**
         * Parses {@link PaymentProvider} list
         */
        private List<PaymentProvider> parseProviders(JSONArray jsonPaymentProviders) throws JSONException
        {
            // Each optional field below is set only when its key is present, so absent ones keep
            // the defaults of a new PaymentProvider.
            int count = jsonPaymentProviders.length();

            PaymentProvider provider;
            // Sized to the array length up front, since one provider is added per element.
            List<PaymentProvider> providers = new ArrayList<PaymentProvider>(count);

            for (int i = 0; i < count; i++)
            {
                provider = new PaymentProvider();

                JSONObject jsonProvider = jsonPaymentProviders.getJSONObject(i);

                if (jsonProvider.has("bankCode"))
                {
                    provider.setBankCode(jsonProvider.getString("bankCode"));
                }

                if (jsonProvider.has("bankId"))
                {
                    provider.setBankId(jsonProvider.getString("bankId"));
                }

                if (jsonProvider.has("bankName"))
                {
                    provider.setBankName(jsonProvider.getString("bankName"));
                }

                if (jsonProvider.has("priority"))
                {
                    provider.setPriority(jsonProvider.getInt("priority"));
                }

                if (jsonProvider.has("imgLink"))
                {
                    provider.setProviderImageUrl(jsonProvider.getString("imgLink"));
                }

                if (jsonProvider.has("imgLink"))
                {
                    provider.setProviderImageUrl(jsonProvider.getString("imgLink"));
                }

                if (jsonProvider.has("cardType"))
                {
                    provider.setCardType(jsonProvider.getString("cardType"));
                }

                // Read without a presence check: a provider lacking isPopular throws
                // JSONException, which propagates to loadPaymentModes and makes the entire payment
                // mode list null.
                provider.setPopular(jsonProvider.getBoolean("isPopular"));

                providers.add(provider);
            }

            return providers;
        }
    }

    /**
     * Creates the fragment for the given booking detail
     */
    public static PaymentOptionsFragment newInstance(BusBookingDetail bookingDetail)
    {
        // Only way the booking reaches the fragment; arguments survive fragment re-creation, so
        // the booking is available again after a configuration change.
        PaymentOptionsFragment fragment = new PaymentOptionsFragment();

        Bundle args = new Bundle();
        // Stored under the same key that onCreate reads back.
        args.putSerializable("KEY_BUS_BOOKING_DETAIL", bookingDetail);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without arguments bookingDetail stays null and onCreateView will fail when it reads the
        // fare.
        if (getArguments() != null)
        {
            bookingDetail = (BusBookingDetail) getArguments().getSerializable("KEY_BUS_BOOKING_DETAIL");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_payment_options, container, false);

        // After re-creation the child fragment manager restores the coupon fragment itself, so
        // looking it up by tag first keeps a second copy out of fl_coupon_container.
        CouponFragment couponFragment = (CouponFragment) getChildFragmentManager().findFragmentByTag(CouponFragment.TAG);

        if (couponFragment == null)
        {
            // The request is built from the booking; see buildCouponRequest for how the amount is
            // truncated.
            couponFragment = CouponFragment.newInstance(buildCouponRequest(bookingDetail));
            couponFragment.setListener(this);

            getChildFragmentManager().beginTransaction().add(AppResources.IdRes.fl_coupon_container, couponFragment, CouponFragment.TAG).commit();
        }

        // UI elements
        findViews(rootView);

        // Load payment modes
        Bundle args = new Bundle();
        args.putInt("KEY_PROVIDER_CODE", bookingDetail.getBusFare().getProviderId());
        // restartLoader discards any earlier loader with this id and builds a new one from args;
        // forceLoad is needed because an AsyncTaskLoader only starts work when a load is forced or
        // its onStartLoading does so, and PaymentModeLoader does not override it.
        getLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Relies on the views bound in onCreateView and on the booking read in onCreate.
        populateDetails();

        tripInfoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // isShown is true only while the view and all its ancestors are visible; the arrow
                // points down when the section is collapsed and up when it is expanded.
                if (moreTripInfoLayout.isShown())
                {
                    moreTripInfoLayout.setVisibility(View.GONE);
                    tripInfoArrow.setImageResource(AppResources.DrawableRes.ic_down_arrow);
                }
                else
                {
                    moreTripInfoLayout.setVisibility(View.VISIBLE);
                    tripInfoArrow.setImageResource(AppResources.DrawableRes.ic_up_arrow);
                }
            }
        });

        fareInfoLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same toggle as the trip section, applied to the fare breakdown.
                if (moreFareInfoLayout.isShown())
                {
                    moreFareInfoLayout.setVisibility(View.GONE);
                    fareArrow.setImageResource(AppResources.DrawableRes.ic_down_arrow);
                }
                else
                {
                    moreFareInfoLayout.setVisibility(View.VISIBLE);
                    fareArrow.setImageResource(AppResources.DrawableRes.ic_up_arrow);
                }
            }
        });

        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Nothing happens while detached, before modes have loaded, after a failed load,
                // or when the server returned no modes.
                if (callbacks != null && paymentModes != null && !paymentModes.isEmpty())
                {
                    // Button ids were set to list indexes and the first button starts checked, so
                    // the checked id indexes the list directly: with three modes, checking the
                    // third button gives id 2 and paymentModes.get(2).
                    int selectedIndex = paymentOptionsGroup.getCheckedRadioButtonId();

                    PaymentMode selectedPaymentMode = paymentModes.get(selectedIndex);

                    // Records the chosen mode type as an analytics event before the mode is handed
                    // over.
                    JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(),
                            "click_select_payment_mode", "payment mode",
                            selectedPaymentMode.getPaymentModeType());

                    // couponCode is null when no coupon was applied.
                    callbacks.onPaymentModeSelected(selectedPaymentMode, couponCode);
                }
            }
        });
    }

    /**
     * Populates the details with respective formatting
     */
    private void populateDetails()
    {
        // Trip information
        fromToText.setText(String.format(getString(AppResources.StringRes.from_to_cities), bookingDetail.getOrigin(),
                bookingDetail.getDestination()));

        // Abbreviated day name, two-digit day and full month name, always in English whatever the
        // device locale.
        SimpleDateFormat forwardDateFormatter = new SimpleDateFormat("EEE, dd MMMM", Locale.ENGLISH);
        tripDateText.setText(forwardDateFormatter.format(bookingDetail.getLeaveDate()));

        // At most two decimals, trailing zeros dropped and no grouping separator: 1234.567 shows
        // as 1234.57, 1200.0 as 1200 and 99.5 as 99.5.
        DecimalFormat amountFormatter = new DecimalFormat("###.##");

        tripDateText.setText(forwardDateFormatter.format(bookingDetail.getLeaveDate()));

        // Pickup locality plus the pickup time in 24-hour HH:mm form, filled into the
        // boarding_from_at_time format string.
        boardingPointTimeText.setText(String.format(getString(AppResources.StringRes.boarding_from_at_time),
                bookingDetail.getPickupPoint().getLocality(),
                DateUtils.formatDate(bookingDetail.getPickupPoint().getTime(), "HH:mm")));
        operatorNameText.setText(bookingDetail.getBusOperator());

        // User info
        addSeatRows();

        // Fare info
        BusFare fareDetail = bookingDetail.getBusFare();
        // Symbol looked up for the fixed code INR, independent of the currency code sent in
        // buildCouponRequest.
        String currency = CurrencyConverter.getInstance().getCurrencySymbol("INR");
        // The header total is always set, even when it is zero and the total row below is hidden.
        totalAmountText.setText(currency + amountFormatter.format(fareDetail.getTotalFare()));

        // Each breakdown row is shown only for a positive amount; zero or a negative amount hides
        // the whole row, label included.
        if (fareDetail.getBaseFare() > 0)
        {
            baseFareText.setText(currency + amountFormatter.format(fareDetail.getBaseFare()));
        }
        else
        {
            baseFareLayout.setVisibility(View.GONE);
        }

        if (fareDetail.getServiceTax() > 0)
        {
            serviceTaxText.setText(currency + amountFormatter.format(fareDetail.getServiceTax()));
        }
        else
        {
            serviceTaxLayout.setVisibility(View.GONE);
        }

        if (fareDetail.getServiceCharge() > 0)
        {
            serviceChargeText.setText(currency + amountFormatter.format(fareDetail.getServiceCharge()));
        }
        else
        {
            serviceChargeLayout.setVisibility(View.GONE);
        }

        if (fareDetail.getOffer() > 0)
        {
            offerAmountText.setText(currency + amountFormatter.format(fareDetail.getOffer()));
        }
        else
        {
            offerLayout.setVisibility(View.GONE);
        }

        if (fareDetail.getTotalFare() > 0)
        {
            totalFareText.setText(currency + amountFormatter.format(fareDetail.getTotalFare()));
        }
        else
        {
            totalFareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Adds payment mode buttons
     * 
     * @param paymentModesList
     *            payment modes to show, in order
     */
    private void addPaymentModeButtons(List<PaymentMode> paymentModesList)
    {
        // Called once per successful load with the list just stored in paymentModes.
        int count = paymentModesList.size();

        PaymentMode paymentMode;
        RadioButton paymentModeButton;

        for (int i = 0; i < count; i++)
        {
            paymentMode = paymentModesList.get(i);

            paymentModeButton = (RadioButton) LayoutInflater.from(getActivity())
                    .inflate(AppResources.LayoutRes.rb_payment_mode, paymentOptionsGroup, false);
            // The id equals the list index; the pay click relies on this to map the checked button
            // back to its mode.
            paymentModeButton.setId(i);

            // If first button
            if (i == 0)
            {
                // Preselecting the first mode ensures a checked id exists whenever pay is pressed.
                paymentModeButton.setChecked(true);
            }

            paymentModeButton.setText(paymentMode.getPaymentModeType());
            paymentOptionsGroup.addView(paymentModeButton);

            // Add a bottom border
            if (i != count - 1)
            {
                // Separators go only between buttons: for three modes the group holds button 0,
                // border, button 1, border, button 2. The borders are not given index ids here.
                View bottomBorder = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.bottom_border_view, paymentOptionsGroup,
                        false);

                paymentOptionsGroup.addView(bottomBorder);
            }
        }
    }

    /**
     * Adds the seat rows with available details
     */
    private void addSeatRows()
    {
        LinearLayout userSeatDetailRow;
        TextView travellerNameText, seatNoText;

        BusBookingDetail.UserBookingDetail userBookingDetail;

        // One row per seat, in the iteration order of the seat map; the traveller shown is the
        // value mapped to that seat.
        for (BusSeatDetail seatDetail : bookingDetail.getSeatMap().keySet())
        {
            userBookingDetail = bookingDetail.getSeatMap().get(seatDetail);

            userSeatDetailRow = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.LayoutRes.row_user_seat,
                    userSeatDetailLayout, false);
            travellerNameText = (TextView) userSeatDetailRow.findViewById(AppResources.IdRes.tv_row_traveller_name);
            seatNoText = (TextView) userSeatDetailRow.findViewById(AppResources.IdRes.tv_row_seat_no);

            travellerNameText.setText(userBookingDetail.getName());
            // Seat number is inserted into the row_seat_no format string.
            seatNoText.setText(String.format(getString(AppResources.StringRes.row_seat_no), seatDetail.getSeatNumber()));

            userSeatDetailLayout.addView(userSeatDetailRow);
        }
    }

    /**
     * Finds the views from the root view
     */
    private void findViews(View rootView)
    {
        // Must run before restartLoader and populateDetails, both of which use these fields.
        tripInfoLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_trip_info);
        fromToText = (TextView) rootView.findViewById(AppResources.IdRes.tv_from_to);
        tripDateText = (TextView) rootView.findViewById(AppResources.IdRes.tv_trip_date);
        tripInfoArrow = (ImageView) rootView.findViewById(AppResources.IdRes.iv_trip_info_arrow);
        moreTripInfoLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_more_trip_info);
        boardingPointTimeText = (TextView) rootView.findViewById(AppResources.IdRes.tv_boarding_point_time);
        operatorNameText = (TextView) rootView.findViewById(AppResources.IdRes.tv_bus_operator_name);
        userSeatDetailLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_user_seat_detail);

        fareInfoLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_fare_info);
        totalAmountText = (TextView) rootView.findViewById(AppResources.IdRes.tv_total_amount);
        fareArrow = (ImageView) rootView.findViewById(AppResources.IdRes.iv_fare_arrow);
        moreFareInfoLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_more_fare_info);
        baseFareLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_base_fare);
        baseFareText = (TextView) rootView.findViewById(AppResources.IdRes.tv_base_fare);
        serviceTaxLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_service_tax);
        serviceTaxText = (TextView) rootView.findViewById(AppResources.IdRes.tv_service_tax);
        serviceChargeLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_service_charge);
        serviceChargeText = (TextView) rootView.findViewById(AppResources.IdRes.tv_service_charge);
        offerLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_offer);
        offerAmountText = (TextView) rootView.findViewById(AppResources.IdRes.tv_offer_amount);
        totalFareLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_total_fare);
        totalFareText = (TextView) rootView.findViewById(AppResources.IdRes.tv_total_fare);

        // Payment
        paymentOptionsGroup = (RadioGroup) rootView.findViewById(AppResources.IdRes.rg_payment_options);
        paymentModesProgress = (ProgressBar) rootView.findViewById(AppResources.IdRes.pb_payment_modes);
        payButton = (Button) rootView.findViewById(AppResources.IdRes.btn_pay_securely);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // Fails fast at attach time when the host cannot receive the selected mode.
        if (context instanceof PaymentOptionsCallbacks)
        {
            callbacks = (PaymentOptionsCallbacks) context;
        }
        else
        {
            throw new RuntimeException(context.toString() + " must implement Callbacks");
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Cleared so a click arriving after detachment cannot reach the old activity.
        callbacks = null;
    }

    @Override
    public void onCouponApplied(String couponCode)
    {
        // Invoked by the coupon child fragment; each call replaces the previous code.
        this.couponCode = couponCode;
    }

    /**
     * Builds a {@link CouponRequest}
     */
    private CouponRequest buildCouponRequest(BusBookingDetail bookingDetail)
    {
        CouponRequest couponRequest = new CouponRequest();
        // Without a fare the request carries a null provider id and an original amount of 0.
        couponRequest.setProviderId(bookingDetail.getBusFare() != null ? bookingDetail.getBusFare().getProviderId() : null);
        // Prefix and number are joined as strings with no separator.
        couponRequest.setMobile(bookingDetail.getPrefix() + bookingDetail.getMobileNumber());
        couponRequest.setCurrency(CurrencyConverter.getInstance().getCurrencyCode());
        // The int cast drops the fraction: a total fare of 499.75 is sent as 499.
        couponRequest.setOriginalAmount(bookingDetail.getBusFare() != null ? (int) bookingDetail.getBusFare().getTotalFare() : 0);
        // Marks the coupon request as belonging to a bus booking.
        couponRequest.setType("bus");
        couponRequest.setUserEmail(bookingDetail.getEmail());

        return couponRequest;
    }

    /**
     * Must be implemented by the host activity; onAttach enforces this.
     */
    public interface PaymentOptionsCallbacks
    {
        void onPaymentModeSelected(PaymentMode paymentMode, String couponCode);
    }
}
