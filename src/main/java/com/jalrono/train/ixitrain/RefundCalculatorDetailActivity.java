/*
 * Shows refund charges for a ticket in sections for confirmed general, tatkal and waitlisted
 * tickets. The response either comes from the calculator screen or is fetched for an itinerary
 * passed with the ACTION_LOAD_FROM_ITINERARY action. Both paths set ticketAmount first and end in
 * showCharges(), which sorts each charge into one of those sections. For the general and
 * waitlisted sections, addChargeRows() appends a minimum-charge row and one row per time, with
 * each refund computed as ticketAmount minus the charge. If the fetch returns nothing, a toast is
 * shown and the screen closes.
 */
package com.jalrono.train.ixitrain;

import android.app.ProgressDialog;
import android.os.Bundle;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.SuperToast;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.BannerAdFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.train.ixitrain.refund.loader.RefundCalculatorLoader;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorRequest;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorResponse;
import com.jalrono.train.ixitrain.refund.model.RefundCharge;
import com.jalrono.train.ixitrain.refund.model.RefundQuotaEnum;
import com.jalrono.train.ixitrain.refund.model.TicketStatusEnum;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.Date;
import java.util.Map;

public class RefundCalculatorDetailActivity extends BaseAppCompatActivity {

    private LinearLayout reservedTicketLayout;
    private LinearLayout reservedCardLayout;
    private LinearLayout waitListedLayout;
    private LinearLayout waitListedCardLayout;
    private LinearLayout tatkalLayout;
    private TextView disclaimerView;
    /**
     * Makes sure only the first OTHER-status charge gets rows in the waitlisted card.
     */
    private boolean waitListedShown;

    private TrainItinerary itinerary;
    private RefundCalculatorResponse refundResponse;
    /**
     * The base for every refund shown. It is 0 when the calculator screen passes no amount.
     */
    private long ticketAmount;

    private ProgressDialog progressDialog;

