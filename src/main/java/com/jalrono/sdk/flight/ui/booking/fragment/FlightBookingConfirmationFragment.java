/*
 * Shows the result screen after a flight booking attempt, choosing what to load from the Mode
 * passed in the arguments. In CONFIRMED_BOOKING mode it fetches the itinerary (loader 1); in
 * FAILED_BOOKING mode it fetches the booking status (loader 2). Each successful load calls
 * populateView and then loadCashback (loader 3), whose result shows or hides a cashback banner.
 * onCreateView sets request, mode, provider, searchRequest and headingText, and every later
 * callback reads them, so they must be set before any loader finishes. The nested Request carries
 * the booking inputs through the fragment arguments, while Cashback and CashbackLoader fetch and
 * parse the cashback JSON on a background thread.
 */
package com.jalrono.sdk.flight.ui.booking.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.core.app.TaskStackBuilder;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.sdk.flight.base.booking.async.BookingStatusLoader;
import com.jalrono.sdk.flight.base.booking.async.ItineraryByIdLoader;
import com.jalrono.sdk.flight.base.common.CommonUtils;
import com.jalrono.sdk.flight.base.common.CurrencyFormatter;
import com.jalrono.sdk.flight.base.common.FlightUrlBuilder;
import com.jalrono.sdk.flight.base.common.JsonUtils;
import com.jalrono.sdk.flight.base.common.NetworkClient;
import com.jalrono.sdk.flight.base.common.StringUtils;
import com.jalrono.sdk.flight.base.entity.booking.BookingStatusResponse;
import com.jalrono.sdk.flight.base.entity.FlightSearchRequest;
import com.jalrono.sdk.flight.base.entity.FlightSearchResponse;
import com.jalrono.sdk.flight.base.entity.IFlightFare;
import com.jalrono.sdk.flight.base.entity.IFlightResult;
import com.jalrono.sdk.flight.base.entity.Provider;
import com.jalrono.sdk.flight.base.entity.trip.FlightItinerary;
import com.jalrono.sdk.flight.base.entity.trip.FlightSegment;
import com.jalrono.sdk.flight.base.entity.trip.Itinerary;
import com.jalrono.sdk.flight.base.ui.LoadingIndicator;
import com.jalrono.sdk.flight.ui.FlightSdk;
import com.jalrono.sdk.flight.ui.R;
import com.jalrono.sdk.flight.ui.booking.FlightBookingDetailActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.Serializable;
import java.text.ChoiceFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class FlightBookingConfirmationFragment extends Fragment {

    public static final String TAG = FlightBookingConfirmationFragment.class.getSimpleName();

    public static final String FRAGMENT_TAG = FlightBookingConfirmationFragment.class.getCanonicalName();

    /**
     * Read back from the arguments in onCreateView; it supplies the booking id, the total payment,
     * the fare's provider and the search request.
     */
    private Request request;

    /**
     * Comes from the fare in the request. Its phone number, name and logo id fill the view, and
     * its id is sent to the booking-status loader.
     */
    private Provider provider;

    /**
     * Original search criteria (airports, dates, passenger counts); populateView takes the route
     * summary from here, not from the loaded itinerary.
     */
    private FlightSearchRequest searchRequest;

    /**
     * Set only by the itinerary loader, so it stays null in FAILED_BOOKING mode, and populateView
     * then skips the segment summary.
     */
    private FlightItinerary itinerary;

    /**
     * Decides which primary loader onCreateView starts and, together with the booking status,
     * which branch populateView takes.
     */
    private Mode mode;

    /**
     * Kept as a field because populateView and bindPendingSegments both write to it;
     * bindPendingSegments runs after populateView has set "Booking Details", so its "Booking
     * Pending" replaces it.
     */
    private TextView headingText;

    /**
     * Shown only by the booking-status loader; kept so onDestroyView can dismiss it if the view is
     * torn down mid-load.
     */
    private ProgressDialog progressDialog;

    /**
     * Stored only in FAILED_BOOKING mode so the cashback callback can check whether the booking
     * itself failed; null in confirmed mode.
     */
    private BookingStatusResponse bookingDetails;

    private OnEmailClickListener onEmailClickListener;

    /** Told when the user asks for the ticket by e-mail. */
    public interface OnEmailClickListener {
        void onEmailClick();
    }

    public void setOnEmailClickListener(OnEmailClickListener onEmailClickListener) {
        this.onEmailClickListener = onEmailClickListener;
    }

    /**
     * Loader id 1, started only in CONFIRMED_BOOKING mode; it shows the shared LoadingIndicator
     * while the itinerary is fetched by booking id.
     */
    private LoaderManager.LoaderCallbacks<Itinerary> itineraryCallbacks = new LoaderManager.LoaderCallbacks<Itinerary>() {
        @Override
        public Loader<Itinerary> onCreateLoader(
                            int id, Bundle args) {
            LoadingIndicator.show(FlightBookingConfirmationFragment.this.getActivity(), "",
                                     "Please wait...");
            // The bundle always holds KEY_BOOKING_ID, because onCreateView builds it before
            // calling restartLoader.
            return new ItineraryByIdLoader(getActivity(), args.getString("KEY_BOOKING_ID"));
        }

        @Override
        public void onLoadFinished(Loader<Itinerary> loader, Itinerary data) {
            onItineraryLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Itinerary> loader) {
        }

        // Dismisses the indicator before anything else, so a null result still clears it. A
        // non-null itinerary is rendered, handed to the SDK session when a session and activity
        // both exist, and then used to start the cashback load. A null result leaves the screen as
        // inflated and loads no cashback. The cast requires the loader to return a
        // FlightItinerary.
        public void onItineraryLoaded(Loader<Itinerary> loader, Itinerary result) {
            LoadingIndicator.dismiss(FlightBookingConfirmationFragment.this.getActivity());
            FlightBookingConfirmationFragment.this.itinerary = (FlightItinerary) result;
            if (FlightBookingConfirmationFragment.this.itinerary != null) {
                // No BookingStatusResponse here, which populateView allows because the mode is not
                // FAILED_BOOKING.
                populateView(getView(), null);

                // getActivity() returns null once the fragment has detached, so the session call
                // is skipped in that case.
                if (FlightSdk.getInstance().getSession() != null &&
                    FlightBookingConfirmationFragment.this.getActivity() != null) {
                    FlightSdk.getInstance().getSession()
                            .openItinerary(FlightBookingConfirmationFragment.this.getActivity(),
                                 FlightBookingConfirmationFragment.this.searchRequest,
                                 FlightBookingConfirmationFragment.this.itinerary);
                }

                // The cashback lookup uses the booking id reported by the loaded itinerary, not
                // the one in the request.
                loadCashback(FlightBookingConfirmationFragment.this.itinerary.getBookingId());
            }
        }
    };

    /**
     * Loader id 2, started only in FAILED_BOOKING mode; it fetches the status by booking id and
     * provider id behind a blocking ProgressDialog.
     */
    private LoaderManager.LoaderCallbacks<BookingStatusResponse> bookingStatusCallbacks = new LoaderManager.LoaderCallbacks<BookingStatusResponse>() {

        // Copied from the loader arguments in onCreateLoader, because onLoadFinished receives no
        // bundle and onBookingLoaded still needs the id for the cashback load.
        private String bookingId;

        @Override
        public Loader<BookingStatusResponse> onCreateLoader(
                            int id, Bundle args) {
            progressDialog = ProgressDialog.show(getContext(), null, "Please wait...");
            // Not cancelable, so the dialog closes only in onBookingLoaded or onDestroyView.
            progressDialog.setCancelable(false);
            bookingId = args.getString("KEY_BOOKING_ID");
            return new BookingStatusLoader(getActivity(), args.getString("KEY_BOOKING_ID"),
                                           args.getInt("KEY_PROVIDER_ID"));
        }

        @Override
        public void onLoadFinished(Loader<BookingStatusResponse> loader, BookingStatusResponse data) {
            onBookingLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<BookingStatusResponse> loader) {
        }

        // Dismisses first, so a null response still clears the dialog. Only a non-null response is
        // stored, rendered and followed by a cashback load, which keeps populateView's booking
        // argument non-null in this mode.
        public void onBookingLoaded(Loader<BookingStatusResponse> loader, BookingStatusResponse details) {
            progressDialog.dismiss();
            if (details != null) {
                // Stored before loadCashback runs, so the cashback callback can see a FAILED
                // status when it arrives.
                bookingDetails = details;
                populateView(getView(), details);
                loadCashback(bookingId);
            }
        }
    };

    /**
     * Loader id 3, started from loadCashback after either primary load succeeds; it shows no
     * progress indicator.
     */
    private LoaderManager.LoaderCallbacks<Cashback> cashbackCallbacks = new LoaderManager.LoaderCallbacks<Cashback>() {
        @Override
        public Loader<Cashback> onCreateLoader(
                            int id, Bundle args) {
            return new CashbackLoader(FlightBookingConfirmationFragment.this.getContext(),
                                      args.getString("KEY_BOOKING_ID"));
        }

        @Override
        public void onLoadFinished(Loader<Cashback> loader, Cashback data) {
            onCashbackLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<Cashback> loader) {
        }

        // A null Cashback, as returned after a network error, leaves the banner hidden. Each known
        // status sets an icon and a message and reveals ll_cashback_container. A null status, from
        // an unrecognised API constant, matches no branch and shows nothing.
        public void onCashbackLoaded(Loader<Cashback> loader, Cashback cashback) {
            if (cashback != null) {
                ImageView cashbackStatus = (ImageView) FlightBookingConfirmationFragment.this
                        .getView().findViewById(R.id.iv_cashback_status);
                TextView cashbackText = (TextView) FlightBookingConfirmationFragment.this.getView()
                        .findViewById(R.id.tv_cashback_status);
                // PAYMENT_PENDING uses the approved icon with a plain-text message that counts the
                // days until credit.
                if (Cashback.Status.PAYMENT_PENDING == cashback.getStatus()) {
                    cashbackStatus.setImageResource(R.drawable.ifl_ic_cashback_approved);
                    cashbackText.setText(buildCashbackMessage(cashback));
                    FlightBookingConfirmationFragment.this.getView()
                            .findViewById(R.id.ll_cashback_container).setVisibility(View.VISIBLE);
                } else if (Cashback.Status.NEW_ENTRY == cashback.getStatus()) {
                    // NEW_ENTRY uses the pending icon with a plain-text message saying approval
                    // waits for the provider to confirm the booking.
                    cashbackStatus.setImageResource(R.drawable.ifl_ic_cashback_pending);
                    cashbackText.setText(buildCashbackMessage(cashback));
                    FlightBookingConfirmationFragment.this.getView()
                            .findViewById(R.id.ll_cashback_container).setVisibility(View.VISIBLE);
                } else if (Cashback.Status.REJECTED == cashback.getStatus()) {
                    // A rejected cashback is not shown at all when the booking status is FAILED,
                    // so a failed booking shows only its failure message.
                    if (FlightBookingConfirmationFragment.this.bookingDetails != null && "FAILED"
                            .equalsIgnoreCase(FlightBookingConfirmationFragment.this.bookingDetails.getStatus())) {
                        return;
                    }
                    cashbackStatus.setImageResource(R.drawable.ifl_ic_cashback_pending);
                    FlightBookingConfirmationFragment.this.getView()
                            .findViewById(R.id.ll_cashback_container).setVisibility(View.VISIBLE);
                    // The rejected message is HTML with an anchor. Html.fromHtml turns the markup
                    // into spans, and LinkMovementMethod makes the link respond to taps.
                    cashbackText.setClickable(true);
                    cashbackText.setMovementMethod(LinkMovementMethod.getInstance());
                    cashbackText
                            .setText(Html.fromHtml(buildCashbackMessage(cashback)));
                }
            }
        }

    };

    /**
     * Stores Request and Mode as Serializable arguments so they survive fragment recreation;
     * onCreateView reads them back under the same keys.
     */
    public static FlightBookingConfirmationFragment newInstance(Mode mode, Request request) {
        FlightBookingConfirmationFragment fragment = new FlightBookingConfirmationFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_REQUEST", request);
        bundle.putSerializable("KEY_MODE", mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with no parent, so the root's XML layout params are not resolved against
        // container.
        View rootView = inflater.inflate(R.layout.ifl_fragment_flight_booking_confirmation, null);
        Bundle args = getArguments();
        request = (Request) args.getSerializable("KEY_REQUEST");
        mode = (Mode) args.getSerializable("KEY_MODE");
        // Requires a request whose fare and search response are both non-null; any of them being
        // null throws here.
        provider = request.getFlightFare().getProvider();
        searchRequest = request.getFlightSearchResponse().getRequest();
        headingText = (TextView) rootView.findViewById(R.id.tv_callback_msg_heading);
        // At most one primary loader starts. A null mode starts neither, and the view stays as
        // inflated. restartLoader replaces any earlier loader with the same id, so a recreated
        // view fetches again, and forceLoad starts the background fetch at once.
        if (mode == Mode.CONFIRMED_BOOKING) {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("KEY_BOOKING_ID", request.getBookingId());
            getLoaderManager().restartLoader(1, loaderArgs, itineraryCallbacks)
                    .forceLoad();
        } else if (mode == Mode.FAILED_BOOKING) {
            Bundle loaderArgs = new Bundle();
            loaderArgs.putString("KEY_BOOKING_ID", request.getBookingId());
            loaderArgs.putInt("KEY_PROVIDER_ID", provider.getId());
            getLoaderManager().restartLoader(2, loaderArgs, bookingStatusCallbacks)
                    .forceLoad();
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Dismissed here so the dialog does not outlive the view it was shown for when the view is
        // destroyed during a status load.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * Always restarts id 3, so a later call replaces any cashback load still running.
     */
    private void loadCashback(String bookingId) {
        Bundle loaderArgs = new Bundle();
        loaderArgs.putString("KEY_BOOKING_ID", bookingId);
        getLoaderManager().restartLoader(3, loaderArgs, cashbackCallbacks).forceLoad();
    }

    /**
     * In FAILED_BOOKING mode the caller passes non-null BookingStatusResponse. In CONFIRMED_BOOKING mode
     * it passes null, and the mode check short-circuits before the status is read.
     */
    private void populateView(View view, BookingStatusResponse booking) {
        view.setVisibility(View.VISIBLE);
        TextView textPhoneNo = (TextView) view.findViewById(R.id.tv_provider_ph_no);
        // With a phone number, the text shows it and dials it on tap; without one, it shows the
        // provider name and has no click handler. A null provider skips both.
        if (provider != null) {
            if (StringUtils.isNotNullOrEmpty(provider.getPhoneNo())) {
                textPhoneNo.setText(provider.getPhoneNo());
                textPhoneNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtils.dialNumber(getActivity(), provider.getPhoneNo());
                    }
                });
            } else {
                textPhoneNo.setText(provider.getName());
            }
        }
        TextView textProvider = (TextView) view.findViewById(R.id.tv_provider_text);
        textProvider.setText(getString(R.string.ifl_provider_website_confirmation_text));
        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_provider_logo);
        // The logo URL is built from the provider id, and Picasso loads the image asynchronously
        // into the ImageView.
        Picasso.with(getActivity())
                .load(FlightUrlBuilder.buildProviderLogoUrl(getActivity(), provider.getId())).into(ivLogo);

        TextView departText = (TextView) view.findViewById(R.id.tv_flight_from);
        departText.setText(searchRequest.getDepartAirport().getCode());

        TextView arriveText = (TextView) view.findViewById(R.id.tv_flight_to);
        arriveText.setText(searchRequest.getArriveAirport().getCode());

        TextView dateText = (TextView) view.findViewById(R.id.tv_flight_dates);
        ImageView flightTypeImageView = (ImageView) view.findViewById(R.id.iv_flight_type);
        flightTypeImageView.setVisibility(View.VISIBLE);

        // Dates use a fixed English "d MMM" pattern: a 5 March departure with a 12 March return
        // shows "5 Mar - 12 Mar", and a one-way trip shows just "5 Mar".
        if (searchRequest.isReturnSearch()) {
            String fromDate = new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getDepartDate());
            String toDate = new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getReturnDate());
            dateText.setText(fromDate + " - " + toDate);
            flightTypeImageView.setImageResource(R.drawable.ifl_ic_ixibook_round_trip);
        } else {
            String fromDate = new SimpleDateFormat("d MMM", Locale.ENGLISH).format(searchRequest.getDepartDate());
            dateText.setText(fromDate);
            flightTypeImageView.setImageResource(R.drawable.ifl_ic_ixibook_one_way_trip);
        }

        StringBuilder groupQty = new StringBuilder();

        // The ChoiceFormat limits {0, 1, next double above 1} map exactly 1 to the singular label
        // and every other count to the plural. For example, 2 adults and 1 child give "2 " plus
        // the plural adult label, then ", 1 " plus the singular child label. The surrounding > 0
        // checks mean the 0 limit is never used.
        if (searchRequest.getAdultCount() > 0) {
            double limits[] = { 0, 1, ChoiceFormat.nextDouble(1) };
            String adultLabel[] = { getString(R.string.ifl_adults), getString(R.string.ifl_adult),
                    getString(R.string.ifl_adults) };

            ChoiceFormat adultFormat = new ChoiceFormat(limits, adultLabel);
            String adultString = adultFormat.format(searchRequest.getAdultCount());
            groupQty.append(searchRequest.getAdultCount()).append(" " + adultString);
        }

        // The child and infant parts start with ", " so they follow the adult part.
        if (searchRequest.getChildCount() > 0) {
            double limits[] = { 0, 1, ChoiceFormat.nextDouble(1) };
            String childLabel[] = { getString(R.string.ifl_children), getString(R.string.ifl_child),
                    getString(R.string.ifl_children), };

            ChoiceFormat childFormat = new ChoiceFormat(limits, childLabel);
            String childString = childFormat.format(searchRequest.getChildCount());
            groupQty.append(", ").append(searchRequest.getChildCount()).append(" " + childString);
        }

        if (searchRequest.getInfantCount() > 0) {
            double limits[] = { 0, 1, ChoiceFormat.nextDouble(1) };
            String infantLabel[] = { getString(R.string.ifl_infants), getString(R.string.ifl_infant),
                    getString(R.string.ifl_infants), };

            ChoiceFormat infantFormat = new ChoiceFormat(limits, infantLabel);
            String infantString = infantFormat.format(searchRequest.getInfantCount());
            groupQty.append(", ").append(searchRequest.getInfantCount()).append(" " + infantString);
        }

        TextView adultDetails = (TextView) view.findViewById(R.id.tv_flight_pax_details);
        adultDetails.setText(groupQty.toString());

        TextView bookingId = (TextView) view.findViewById(R.id.tv_trip_id);
        // The trip id shown comes from the request, not from the loaded itinerary.
        bookingId.setText(request.getBookingId());
        ImageView stampView = (ImageView) view.findViewById(R.id.iv_stamp);

        // The failure layout appears only in FAILED_BOOKING mode and only for status FAILED or
        // PAYMENT_SUCCESS_BOOKING_PENDING, compared without regard to case; any other status in
        // that mode falls through to the details branch.
        if ((mode == Mode.FAILED_BOOKING) && ("FAILED".equalsIgnoreCase(booking.getStatus()) || "PAYMENT_SUCCESS_BOOKING_PENDING"
                .equalsIgnoreCase(booking.getStatus()))) {
            view.findViewById(R.id.ll_failure_container).setVisibility(View.VISIBLE);
            TextView tvFailure = (TextView) view.findViewById(R.id.tv_failure);
            // FAILED shows the failed stamp and a message naming the provider. The pending-payment
            // status shows the pending stamp and a message with the provider name and the
            // response's status details.
            if ("FAILED".equalsIgnoreCase(booking.getStatus())) {
                headingText.setText("Booking Failed");
                stampView.setImageResource(R.drawable.ifl_booking_failed_stamp);
                tvFailure.setText(
                        getString(R.string.ifl_booking_failed_text, provider.getName()));
            } else {
                headingText.setText("Booking Pending");
                stampView.setImageResource(R.drawable.ifl_booking_pending_stamp);
                tvFailure.setText(getString(R.string.ifl_booking_pending_payment_done_text,
                        provider.getName(), booking.getStatusDetails()));
            }
            // Payment and footer sections are hidden, because the failure container replaces them.
            view.findViewById(R.id.ll_payment_container).setVisibility(View.GONE);
            view.findViewById(R.id.ll_footer_container).setVisibility(View.GONE);
        } else {
            headingText.setText("Booking Details");
            view.findViewById(R.id.ll_footer_container).setVisibility(View.VISIBLE);
            TextView tvTotalAmount = (TextView) view.findViewById(R.id.tv_total_payment);

            // The total is the default currency symbol followed by the payment cast to int, which
            // drops the fraction: 4599.75 shows as the symbol and 4599.
            tvTotalAmount
                    .setText(CurrencyFormatter.getInstance().getDefaultCurrencySymbol() + (int) request
                            .getTotalPayment());

            // The segment summary needs a loaded itinerary, so it only runs after the itinerary
            // loader succeeds.
            if (itinerary != null) {
                bindPendingSegments(view);
            }
            view.findViewById(R.id.fl_view_trip_details).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the itinerary field when the user taps, not when the listener is
                    // attached.
                    openItineraryDetail(itinerary);
                }
            });
        }
        stampView.setVisibility(View.VISIBLE);
    }

    /**
     * Sorts the itinerary segments into confirmed and pending route labels. If any segment is
     * pending, it switches the heading and stamp to the pending state, then fills the option
     * texts. Requires itinerary to be non-null.
     */
    private void bindPendingSegments(View view) {

        List<String> pendings = new ArrayList<String>();
        List<String> confirmed = new ArrayList<String>();

        // A segment with a PNR is confirmed; one without is still pending
        for (FlightSegment segment : itinerary.getSegments()) {
            if (StringUtils.isNotNullOrEmpty(segment.getPnr())) {
                confirmed.add(segment.getDepartAirportCode() + " - " + segment
                        .getArriveAirportCode());
            } else {
                pendings.add(segment.getDepartAirportCode() + " - " + segment
                        .getArriveAirportCode());
            }
        }

        String confirmedText = "";
        String pendingText = "";

        // This pending heading and stamp replace the "Booking Details" heading that populateView
        // set just before.
        if (!pendings.isEmpty()) {
            view.findViewById(R.id.ll_pending_container).setVisibility(View.VISIBLE);
            ImageView stampView = (ImageView) view.findViewById(R.id.iv_stamp);
            stampView.setImageResource(R.drawable.ifl_booking_pending_stamp);
            headingText.setText("Booking Pending");
            // Three or more routes are joined with "," and no space, with " and " before the last
            // one. For example, "A - B", "B - C", "C - D" gives "A - B,B - C and C - D". Two
            // routes give "A - B and B - C", and one route is used as is.
            if (pendings.size() > 2) {
                pendingText = TextUtils
                        .join(",", pendings.subList(0, pendings.size() - 1)).concat(" and ")
                        .concat(pendings.get(pendings.size() - 1));

            } else if (pendings.size() == 2) {
                pendingText = pendings.get(0) + " and " + pendings.get(1);

            } else {
                pendingText = pendings.get(0);
            }
        }

        // Same joining rules as the pending list; an empty list leaves the text as "".
        if (!confirmed.isEmpty()) {
            if (confirmed.size() > 2) {

                confirmedText = TextUtils
                        .join(",", confirmed.subList(0, confirmed.size() - 1)).concat(" and ")
                        .concat(confirmed.get(confirmed.size() - 1));

            } else if (confirmed.size() == 2) {
                confirmedText = confirmed.get(0) + " and " + confirmed.get(1);

            } else {
                confirmedText = confirmed.get(0);
            }
        }


        // These texts are filled whether or not the pending container is shown, and an empty route
        // list puts "" into the sentences.
        TextView pendingTextView1 = (TextView) view.findViewById(R.id.tv_pending_text1);
        String text1 = getActivity().getString(R.string.ifl_booking_pending_text1, confirmedText);
        pendingTextView1.setText(text1);

        TextView pendingTextView = (TextView) view.findViewById(R.id.tv_pending_text_phone_number);
        // The number is set even when it is empty, but the dial handler is attached only when a
        // number exists.
        pendingTextView.setText(provider.getPhoneNo());
        if (StringUtils.isNotNullOrEmpty(provider.getPhoneNo())) {
            pendingTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtils.dialNumber(getActivity(), provider.getPhoneNo());
                }
            });
        }

        TextView tvPoint1 = (TextView) view.findViewById(R.id.tv_point_1);
        String point1 = "Get your " + confirmedText + " ticket cancelled & start a fresh booking";
        tvPoint1.setText(point1);

        TextView tvPoint2 = (TextView) view.findViewById(R.id.tv_point_2);
        String point2 = "Get your " + pendingText + " ticket booked & confirmed";
        tvPoint2.setText(point2);
    }

    /**
     * Builds the back stack from the detail activity's declared parent through TaskStackBuilder,
     * starts it with the itinerary under KEY_ITINERARY, then finishes the host activity so Back
     * does not return to this screen.
     */
    private void openItineraryDetail(FlightItinerary itinerary) {
        Intent intent = new Intent(getActivity(), FlightBookingDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_ITINERARY");
        intent.putExtra("KEY_ITINERARY", itinerary);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getActivity());
        taskStackBuilder.addNextIntentWithParentStack(intent);
        taskStackBuilder.startActivities();
        getActivity().finish();
    }

    /**
     * Returns the message for the cashback's status. PAYMENT_PENDING and NEW_ENTRY produce plain
     * text, REJECTED produces HTML, and a null status gives null, though the callers only call
     * this for a matched status.
     */
    private String buildCashbackMessage(Cashback cashback) {

        if (Cashback.Status.PAYMENT_PENDING == cashback.getStatus()) {
            long expectedDays = 0;
            try {
                // Whole days between creation and expected credit, using integer division by
                // 86,400,000 ms: a gap of 2.5 days gives 2. If either date was missing from the
                // JSON, the exception is caught and the message says 0 days.
                expectedDays = (cashback.getExpectedCreditDate().getTime() - cashback.getCreationDate().getTime())/(1000 * 60 * 60 *24);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            StringBuilder sb = new StringBuilder("Congrats! Your ");
            sb.append(CurrencyFormatter.getInstance().getCurrencySymbol(cashback.getCurrency()))
                    .append(cashback.getCashbackAmount());
            sb.append(" Cashback will be credited to your ").append(cashback.getWalletType())
                    .append(" Wallet within ").append(expectedDays).append(" days");
            return sb.toString();
        } else if (Cashback.Status.NEW_ENTRY == cashback.getStatus()) {
            StringBuilder sb = new StringBuilder("Sorry! Your ");
            sb.append(CurrencyFormatter.getInstance().getCurrencySymbol(cashback.getCurrency()))
                    .append(cashback.getCashbackAmount());
            // The NEW_ENTRY text names the provider taken from the request's fare.
            sb.append(
                    " Cashback will be approved only once your booking is confirmed by ")
                    .append(request.getFlightFare().getProvider()
                                    .getName())
                    .append(". This may take upto 2 hours. Worry not, we will update you soon.");
            return sb.toString();
        } else if (Cashback.Status.REJECTED == cashback.getStatus()) {
            // Returned as HTML; the REJECTED branch of the callback renders it with Html.fromHtml
            // so the anchor becomes a tappable link.
            return "It seems you have already successfully claimed 3 cashbacks in this calendar month. As per our <a href='https://www.travel-portal.example/cashback?mobileApp=true#tnc'>policy</a> you can only claim 3 cashbacks per month for each unique phone number or email ID. We will hence not be able to process your current cashback claim. For any further queries, please write to cashback@travel-portal.example.";
        }
        return null;
    }

    /**
     * Serializable so it can travel in the fragment Bundle; every field's type must also
     * serialize, or saving the arguments fails.
     */
    public static class Request implements Serializable {
        private double totalPayment;

        private String bookingId;

        private FlightSearchResponse flightSearchResponse;

        private IFlightFare flightFare;

        private IFlightResult flightResult;

        public Request(double totalPayment, String bookingId, FlightSearchResponse flightSearchResponse, IFlightFare flightFare, IFlightResult flightResult) {
            super();
            this.totalPayment = totalPayment;
            this.bookingId = bookingId;
            this.flightSearchResponse = flightSearchResponse;
            this.flightFare = flightFare;
            this.flightResult = flightResult;
        }

        public double getTotalPayment() {
            return totalPayment;
        }

        public String getBookingId() {
            return bookingId;
        }

        public FlightSearchResponse getFlightSearchResponse() {
            return flightSearchResponse;
        }

        public IFlightFare getFlightFare() {
            return flightFare;
        }
    }

    /**
     * Chooses which primary loader onCreateView starts and which layout branch populateView may
     * take.
     */
    public enum Mode {
        CONFIRMED_BOOKING, FAILED_BOOKING
    }

    /**
     * Plain holder filled by parseCashback; any field whose JSON key is absent keeps its Java
     * default (null, or 0 for the amount).
     */
    public static final class Cashback {
        private String bookingId;

        private String currency;

        private Status status;

        private int cashbackAmount;

        private Date expectedCreditDate;

        private Date creationDate;

        private String walletType;

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public Status getStatus() {
            return status;
        }

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setCashbackAmount(int cashbackAmount) {
            this.cashbackAmount = cashbackAmount;
        }

        public int getCashbackAmount() {
            return cashbackAmount;
        }

        public void setBookingId(String bookingId) {
            this.bookingId = bookingId;
        }

        public Date getExpectedCreditDate() {
            return expectedCreditDate;
        }

        public void setExpectedCreditDate(Date expectedCreditDate) {
            this.expectedCreditDate = expectedCreditDate;
        }

        public Date getCreationDate() {
            return creationDate;
        }

        public void setCreationDate(Date creationDate) {
            this.creationDate = creationDate;
        }

        public String getWalletType() {
            return walletType;
        }

        public void setWalletType(String walletType) {
            this.walletType = walletType;
        }

        /**
         * Maps API strings to constants. PAYMENT_PENDING's API string ("PENDING_PAYMENT") differs
         * from its name, so parsing must use fromApiConstant, not valueOf.
         */
        public enum Status {
            NEW_ENTRY("NEW_ENTRY"), PAYMENT_PENDING("PENDING_PAYMENT"), REJECTED("REJECTED");

            private String apiConstant;

            Status(String apiConstant) {
                this.apiConstant = apiConstant;
            }

            /**
             * Linear search that ignores case; an unknown string or null matches nothing and
             * returns null.
             */
            public static Status fromApiConstant(String apiConstant) {
                for (Status status : Status.values()) {
                    if (status.getApiConstant().equalsIgnoreCase(apiConstant)) {
                        return status;
                    }
                }
                return null;
            }

            public String getApiConstant() {
                return apiConstant;
            }
        }

    }

    /**
     * Runs fetchCashback on a background thread through AsyncTaskLoader; the result reaches
     * cashbackCallbacks on the main thread.
     */
    public static final class CashbackLoader extends AsyncTaskLoader<Cashback> {

        private String bookingId;

        public CashbackLoader(Context context, String bookingId) {
            super(context);
            this.bookingId = bookingId;
        }

        @Override
        public Cashback loadInBackground() {
            return fetchCashback();
        }

        /**
         * An IOException from the request is logged and turned into null, which the callback
         * treats as no banner; other exceptions are not caught here.
         */
        public Cashback fetchCashback() {
            try {
                JSONObject source = NetworkClient.getInstance().get(JSONObject.class,
                                                                   FlightUrlBuilder
                                                                                                .buildTripCashbackUrl(bookingId));
                return parseCashback(source);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Copies each key only when JsonUtils.hasValue reports a value, so missing keys leave
         * defaults. "cashBack" becomes the amount, both dates are read as epoch-millisecond longs,
         * and "cashBackStatus" goes through fromApiConstant, so an unknown status becomes null.
         */
        public static Cashback parseCashback(JSONObject source) {
            Cashback event = new Cashback();

            if (JsonUtils.hasValue(source, "bookingId")) {
                event.setBookingId(JsonUtils.optString(source, "bookingId"));
            }

            if (JsonUtils.hasValue(source, "currency")) {
                event.setCurrency(JsonUtils.optString(source, "currency"));
            }

            if (JsonUtils.hasValue(source, "cashBack")) {
                event.setCashbackAmount(JsonUtils.optInt(source, "cashBack").intValue());
            }

            if (JsonUtils.hasValue(source, "expectedCreditDate")) {
                event.setExpectedCreditDate(new Date(JsonUtils.optLong(source, "expectedCreditDate").longValue()));
            }

            if (JsonUtils.hasValue(source, "creationDate")) {
                event.setCreationDate(new Date(JsonUtils.optLong(source, "creationDate").longValue()));
            }

            if (JsonUtils.hasValue(source, "walletType")) {
                event.setWalletType(JsonUtils.optString(source, "walletType"));
            }

            if (JsonUtils.hasValue(source, "cashBackStatus")) {
                event.setStatus(Cashback.Status.fromApiConstant(JsonUtils.optString(source, "cashBackStatus")));
            }

            return event;
        }
    }

}
