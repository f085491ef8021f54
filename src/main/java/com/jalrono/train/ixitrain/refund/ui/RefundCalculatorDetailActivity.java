/*
 * Shows a refund-policy screen that breaks a ticket's cancellation charges into rows of charge and
 * refund. onCreate binds the layouts first, then takes the fare and the charges either from a
 * serialized itinerary or from a precomputed response and a fare passed in the intent. From there,
 * showCharges sends each charge to a card. addChargeRows writes a minimum-charge row and then one
 * row per time-based charge. Every refund shown is the stored ticketAmount minus a charge, so that
 * field must be set before any rows are built.
 */
package com.jalrono.train.ixitrain.refund.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.promotion.ads.AdBannerLoader;
import com.jalrono.lib.components.promotion.ads.entity.BannerAdSize;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.lib.utils.DateFormatter;
import com.jalrono.mypnrlib.model.train.CancellationCharge;
import com.jalrono.mypnrlib.model.train.RefundQuota;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.jalrono.mypnrlib.share.ScreenShareHelper;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.refund.model.RefundCalculatorResponse;
import com.jalrono.train.ixitrain.util.AppUtils;

import java.util.Date;
import java.util.Map;

public class RefundCalculatorDetailActivity extends BaseAppCompatActivity {

    /**
     * Its cancellation charges drive all rows; it comes from the intent or is built in
     * loadFromItinerary.
     */
    private RefundCalculatorResponse refundCalculatorResponse;
    
    /**
     * Fare used to derive refunds. The response path defaults it to 0, and then every non-negative
     * charge yields a no-refund row.
     */
    private long ticketAmount;

    private LinearLayout reservedTicketLayout;
    
    private LinearLayout reservedCardLayout;
    
    private LinearLayout waitListedCardLayout;
    
    private LinearLayout waitListedLayout;
    
    private LinearLayout tatkalLayout;
    
    private TextView refundDisclaimerView;
    
    /**
     * Lets only the first unconfirmed charge reach the wait-listed card; it is never reset within
     * this activity instance.
     */
    private boolean unconfirmedShown;
    
