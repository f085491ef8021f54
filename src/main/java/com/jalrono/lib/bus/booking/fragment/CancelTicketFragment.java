/*
 * Shows the refund breakdown for a bus booking and lets the user choose which passengers' seats to
 * cancel before sending the cancellation. After the view is created, a background loader fetches
 * fresh cancellation details for the booking's transaction id. The result replaces the argument
 * itinerary, fills the all and selected seat maps with every seat not already cancelled, and sums
 * their refunds and charges. When partial cancellation is allowed, checkbox rows let the user
 * change the selection, and each toggle adjusts the running totals. Proceed sends the selected
 * seats through a second loader; a confirmed success updates the itinerary's totals and statuses,
 * sends a local broadcast and hands the itinerary to the host's Callbacks, while one specific
 * error code instead offers to phone the provider once the call permission is granted.
 */
package com.jalrono.lib.bus.booking.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.cardview.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.auth.common.AuthResult;
import com.jalrono.lib.bus.R;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusCancelRequest;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.entity.BusSeat;
import com.jalrono.lib.bus.booking.entity.BusSeatCancelResponse;
import com.jalrono.lib.bus.booking.entity.TravellerSeatDetail;
import com.jalrono.lib.bus.booking.loader.BusCancelSeatLoader;
import com.jalrono.lib.bus.common.BusItineraryParser;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.util.BusFormatUtils;
import com.jalrono.lib.bus.common.util.BusTextUtils;
import com.jalrono.lib.bus.common.util.DialogHelper;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.http.CacheManager;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelTicketFragment extends Fragment {

    public static final String TAG = CancelTicketFragment.class.getSimpleName();
    public static final String CANONICAL_NAME = CancelTicketFragment.class.getCanonicalName();

    /**
     * Starts as the itinerary passed in the arguments and is replaced in showItinerary by the
     * loaded one, so the cancel request and the success handler work on the freshly loaded data.
     */
    private BusItinerary itinerary;

    private Callbacks callbacks;

    private LinearLayout refundLayout;
    private ProgressBar refundProgressBar;
    private Button proceedButton;
    private LinearLayout refundAmountLayout;
    private TextView maxRefundFareView;
    private ImageView refundInfoArrow;
    private LinearLayout moreInfoRefundLayout;
    private LinearLayout amountPaidLayout;
    private TextView amountPaidView;
    private TextView paymentValueView;
    private TextView paymentTypeView;
    private TextView paymentReturnInfoView;
    private TextView deductionView;
    private LinearLayout refundableAmountLayout;
    private TextView refundAmountView;
    private LinearLayout selectPassengersLayout;
    private TextView partiallyCancelledView;
    private CardView selectPassengersCard;
    private ProgressDialog progressDialog;

    /**
     * Running totals over the selected seats. They are reset in showItinerary, adjusted on each
     * checkbox toggle and rounded only for display; for example, seat refunds of 250.4 and 199.7
     * sum to 450.1, which is shown as 450.
     */
    private double deductionAmount = 0.0;
    private double refundAmount = 0.0;

    /**
     * Key of the traveller flagged as primary among the active seats; it is set only while
     * building checkbox rows, so it stays null when partial cancellation is off.
     */
    private String primaryPassengerKey;
    /**
     * Both maps use the key "fullName~seatNumber". allSeatDetails holds every active seat and
     * selectedSeatDetails the subset to cancel, which starts equal to it; the success handler
     * compares their sizes to choose between full and partial cancellation.
     */
    private Map<String, TravellerSeatDetail> allSeatDetails = new HashMap<>();
    private Map<String, TravellerSeatDetail> selectedSeatDetails = new HashMap<>();

    /**
     * The itinerary is stored under the same argument key that onCreate reads back.
     */
    public static CancelTicketFragment newInstance(BusItinerary busItinerary) {
        CancelTicketFragment fragment = new CancelTicketFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_BUS_ITINERARY", busItinerary);
        fragment.setArguments(args);
        return fragment;
    }

    public CancelTicketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            itinerary = (BusItinerary) getArguments().getSerializable("KEY_BUS_ITINERARY");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cancel_ticket, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

        // Tapping the refund header toggles between the collapsed summary (maximum refund and down
        // arrow) and the expanded breakdown (up arrow).
        refundAmountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreInfoRefundLayout.isShown()) {
                    moreInfoRefundLayout.setVisibility(View.GONE);
                    maxRefundFareView.setVisibility(View.VISIBLE);
                    refundInfoArrow.setImageResource(R.drawable.ic_down_arrow);
                } else {
                    moreInfoRefundLayout.setVisibility(View.VISIBLE);
                    maxRefundFareView.setVisibility(View.GONE);
                    refundInfoArrow.setImageResource(R.drawable.ic_up_arrow);
                }
            }
        });

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCancellation();
            }
        });

        // Loader id 1 fetches itinerary details and id 2 runs the cancellation. restartLoader
        // drops any earlier loader with the same id so a recreated view fetches again, and
        // forceLoad is needed because AsyncTaskLoader does not start loading by itself. This reads
        // the transaction id from the argument itinerary, so the fragment must be created with
        // one.
        Bundle args = new Bundle();
        args.putString("KEY_IXI_TRANSACTION_ID", itinerary.getIxiTransactionId());
        getLoaderManager().restartLoader(1, args, itineraryLoaderCallbacks).forceLoad();
    }

    /**
     * An empty selection only shows a toast and sends nothing. Otherwise the seats are gathered
     * from the selection map, whose iteration order is not fixed, and sent with the provider id
     * and transaction id of the loaded itinerary.
     */
    private void submitCancellation() {
        if (selectedSeatDetails.size() == 0) {
            Toast.makeText(getActivity(), getString(R.string.at_Least_one_passenger_required_cancellation), Toast.LENGTH_SHORT).show();
        } else {
            JalronoTracker.getInstance().trackEvent(getActivity(), getActivity().getClass().getSimpleName(), "click_cancel_ticket_proceed");
            List<BusSeat> busSeats = new ArrayList<>();
            for (TravellerSeatDetail travellerSeatDetail : selectedSeatDetails.values()) {
                busSeats.add(travellerSeatDetail.getBusSeat());
            }
            BusCancelRequest busCancelRequest = new BusCancelRequest(itinerary.getProviderId(), itinerary.getIxiTransactionId(), busSeats);
            Bundle cancelBundle = new Bundle();
            cancelBundle.putSerializable("KEY_BUS_SEAT_CANCEL_REQUEST", busCancelRequest);

            // The progress dialog for this request is opened in the loader's onCreateLoader and
            // closed in handleCancelResult.
            getLoaderManager().restartLoader(2, cancelBundle, cancelLoaderCallbacks).forceLoad();
        }
    }

    private void bindViews(View view) {
        refundLayout = (LinearLayout) view.findViewById(R.id.ll_refund);
        refundProgressBar = (ProgressBar) view.findViewById(R.id.pb_refund_detail);
        proceedButton = (Button) view.findViewById(R.id.btn_proceed);
        refundAmountLayout = (LinearLayout) view.findViewById(R.id.ll_refund_amount);
        refundInfoArrow = (ImageView) view.findViewById(R.id.iv_refund_info_arrow);
        maxRefundFareView = (TextView) view.findViewById(R.id.tv_max_refund_fare);
        moreInfoRefundLayout = (LinearLayout) view.findViewById(R.id.ll_more_info_refund_amount);
        amountPaidLayout = (LinearLayout) view.findViewById(R.id.ll_amount_paid);
        amountPaidView = (TextView) view.findViewById(R.id.tv_amount_paid);
        deductionView = (TextView) view.findViewById(R.id.tv_deduction);
        refundableAmountLayout = (LinearLayout) view.findViewById(R.id.ll_refundable_amount);
        refundAmountView = (TextView) view.findViewById(R.id.tv_refund_amount);
        paymentTypeView = (TextView) view.findViewById(R.id.tv_payment_type);
        paymentReturnInfoView = (TextView) view.findViewById(R.id.tv_payment_return_info);
        paymentValueView = (TextView) view.findViewById(R.id.tv_payment_value);
        selectPassengersLayout = (LinearLayout) view.findViewById(R.id.ll_select_passengers);
        partiallyCancelledView = (TextView) view.findViewById(R.id.tv_partially_cancelled_message);
        selectPassengersCard = (CardView) view.findViewById(R.id.cv_select_passengers);
    }

    /**
     * The host activity must implement Callbacks or attaching fails with a RuntimeException; the
     * reference is cleared again in onDetach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement Callbacks");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    /**
     * onCancelled receives the itinerary after the local status and amount updates; onCancelFailed
     * is called when details cannot be loaded or the cancel loader returns null.
     */
    public interface Callbacks {
        public void onCancelled(BusItinerary busItinerary);
        public void onCancelFailed();
    }

    private LoaderManager.LoaderCallbacks<BusItinerary> itineraryLoaderCallbacks
            = new LoaderManager.LoaderCallbacks<BusItinerary>() {
        @Override
        public Loader<BusItinerary> onCreateLoader(int id, Bundle args) {
            return new ItineraryLoader(getActivity(), args.getString("KEY_IXI_TRANSACTION_ID"));
        }

        @Override
        public void onLoadFinished(Loader<BusItinerary> loader, BusItinerary data) {
            handleItineraryLoaded(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<BusItinerary> loader) {

        }
    };

    /**
     * A null itinerary means the request failed, the JSON could not be parsed, or the response had
     * no "data" object; the host is then told the cancellation failed.
     */
    private void handleItineraryLoaded(Loader<BusItinerary> loader, BusItinerary data) {
        if (data != null) {
            showItinerary(data);
        } else {
            Toast.makeText(getActivity(), getString(R.string.cancellation_failed_msg), Toast.LENGTH_SHORT).show();
            callbacks.onCancelFailed();
        }
    }

    private void showItinerary(BusItinerary itinerary) {
        this.itinerary = itinerary;
        deductionAmount = 0.0;
        refundAmount = 0.0;

        // Seats already cancelled are skipped, so they can be neither chosen nor counted. Example:
        // three seats, one cancelled, each with charge 50 and refund 200, give a deduction of 100
        // and a refund of 400.
        for (TravellerSeatDetail travellerSeatDetail : itinerary.getTravellerSeatDetails()) {
            if (!BusBookingStatusEnum.CANCELLED.equals(travellerSeatDetail.getBookingStatus())) {
                allSeatDetails.put(travellerSeatDetail.getTraveller().getFullName() + "~" + travellerSeatDetail.getBusSeat().getSeatNumber(), travellerSeatDetail);
                selectedSeatDetails.put(travellerSeatDetail.getTraveller().getFullName() + "~" + travellerSeatDetail.getBusSeat().getSeatNumber(), travellerSeatDetail);
                deductionAmount += travellerSeatDetail.getBusSeat().getCancellationCharge();
                refundAmount += travellerSeatDetail.getBusSeat().getRefundAmount();
            }
        }

        // Every amount is prefixed with the currency symbol of the total price; the amount paid
        // comes from the itinerary total, and the refund text has its "<AMOUNT>" placeholder
        // replaced by the summed refund.
        String currencySymbol = CurrencyConverter.getInstance().getCurrencySymbol(this.itinerary.getTotalPriceCurrency());
        maxRefundFareView.setText(currencySymbol + (int) Math.round(refundAmount));
        this.amountPaidView.setText(CurrencyConverter.getInstance().getCurrencySymbol(this.itinerary.getTotalPriceCurrency()) + BusFormatUtils.formatWholeNumber(this.itinerary.getTotalPrice()));
        deductionView.setText(currencySymbol + (int) Math.round(deductionAmount));
        this.refundAmountView.setText(currencySymbol + (int) Math.round(refundAmount));
        paymentTypeView.setText(this.itinerary.getPaymentModeType());
        paymentValueView.setText(CurrencyConverter.getInstance().getCurrencySymbol(this.itinerary.getTotalPriceCurrency()) + BusFormatUtils.formatWholeNumber(this.itinerary.getTotalPrice()));
        paymentReturnInfoView.setText(this.itinerary.getRefundDisplayText().replace("<AMOUNT>", currencySymbol + BusFormatUtils.formatWholeNumber(refundAmount)));

        // Without partial cancellation the passenger card is hidden and every active seat stays
        // selected, so Proceed cancels them all.
        if (this.itinerary.isPartialCancellable()) {
            addPassengerCheckBoxes();
        } else {
            selectPassengersCard.setVisibility(View.GONE);
        }

        if (this.itinerary.isPartialCancellable()) {
            partiallyCancelledView.setVisibility(View.VISIBLE);
        }

        // The refund details and Proceed button appear only after loading has finished, replacing
        // the progress bar.
        refundProgressBar.setVisibility(View.GONE);
        refundLayout.setVisibility(View.VISIBLE);
        proceedButton.setVisibility(View.VISIBLE);
    }

    /**
     * Adds one row per selected seat, which at this point is every active seat. Each checkbox
     * shows the name part of the key and is tagged with the full key, so selectAllPassengers and
     * uncheckPrimaryPassenger can find it with findViewWithTag.
     */
    private void addPassengerCheckBoxes() {
        int passengerCount = selectedSeatDetails.size();

        for (String key : selectedSeatDetails.keySet()) {
            if (selectedSeatDetails.get(key).getTraveller().isPrimary()) {
                primaryPassengerKey = key;
            }
            LinearLayout passengerRowLayout = (LinearLayout) getActivity().getLayoutInflater()
                    .inflate(R.layout.bus_passenger_row, null);
            CheckBox passengerCheckBox = (CheckBox) passengerRowLayout.findViewById(R.id.cb_passengers);
            passengerCheckBox.setText("   " + key.split("~")[0]);

            passengerCheckBox.setButtonDrawable(R.drawable.bus_check_box);
            // This runs before the listener is attached, so it does not change
            // selectedSeatDetails. The boxes start checked, as every active seat starts in the
            // selection.
            passengerCheckBox.setChecked(true);
            passengerCheckBox.setTag(key);

            // Unchecking removes the seat and subtracts its amounts; checking re-adds it from
            // allSeatDetails and adds them back. The containsKey guards apply each change once per
            // seat, so the totals always equal the sum over the selection.
            passengerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String key = buttonView.getTag().toString();
                    if (!isChecked) {
                        if (selectedSeatDetails.containsKey(key)) {
                            selectedSeatDetails.remove(key);
                            TravellerSeatDetail travellerSeatDetail = allSeatDetails.get(key);
                            refundAmount = refundAmount - travellerSeatDetail.getBusSeat().getRefundAmount();
                            deductionAmount = deductionAmount - travellerSeatDetail.getBusSeat().getCancellationCharge();
                            updateAmounts();
                            // unselect the primary passenger if other passengers are unselected.
                            if (!key.equals(primaryPassengerKey)) {
                                // Unchecking the primary here fires its own listener, which
                                // subtracts the primary's amounts too. Example: primary refund 300
                                // and other passenger 200, both selected; unchecking the other
                                // leaves 300, then the primary is unchecked and the refund becomes
                                // 0.
                                uncheckPrimaryPassenger();
                            }
                        }
                    } else {
                        if (!selectedSeatDetails.containsKey(key)) {
                            TravellerSeatDetail travellerSeatDetail = allSeatDetails.get(key);
                            selectedSeatDetails.put(key, travellerSeatDetail);
                            refundAmount = refundAmount + travellerSeatDetail.getBusSeat().getRefundAmount();
                            deductionAmount = deductionAmount + travellerSeatDetail.getBusSeat().getCancellationCharge();
                            updateAmounts();
                            // select all passengers if primary passenger is selected.
                            if (key.equals(primaryPassengerKey)) {
                                // Checking the primary re-checks every unselected box, and each of
                                // those listeners adds its seat's amounts. Those boxes are not the
                                // primary, so this cascade does not repeat.
                                selectAllPassengers();
                            }
                        }
                    }
                }
            });

            selectPassengersLayout.addView(passengerRowLayout);

            // With more than one passenger a separator follows every row, the last one included.
            if (1 != passengerCount) {
                View separatorView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_border_view, selectPassengersLayout, false);
                selectPassengersLayout.addView(separatorView);
            }
        }
    }

    /**
     * Checks each box whose seat is outside the selection; setChecked fires the listener, which
     * adds the seat to the selection and the totals.
     */
    private void selectAllPassengers() {
       for(String key : allSeatDetails.keySet()) {
           if(!selectedSeatDetails.containsKey(key)) {
               CheckBox checkBox = (CheckBox)selectPassengersLayout.findViewWithTag(key);
               checkBox.setChecked(true);
           }
       }
    }

    /**
     * If the primary box is already unchecked, setChecked(false) changes nothing and no listener
     * runs.
     */
    private void uncheckPrimaryPassenger() {
        CheckBox checkBox = (CheckBox)selectPassengersLayout.findViewWithTag(primaryPassengerKey);
        checkBox.setChecked(false);
    }

    /**
     * Refreshes the three amount views and the refund text from the running totals; the amount
     * paid does not depend on the selection and is left alone.
     */
    private void updateAmounts(){
        String currencyString = CurrencyConverter.getInstance().getCurrencySymbol(this.itinerary.getTotalPriceCurrency());
        BusTextUtils.setFormattedAmount(maxRefundFareView, (int)Math.round(refundAmount), currencyString);
        BusTextUtils.setFormattedAmount(deductionView, (int)Math.round(deductionAmount), currencyString);
        BusTextUtils.setFormattedAmount(refundAmountView, (int)Math.round(refundAmount), currencyString);
        paymentReturnInfoView.setText(this.itinerary.getRefundDisplayText().replace("<AMOUNT>", currencyString + BusFormatUtils.formatWholeNumber(refundAmount)));
    }

    private LoaderManager.LoaderCallbacks<AuthResult> cancelLoaderCallbacks = new LoaderManager.LoaderCallbacks<AuthResult>() {
        @Override
        public Loader<AuthResult> onCreateLoader(int id, Bundle args) {

            // The dialog is opened here, when the cancel loader is created, and closed when its
            // result arrives.
            progressDialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.please_wait), true);

            return new BusCancelSeatLoader(getActivity(), (BusCancelRequest) args.getSerializable("KEY_BUS_SEAT_CANCEL_REQUEST"));
        }

        @Override
        public void onLoadFinished(Loader<AuthResult> loader, AuthResult data) {
            handleCancelResult(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<AuthResult> loader) {

        }
    };

    /**
     * Results: null shows a toast and reports failure to the host; an AuthError with code 20012
     * offers the call-support dialog; any other AuthError shows only a long toast and keeps the
     * user on this screen; a BusSeatCancelResponse asks for confirmation, and the itinerary is
     * updated only on the positive button.
     */
    private void handleCancelResult(Loader<AuthResult> loader, AuthResult data) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        if (data == null) {
            Toast.makeText(getActivity(), getString(R.string.cancellation_failed_error), Toast.LENGTH_SHORT).show();
            callbacks.onCancelFailed();
        } else if (data instanceof AuthError) {
            if (((AuthError) data).getCode() == 20012) {
                showCallSupportPrompt();
            } else {
                Toast.makeText(getActivity(), getString(R.string.cancellation_failed_error), Toast.LENGTH_LONG).show();
            }
        } else if (data instanceof BusSeatCancelResponse) {
            final BusSeatCancelResponse response = (BusSeatCancelResponse) data;
            DialogHelper.createDialog(getActivity(),
                    null,
                    getString(R.string.cancel_successful_message),
                    new DialogHelper.DialogCallback() {
                        @Override
                        public void onPositive() {
                            // The response amounts are added to the itinerary's existing totals,
                            // so successive partial cancellations accumulate; for example, an
                            // earlier refund of 200 plus 150 from this response gives 350.
                            itinerary.setRefundAmount(itinerary.getRefundAmount() + response.getRefundAmount());
                            itinerary.setCancellationCharge(itinerary.getCancellationCharge() + response.getCancellationCharge());

                            // Selecting every active seat marks the whole booking cancelled.
                            // Otherwise the booking becomes partially cancelled and each seat is
                            // matched to the selection by rebuilding the same
                            // "fullName~seatNumber" key.
                            if (selectedSeatDetails.size() == allSeatDetails.size()) {
                                itinerary.setBusBookingStatus(BusBookingStatusEnum.CANCELLED);
                            } else {
                                itinerary.setBusBookingStatus(BusBookingStatusEnum.PARTIALLY_CANCELLED);

                                for (TravellerSeatDetail travellerSeatDetail : itinerary.getTravellerSeatDetails()) {
                                    if (selectedSeatDetails.containsKey(travellerSeatDetail.getTraveller().getFullName() + "~" + travellerSeatDetail.getBusSeat().getSeatNumber())) {
                                        travellerSeatDetail.setBookingStatus(BusBookingStatusEnum.CANCELLED);
                                    }
                                }
                            }

                            // The local broadcast lets other components in the app react to the
                            // cancellation; it is sent before the host receives the updated
                            // itinerary.
                            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.jalrono.bus.TICKET_CANCELLED"));
                            callbacks.onCancelled(itinerary);
                        }

                        @Override
                        public void onNegative() {
                        }
                    });
        }
    }

    /**
     * A static nested loader keeps no reference to the fragment, only the transaction id. It posts
     * {"ixiTransactionId": id} to the cancellation details URL and parses the "data" object; IO or
     * JSON errors, a null response or a missing "data" key all give null.
     */
    private static final class ItineraryLoader extends AsyncTaskLoader<BusItinerary> {

        private String transactionId;

        @Override
        public BusItinerary loadInBackground() {
            return loadItinerary();
        }

        public ItineraryLoader(Context context, String transactionId) {
            super(context);
            this.transactionId = transactionId;
        }

        public BusItinerary loadItinerary() {
            String url = BusUrls.cancellationDetailsUrl();
            try {
                JSONObject postParams = new JSONObject();
                postParams.put("ixiTransactionId", transactionId);

                JSONObject response = CacheManager.getInstance().execute(JSONObject.class, url, CacheManager.HttpMethod.POST, postParams.toString());

                if (response != null && response.has("data")) {
                    return new BusItineraryParser().parseItinerary(response.getJSONObject("data"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * The dialog's negative button starts dialing the provider; the positive button does nothing.
     */
    private void showCallSupportPrompt() {
        DialogHelper.showRefundFailedDialog(getActivity(), new DialogHelper.DialogCallback() {
            @Override
            public void onPositive() {
            }

            @Override
            public void onNegative() {
                dialContactNumber();
            }
        });
    }

    /**
     * If a permission request is already in progress, the listener is attached to it rather than
     * starting a second request.
     */
    private void dialContactNumber() {
        if (Dexter.isRequestOngoing()) {
            Dexter.continuePendingRequestIfPossible(callPermissionListener);
        } else {
            Dexter.checkPermission(callPermissionListener, Manifest.permission.CALL_PHONE);
        }
    }

    private PermissionListener callPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted(PermissionGrantedResponse permissionGrantedResponse) {
            // The number is looked up by provider id in the app config and defaults to an empty
            // string. It is URL-encoded with "+" turned into "%20", so "+1 800" becomes
            // "%2B1%20800" and forms a valid tel URI; ACTION_CALL dials directly, which is why
            // CALL_PHONE is requested first.
            String busContact = AppConfig.getString("bus_provider_" + itinerary.getProviderId() + "_contact", "");
            try {
                busContact = URLEncoder.encode(busContact, "UTF-8").replace("+", "%20");
                startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + busContact)));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionDenied(PermissionDeniedResponse permissionDeniedResponse) {
            // On denial a snackbar offers a Settings action that opens this app's details page,
            // where the permission can be granted by hand.
            Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.please_grant_call_permission,
                    Snackbar.LENGTH_LONG)
                    .setAction(R.string.settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getActivity().getPackageName(), null));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    }).setActionTextColor(getResources().getColor(android.R.color.holo_red_light))
                    .show();
        }

        @Override
        public void onPermissionRationaleShouldBeShown(PermissionRequest permissionRequest, PermissionToken permissionToken) {
            // The request goes on without showing any rationale to the user.
            permissionToken.continuePermissionRequest();
        }
    };
}