    /**
     * Same loader id and args key as on the calculator screen. Here a result is drawn in place
     * instead of opening another screen.
     */
    private LoaderManager.LoaderCallbacks<RefundCalculatorResponse> loaderCallbacks = new LoaderManager.LoaderCallbacks<RefundCalculatorResponse>() {
        @Override
        public void onLoadFinished(Loader<RefundCalculatorResponse> loader, RefundCalculatorResponse data) {
            handleLoadResult(loader, data);
        }

        @Override
        public Loader<RefundCalculatorResponse> onCreateLoader(int id, Bundle args) {
            return new RefundCalculatorLoader(
                    RefundCalculatorDetailActivity.this,
                    (RefundCalculatorRequest) args.getSerializable("KEY_REFUND_REQUEST")
            );
        }

        @Override
        public void onLoaderReset(Loader<RefundCalculatorResponse> loader) {
        }

        public void handleLoadResult(Loader<RefundCalculatorResponse> loader, RefundCalculatorResponse response) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                    progressDialog = null;
                } catch (Exception ignore) {
                }
            }
            if (response != null) {
                // Stored before showCharges, which reads the field rather than a parameter.
                refundResponse = response;
                showCharges();
            } else {
                SuperToast superToast = SuperToast.create(RefundCalculatorDetailActivity.this,
                        getString(R.string.sorry_request_failed), 3500,
                        com.github.johnpersano.supertoasts.util.Style.getStyle(2, SuperToast.Animations.FLYIN)
                );
                superToast.show();
                // With no response there is nothing to show, so the screen closes after the toast.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_refund_calculator_detail);

        getSupportActionBar().setTitle(R.string.refund_policy);

        bindViews();

        // The intent action selects the path: fetch for an itinerary, or use the response already
        // passed in.
        if ("ACTION_LOAD_FROM_ITINERARY".equals(getIntent().getAction())) {
            itinerary = (TrainItinerary) getIntent().getSerializableExtra("KEY_ITINERARY");
            // The fare is set before the load starts, so every row is computed against it.
            ticketAmount = itinerary.getFare();
            loadItinerary();
        } else {
            refundResponse = (RefundCalculatorResponse) getIntent().getSerializableExtra("KEY_REFUND_RESPONSE");
            // With the default of 0, any charge of zero or more produces a no-refund row for that
            // time.
            ticketAmount = getIntent().getLongExtra("KEY_TICKET_AMOUNT", 0);
            showCharges();
        }

        BannerAdFragment.attach(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdFragment.Size.BANNER);
    }

    private void loadItinerary() {
        RefundCalculatorRequest request = RefundCalculatorRequest.fromItinerary(itinerary);

        // Dismissed in handleLoadResult when the load ends.
        progressDialog = progressDialog.show(
                RefundCalculatorDetailActivity.this,
                getString(R.string.please_wait),
                getString(R.string.calculating),
                true,
                true
        );

        Bundle args = new Bundle();
        args.putSerializable(
                "KEY_REFUND_REQUEST",
                request
        );
        getSupportLoaderManager().restartLoader(
                1,
                args,
                loaderCallbacks
        ).forceLoad();
    }

    private void showCharges() {
        // With a null or empty response no section is shown, not even the disclaimer.
        if (refundResponse != null && !refundResponse.getRefundCharges().isEmpty()) {
            for (RefundCharge charge : refundResponse.getRefundCharges()) {
                // Each confirmed general-quota charge appends its rows to the same reserved card.
                if (TicketStatusEnum.CNF.equals(charge.getTicketStatusEnum())
                        && RefundQuotaEnum.GN.equals(charge.getRefundQuotaEnum())) {
                    addChargeRows(charge, reservedCardLayout);
                    reservedTicketLayout.setVisibility(View.VISIBLE);
                }
                // Confirmed tatkal charges (PT or CK quota) only reveal their section; no rows are
                // added for them.
                if (TicketStatusEnum.CNF.equals(charge.getTicketStatusEnum())
                        && (RefundQuotaEnum.PT.equals(charge.getRefundQuotaEnum())
                        || RefundQuotaEnum.CK.equals(charge.getRefundQuotaEnum()))) {
                    tatkalLayout.setVisibility(View.VISIBLE);
                }
                // Charges with any other status go to the waitlisted card, but only the first one
                // is drawn.
                if (TicketStatusEnum.OTHER.equals(charge.getTicketStatusEnum())
                        && !waitListedShown) {
                    waitListedShown = true;
                    addChargeRows(charge, waitListedCardLayout);
                    waitListedLayout.setVisibility(View.VISIBLE);
                }
            }
            disclaimerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each card starts with the minimum-charge row, followed by one row per time in the map, in
     * keySet order. A charge at or above the whole ticket amount leaves nothing to refund, so that
     * time gets a no-refund row.
     */
    private void addChargeRows(RefundCharge charge, LinearLayout layout) {
        addMinChargeRow(charge, layout);
        Map<Long, Long> chargesMap = charge.getChargesMap();
        // With no map, the card holds only the minimum-charge row.
        if (chargesMap != null) {
            for (long refundDate : chargesMap.keySet()) {
                long charges = chargesMap.get(refundDate);
                // For example, with ticketAmount 500, a charge of 120 gives a row refunding 380,
                // and a charge of 500 gives a no-refund row.
                if (charges >= ticketAmount) {
                    addAfterRefundRow(refundDate, layout);
                } else {
                    addRefundRow(refundDate, charges, layout);
                }
            }
        }
    }

    private void addAfterRefundRow(long refundDate, LinearLayout layout) {
        // Inflated against the card for its layout params but not attached; addView attaches it at
        // the end.
        LinearLayout normalRefundLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.no_refund_date_layout, layout, false);

        TextView dateView = (TextView) normalRefundLayout.findViewById(R.id.tv_date);
        TextView timeView = (TextView) normalRefundLayout.findViewById(R.id.tv_time);

        Date date = new Date(refundDate);
        // The time key is epoch millis. It is shown as a dd-MMM date in the after_refund_date
        // format plus an AM/PM time.
        dateView.setText(String.format(getString(R.string.after_refund_date), DateUtils.formatDate(date, "dd-MMM")));
        timeView.setText(AppUtils.formatTimeWithAmPm(date));

        layout.addView(normalRefundLayout);
    }

    private void addRefundRow(long refundDate, long charges, LinearLayout layout) {
        // Reuses refund_date_layout, whose date/time part stays visible here, unlike in the
        // minimum-charge row.
        LinearLayout normalRefundLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.refund_date_layout, layout, false);

        TextView dateView = (TextView) normalRefundLayout.findViewById(R.id.refund_tv_date);
        TextView timeView = (TextView) normalRefundLayout.findViewById(R.id.refund_tv_time);

        Date date = new Date(refundDate);
        dateView.setText(String.format(getString(R.string.after_refund_date), DateUtils.formatDate(date, "dd-MMM")));
        timeView.setText(AppUtils.formatTimeWithAmPm(date));

        ((TextView) normalRefundLayout.findViewById(R.id.tv_charges_lbl)).setText(R.string.charges);
        ((TextView) normalRefundLayout.findViewById(R.id.tv_charges_value)).setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + charges);
        ((TextView) normalRefundLayout.findViewById(R.id.tv_refund_lbl)).setText(R.string.refund);
        ((TextView) normalRefundLayout.findViewById(R.id.tv_refund_value)).setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + (ticketAmount - charges));

        // Shows the charge and ticketAmount minus the charge, each prefixed with the current
        // currency symbol. For example, 500 with a charge of 120 shows 120 and 380.
        layout.addView(normalRefundLayout);
    }

    private void addMinChargeRow(RefundCharge charge, LinearLayout layout) {
        LinearLayout minRefundLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.refund_date_layout, layout, false);

        // The minimum charge is not tied to a time, so the date/time part is hidden.
        minRefundLayout.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

        ((TextView) minRefundLayout.findViewById(R.id.tv_charges_lbl)).setText(R.string.min_clerk_charges);
        ((TextView) minRefundLayout.findViewById(R.id.tv_charges_value)).setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + charge.getMinCharge());

        TextView refundLbl = (TextView) minRefundLayout.findViewById(R.id.tv_refund_lbl);
        TextView refundValue = (TextView) minRefundLayout.findViewById(R.id.tv_refund_value);

        // A minimum charge equal to or above the fare leaves nothing to refund. For example, with
        // a fare of 60 and a minimum of 60 the row shows no refund in the no-refund color; with a
        // fare of 500 it shows a refund of 440.
        if (ticketAmount <= charge.getMinCharge()) {
            refundLbl.setText(R.string.no_refund);
            refundLbl.setTextColor(getResources().getColor(R.color.no_refund_color));
            refundValue.setText("");
        } else {
            refundLbl.setText(R.string.refund);
            refundValue.setText(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + (ticketAmount - charge.getMinCharge()));
        }

        layout.addView(minRefundLayout);
    }

    private void bindViews() {
        reservedTicketLayout = (LinearLayout) findViewById(R.id.ll_reserved_ticket);
        reservedCardLayout = (LinearLayout) findViewById(R.id.ll_reserved_card);
        waitListedLayout = (LinearLayout) findViewById(R.id.ll_wait_listed);
        waitListedCardLayout = (LinearLayout) findViewById(R.id.ll_wait_listed_card);

        tatkalLayout = (LinearLayout) findViewById(R.id.ll_tatkal);
        disclaimerView = (TextView) findViewById(R.id.tv_refund_disclaimer);
    }
}