    private TrainItinerary itinerary;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_calculator_detail);
        getSupportActionBar().setTitle(R.string.refund_policy);

        // The layouts must be bound before showCharges runs, because the rows are added into these
        // fields.
        bindViews();
        
        // The intent action selects the data source; any other action, including none, falls back
        // to the response and fare extras.
        if ("ACTION_LOAD_FROM_ITINERARY".equals(getIntent().getAction())) {
            itinerary = (TrainItinerary)getIntent().getSerializableExtra("KEY_ITINERARY");
            ticketAmount = itinerary.getFare();

            loadFromItinerary();
        }
        else {
            refundCalculatorResponse =
                    (RefundCalculatorResponse)getIntent().getSerializableExtra("KEY_REFUND_RESPONSE");
            ticketAmount = getIntent().getLongExtra("KEY_TICKET_AMOUNT", 0);

            showCharges();
        }
        AdBannerLoader.load(getSupportFragmentManager(), R.id.fl_ad_container, BannerAdSize.BANNER);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 3 are the ones onOptionsItemSelected checks; the disclaimer item exists
        // only when native booking is enabled.
        if (MyPNRLibUtils.isTrainNativeBookingEnabled()) {
            MenuItem disclaimerMenuItem = menu.add(Menu.NONE, 1, 10,
                getString(R.string.non_book_features_disclaimer_menu));
            disclaimerMenuItem.setIcon(R.drawable.ic_train_info_disclaimer);
            disclaimerMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        MenuItem shareItem = menu.add(0, 3, 1, getString(R.string.share));
        shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        shareItem.setActionView(R.layout.layout_train_toolbar_share_icon);
        // With a custom action view, taps land on the view rather than the menu item, so this
        // listener forwards them to onOptionsItemSelected.
        shareItem.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(shareItem);
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 1) {
            AppUtils.showDisclaimer(this);
        } else if (item.getItemId() == 3) {
            // Shares a capture of the main layout, with a message that embeds the app download
            // link.
            ScreenShareHelper.newInstance(this).shareScreen(findViewById(R.id.mainLayout),
                    getString(R.string.share_refund_result),
                getString(R.string.refund_calculator_share_msg,
                    getString(R.string.app_download_link)));
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadFromItinerary() {
        // Wraps the itinerary's single charge in a response, so both data paths share showCharges.
        RefundCalculatorResponse refundCalculatorResponse = new RefundCalculatorResponse();
        refundCalculatorResponse.getCancellationCharges().add(itinerary.getCancellationCharge());
        this.refundCalculatorResponse = refundCalculatorResponse;
        showCharges();
    }

    private void showCharges() {
        // When the response is null or has no charges, nothing is shown, not even the disclaimer.
        if (refundCalculatorResponse != null && !refundCalculatorResponse.getCancellationCharges().isEmpty()) {

            for (CancellationCharge cancellationCharge : refundCalculatorResponse.getCancellationCharges()) {
                
                // Each confirmed general-quota charge appends its rows to the same reserved card.
                if (cancellationCharge.isConfirmed() && RefundQuota.GN.equals(cancellationCharge.getRefundQuota())) {
                    addChargeRows(cancellationCharge, reservedCardLayout);
                    reservedTicketLayout.setVisibility(View.VISIBLE);
                }

                // Confirmed PT or CK quota charges only reveal the tatkal section; no charge rows
                // are added for them.
                if (cancellationCharge.isConfirmed() && ((RefundQuota.PT.equals(cancellationCharge.getRefundQuota()) || RefundQuota.CK
                    .equals(cancellationCharge.getRefundQuota())))) {
                    tatkalLayout.setVisibility(View.VISIBLE);
                }

                // Only the first unconfirmed charge is shown
                if (!cancellationCharge.isConfirmed() && !unconfirmedShown) {
                    unconfirmedShown = true;
                    addChargeRows(cancellationCharge, waitListedCardLayout);
                    waitListedLayout.setVisibility(View.VISIBLE);
                }
            }

            refundDisclaimerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The minimum-charge row always comes first. The timed rows follow in the map's key iteration
     * order, and a null map leaves only the minimum row.
     */
    private void addChargeRows(CancellationCharge cancellationCharge, LinearLayout layout) {
        addMinChargeRow(cancellationCharge, layout);

        Map<Long, Integer> chargesMap = cancellationCharge.getChargesMap();
        if (chargesMap != null) {
            for (long chargeTime : chargesMap.keySet()) {
                int charge = chargesMap.get(chargeTime);
                // A charge equal to or above the whole fare means nothing is refunded after that time. For
                // fare 1000, a charge of 1000 gives a no-refund row, while a charge of 240 gives
                // charges 240 and refund 760.
                if (charge >= ticketAmount) {
                    addNoRefundDateRow(chargeTime, layout);
                } else {
                    addRefundDateRow(chargeTime, charge, layout);
                }
            }
        }
    }
    
    private void addNoRefundDateRow(long chargeTime, LinearLayout layout) {
        LinearLayout refundDateHolder = (LinearLayout)LayoutInflater.from(RefundCalculatorDetailActivity.this)
            .inflate(R.layout.no_refund_date_layout, layout, false);

        TextView tvDate = (TextView)refundDateHolder.findViewById(R.id.tv_date);
        TextView tvTime = (TextView)refundDateHolder.findViewById(R.id.tv_time);

        // The key is treated as epoch milliseconds; the date goes into the after_refund_date
        // template as day and short month, and the time is formatted separately.
        Date date = new Date(chargeTime);
        tvDate.setText(String.format(getString(R.string.after_refund_date), DateFormatter.formatDate(date, "dd-MMM")));
        tvTime.setText(AppUtils.formatTime(date));

        layout.addView(refundDateHolder);
    }

    /**
     * The int charge is widened to long at the call site. The refund is ticketAmount - charge; the
     * caller only uses this row for charges below the fare.
     */
    private void addRefundDateRow(long time, long charge, LinearLayout layout) {
        LinearLayout refundDateHolder = (LinearLayout)LayoutInflater.from(RefundCalculatorDetailActivity.this).inflate(
            R.layout.refund_date_layout, layout, false);

        TextView tvRefundDate = (TextView)refundDateHolder.findViewById(R.id.refund_tv_date);
        TextView tvRefundTime = (TextView)refundDateHolder.findViewById(R.id.refund_tv_time);

        Date date = new Date(time);
        tvRefundDate.setText(String.format(getString(R.string.after_refund_date), DateFormatter.formatDate(date, "dd-MMM")));
        tvRefundTime.setText(AppUtils.formatTime(date));

        TextView tvChargesLbl = (TextView)refundDateHolder.findViewById(R.id.tv_charges_lbl);
        tvChargesLbl.setText(R.string.charges);
        TextView tvChargesValue = (TextView)refundDateHolder.findViewById(R.id.tv_charges_value);
        tvChargesValue.setText(CurrencyUtils.getInstance().getCurrencySymbol() + charge);

        TextView tvRefundLbl = (TextView)refundDateHolder.findViewById(R.id.tv_refund_lbl);
        tvRefundLbl.setText(R.string.refund);
        TextView tvRefundValue = (TextView)refundDateHolder.findViewById(R.id.tv_refund_value);
        // For fare 1000 and charge 240, this shows 760.
        tvRefundValue.setText(CurrencyUtils.getInstance().getCurrencySymbol() + (ticketAmount - charge));
        layout.addView(refundDateHolder);
    }

    private void addMinChargeRow(CancellationCharge cancellationCharge, LinearLayout layout) {
        LinearLayout refundDateHolder = (LinearLayout)LayoutInflater.from(RefundCalculatorDetailActivity.this).inflate(
            R.layout.refund_date_layout, layout, false);

        // The minimum clerk charge does not depend on time, so the date and time block is hidden
        // for this row.
        refundDateHolder.findViewById(R.id.ll_date_time).setVisibility(View.GONE);

        TextView tvChargesLbl = (TextView)refundDateHolder.findViewById(R.id.tv_charges_lbl);
        tvChargesLbl.setText(R.string.min_clerk_charges);
        TextView tvChargesValue = (TextView)refundDateHolder.findViewById(R.id.tv_charges_value);
        tvChargesValue.setText(CurrencyUtils.getInstance().getCurrencySymbol() + cancellationCharge.getMinCharge());

        TextView tvRefundLbl = (TextView)refundDateHolder.findViewById(R.id.tv_refund_lbl);
        TextView tvRefundValue = (TextView)refundDateHolder.findViewById(R.id.tv_refund_value);
        // For fare 500 and minimum charge 60, the refund shown is 440. For fare 60, or any fare at
        // or below the minimum, the label turns to no refund in its own color and the value is
        // left blank.
        if (ticketAmount <= cancellationCharge.getMinCharge()) {
            tvRefundLbl.setText(R.string.no_refund);
            tvRefundLbl.setTextColor(getResources().getColor(R.color.no_refund_color));
            tvRefundValue.setText("");
        }
        else{
            tvRefundLbl.setText(R.string.refund);
            tvRefundValue.setText(CurrencyUtils.getInstance().getCurrencySymbol() + (ticketAmount - cancellationCharge.getMinCharge()));
        }

        layout.addView(refundDateHolder);
    }

    /**
     * Caches the section containers that showCharges fills and makes visible.
     */
    private void bindViews() {
        reservedTicketLayout = (LinearLayout)findViewById(R.id.ll_reserved_ticket);
        reservedCardLayout = (LinearLayout)findViewById(R.id.ll_reserved_card);
        waitListedLayout = (LinearLayout)findViewById(R.id.ll_wait_listed);
        waitListedCardLayout = (LinearLayout)findViewById(R.id.ll_wait_listed_card);
        tatkalLayout = (LinearLayout)findViewById(R.id.ll_tatkal);
        refundDisclaimerView = (TextView)findViewById(R.id.tv_refund_disclaimer);
    }
}
