/*
 * Shows the review screen for a train booking that has already been pre-booked. It counts down the
 * booking session, shows trip and passenger details, and lists the fare after jalrono money and
 * jalrono money max are taken off, before the user goes on to payment. The pre-book response
 * arrives as an intent extra, and bindBookingDetails restarts the timer, fills the trip views,
 * splits the fare through applyIxiMoney and ends with renderFares, which rebuilds the fare rows
 * from the amounts kept in fields. The same bind runs again when payment returns a cancelled
 * result carrying a new response, and when a retry loader fetches a fresh response. isActive keeps
 * the expiry dialog from being shown twice.
 */
package com.jalrono.train.ixitrain.trainbooking.booking.ui;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.github.aakira.expandablelayout.ExpandableLinearLayout;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.mypnrlib.model.train.DisplayFare;
import com.jalrono.mypnrlib.model.train.DisplayHeader;
import com.jalrono.mypnrlib.model.train.TrainCharges;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.IxiMoneyInfo;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailability;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;

import modules.apps.lib.framework.data.LoaderResult;
import modules.apps.lib.time.DateTimeUtils;
import modules.apps.lib.views.helpers.UiUtils;
import modules.apps.train.main.availability.AvailabilityStyle;
import modules.apps.train.main.booking.analytics.UserPropertyTracker;
import modules.apps.train.main.booking.loader.prebook.RetryPreBookLoader;
import modules.apps.train.main.databinding.ActivityTrainBookingConfirmationBinding;
import modules.apps.train.main.databinding.DialogTrainFareBreakUpBinding;
import modules.apps.train.main.databinding.LayoutFareBreakupRowBinding;
import modules.apps.train.main.databinding.LayoutFareRowBinding;
import modules.apps.train.main.utils.ImmPaymentTracker;

import config.RemoteConfig;

import java.text.ChoiceFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Holds the screen state in public fields. bindBookingDetails writes them, and renderFares,
 * proceedToPayment and the dialogs read them, so any change to one amount must be followed by
 * applyIxiMoney and renderFares for the views to match.
 */
public class TrainBookingConfirmationActivity extends BaseAppCompatActivity {

    public static final String TAG = TrainBookingConfirmationActivity.class.getSimpleName();

    /**
     * Every view is reached through this binding, so it must be set in onCreate before
     * bindBookingDetails or any listener runs.
     */
    public ActivityTrainBookingConfirmationBinding binding;

    /**
     * Length handed to the next countdown, in milliseconds. It comes from the first pre-book
     * response, from the payment screen's cancelled result, or from a retried pre-book. A new
     * value only takes effect when bindBookingDetails builds a new timer.
     */
    public long sessionTimeoutMillis;
    /**
     * False while an error or expiry dialog is up and after the session has expired. Both the
     * timer's onFinish and the expired-session intent check it, so only one expiry dialog appears.
     * Pressing retry in the error dialog sets it back to true.
     */
    public boolean isActive = true;

    /**
     * At most one timer runs at a time, because bindBookingDetails cancels the previous one before
     * starting a new one, and onDestroy cancels whichever is current.
     */
    public CountDownTimer countDownTimer;

    /**
     * Updated on every tick and passed to the payment screen as the time left, in milliseconds.
     */
    public long timeLeftSecs;
    /**
     * Threshold in seconds, read from remote config with 180 as the fallback. Once the remaining
     * whole seconds fall below it, the timer bar switches to the warning colour. With 180, that
     * happens from 179 seconds left.
     */
    public long timerWarningIntervalSecs;

    /**
     * Current pre-book response. Fares, passengers, availability and the payment intent are all
     * read from it, and it is replaced on payment cancel and after a successful retry.
     */
    public TrainPreBookResponse preBookResponse;

    /**
     * True while the fare breakup panel is open. Back, the overlay and both backdrops collapse it
     * only when it is true, and every toggle flips it.
     */
    public boolean isFareBreakUpExpanded = false;

    /**
     * Reset on each bind from the server's default check value, then changed only by user presses
     * on the checkbox.
     */
    public boolean isIxiMoneyChecked = true;
    public IxiMoneyInfo ixiMoneyInfo;
    /**
     * What remains of the net fare after applying jalrono money and jalrono money max.
     */
    public long payableAmount;
    /**
     * Plain jalrono money that could apply to this fare, capped at the net fare. It is set whether
     * or not the checkbox is checked, so the tooltip can show it either way.
     */
    public long ixiMoneyUsable;
    /**
     * Jalrono money applied to the fare. It is zero when the checkbox is unchecked.
     */
    public long ixiMoneyUsed;
    /**
     * Jalrono money max applied to the fare, never more than the fare left after plain jalrono
     * money. proceedToPayment uses it to classify the payment source, and it is sent on to
     * payment.
     */
    public long ixiMoneyMaxUsed;

    /**
     * Charges of the current reservation class. renderFares draws nothing fare-related while this
     * is null.
     */
    public TrainCharges trainCharges;

    /**
     * Request code 122 is the one proceedToPayment starts payment with. A cancelled result that
     * carries data brings back a new pre-book response and the time still left. Rebinding restarts
     * the timer with that time and recomputes the fares. If the time extra is missing, the default
     * of 0 gives a timer with no time.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 122
                && resultCode == RESULT_CANCELED
                && data != null) {
            preBookResponse = (TrainPreBookResponse) data.getSerializableExtra("KEY_NEW_PREBOOK_RESPONSE");
            sessionTimeoutMillis = data.getLongExtra("KEY_NEW_TIME_REMAINING", 0);
            bindBookingDetails();
        }
    }

    /**
     * Back closes an open fare breakup first, so the screen is left only when the panel is already
     * closed.
     */
    @Override
    public void onBackPressed() {
        if (isFareBreakUpExpanded) {
            collapseFareBreakUp();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Expects the pre-book response under KEY_TRAIN_PRE_BOOK_RESPONSE in the launching intent. The
     * response is dereferenced right away for its session timeout, so it must be present. The
     * warning threshold and timeout are set before bindBookingDetails starts the timer.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this,
                R.layout.activity_train_booking_confirmation);

        timerWarningIntervalSecs = RemoteConfig.getInstance().getLong("trainBookingTimerWarningIntervalInSecs", 180L);

        preBookResponse = (TrainPreBookResponse) getIntent().getSerializableExtra(
                "KEY_TRAIN_PRE_BOOK_RESPONSE");
        sessionTimeoutMillis = preBookResponse.getIrctcSessionTimeoutInMillis();

        getSupportActionBar().setTitle(R.string.irctc_booking_info);

        bindBookingDetails();
    }

    /**
     * Cancelling stops further ticks or onFinish from touching views or opening a dialog after the
     * screen is gone.
     */
    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Handles actions delivered to this running screen. The expired action is acted on only while
     * isActive and once a timer exists: it stops the countdown, hides the timer bar and shows the
     * expiry dialog. The payment-reused failure action also stops the countdown, then shows a
     * dialog whose retry goes back to payment and whose go-back closes the screen.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (isActive && "ACTION_SHOW_EXPIRED_DIALOG".equals(intent.getAction())) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                // Clearing isActive before the dialog opens means a later onFinish or a second
                // expiry intent will not stack another dialog.
                isActive = false;
                binding.llTimer.setVisibility(View.GONE);
                showSessionExpiredDialog();
            }
        } else if ("ACTION_PAYMENT_REUSED_FAILURE".equals(intent.getAction())) {
            countDownTimer.cancel();

            binding.llTimer.setVisibility(View.GONE);

            // The extra is read with the action name as its key, and its text becomes the dialog
            // subtitle. The title keeps whatever the generic dialog layout provides.
            String dialogTitle = intent.getStringExtra("ACTION_PAYMENT_REUSED_FAILURE");
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            View dialogView = layoutInflater.inflate(R.layout.train_dialog_generic, null);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setView(dialogView)
                    .show();
            Button btnPositive = dialogView.findViewById(R.id.btn_positive);
            btnPositive.setText(getString(R.string.retry));
            btnPositive.setOnClickListener(v -> {
                alertDialog.dismiss();
                proceedToPayment();
            });

            Button btnNegative = dialogView.findViewById(R.id.btn_negative);
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(getString(R.string.go_back));
            btnNegative.setOnClickListener(v -> {
                alertDialog.dismiss();
                finish();
            });

            TextView tvSubtitle = dialogView.findViewById(R.id.tv_subtitle);
            tvSubtitle.setText(dialogTitle);
        }
    }

    /**
     * Toggles the panel passed in: an open panel slides down and its overlay hides, a closed one
     * slides up and the overlay shows. The flag flips after either branch.
     */
    public void onViewFareBreakUpClick(View view) {
        if (isFareBreakUpExpanded) {
            slideDown(view);
            binding.viewFareBreakupOverlay.setVisibility(View.GONE);
        } else {
            slideUp(view);
            binding.viewFareBreakupOverlay.setVisibility(View.VISIBLE);
        }

        isFareBreakUpExpanded = !isFareBreakUpExpanded;
    }

    /**
     * Moves the view from its place down by its own height over 200 ms and turns the bottom bar
     * arrow from 0 to 180 degrees. The view is set GONE right after the animation starts.
     */
    public void slideDown(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, 0.0f, view.getHeight());
        animation.setDuration(200);
        view.startAnimation(animation);
        ObjectAnimator animator = createRotationAnimator(binding.layoutBottomBar.ivFareBreakupArrow, 0f, 180f);
        animator.start();
        view.setVisibility(View.GONE);
    }

    /**
     * Mirror of slideDown. The view starts one height below and rises to its place while the arrow
     * turns from 180 back to 0 degrees, and the view is made VISIBLE.
     */
    public void slideUp(View view) {
        TranslateAnimation animation = new TranslateAnimation(
                0.0f, 0.0f, view.getHeight(), 0.0f);
        animation.setDuration(200);
        view.startAnimation(animation);
        ObjectAnimator animator = createRotationAnimator(binding.layoutBottomBar.ivFareBreakupArrow, 180f, 0f);
        animator.start();
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Records how jalrono money max pays this booking, then opens payment. With max used equal to
     * the net fare the source is Full; for example, net fare 1000 with plain money unchecked and
     * 1200 max usable gives max used 1000. Less than the fare gives Partial, such as 700 of 1000.
     * Zero max used sets the No IMM property but leaves zone null, so trackPaymentSource is
     * skipped.
     */
    public final void proceedToPayment() {
        long netFare = preBookResponse.getReservationClassDetail().getCharges().getFareInfo().getNetAmount().longValue();

        String zone = null;

        if (ixiMoneyMaxUsed > 0) {
            if (ixiMoneyMaxUsed == netFare) {
                zone = "Full";
                UserPropertyTracker.INSTANCE.setProperty(TrainBookingConfirmationActivity.this, "train_imm_payment_source", "Full IMM");
            } else if (ixiMoneyMaxUsed < netFare) {
                zone = "Partial";
                UserPropertyTracker.INSTANCE.setProperty(TrainBookingConfirmationActivity.this, "train_imm_payment_source", "Partial IMM");
            }
        } else if (ixiMoneyMaxUsed == 0) {
            UserPropertyTracker.INSTANCE.setProperty(TrainBookingConfirmationActivity.this, "train_imm_payment_source", "No IMM");
        }

        if (UiUtils.isNotEmpty(zone)) {
            ImmPaymentTracker.trackPaymentSource(zone, preBookResponse.getTrainPreBookRequest(), ixiMoneyMaxUsed);
        }

        // Payment starts only when the device is connected. Otherwise the tap has no visible
        // effect.
        if (NetworkUtils.isConnected(this)) {
            Intent intent = new Intent(TrainBookingConfirmationActivity.this,
                    TrainPaymentActivity.class);
            intent.putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", preBookResponse);
            // timeLeftSecs holds whole seconds, so the value sent is rounded down to a whole
            // second. For example, 125 seconds goes out as 125000 ms.
            intent.putExtra("KEY_TIME_LEFT_TO_COMPLETE_BOOKING",
                    TimeUnit.SECONDS.toMillis(timeLeftSecs));
            intent.putExtra("KEY_JALRONO_MONEY_USED", ixiMoneyUsed);
            intent.putExtra("KEY_JALRONO_MONEY_MAX_USED", ixiMoneyMaxUsed);
            // These flags bring an existing payment screen to the top and clear anything above it,
            // rather than stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The cancelled result for this code is handled in onActivityResult, which rebinds the
            // screen with the returned response.
            startActivityForResult(intent, 122);
        }
    }

    /**
     * Does nothing when the panel is already closed, so back, overlay and backdrop taps can all
     * call it without checking first.
     */
    public final void collapseFareBreakUp() {
        if (isFareBreakUpExpanded) {
            slideDown(binding.llFareBreakup);
            binding.viewFareBreakupOverlay.setVisibility(View.GONE);
            isFareBreakUpExpanded = !isFareBreakUpExpanded;
        }
    }

    /**
     * Draws the fares from trainCharges together with ixiMoneyUsed, ixiMoneyMaxUsed and
     * payableAmount. applyIxiMoney must have set those amounts first, or the rows show stale
     * numbers. Views are cleared and rebuilt on each call, so no rows pile up across calls. The
     * pay or confirm button chosen here is decided by payableAmount and wins over the earlier
     * choice in bindBookingDetails, because this call runs last.
     */
    public final void renderFares() {
        if (trainCharges != null) {

            binding.llFareRows.removeAllViews();
            List<DisplayFare> displayFares = trainCharges.getDisplayFares();
            if (displayFares != null && !displayFares.isEmpty()) {
                // The rows are rebuilt on each call, which also happens on every checkbox toggle.
                // Fare rows come first, each followed by its collapsible breakup, then the jalrono
                // money rows.
                binding.llFareRows.removeAllViews();
                for (final DisplayFare displayFare : displayFares) {
                    final LayoutFareRowBinding farePriceBreakupBinding = DataBindingUtil.inflate(
                            LayoutInflater.from(this), R.layout.layout_fare_row,
                            binding.llFareRows, false);
                    farePriceBreakupBinding.setDisplayFare(displayFare);
                    binding.llFareRows.addView(farePriceBreakupBinding.getRoot());

                    // A fare with a breakup gets an arrow and an expandable block of its own rows
                    // placed right below it. Tapping the fare row toggles that block open or shut.
                    if (displayFare.getBreakup() != null && !displayFare.getBreakup()
                            .isEmpty()) {
                        farePriceBreakupBinding.ivBreakupArrow.setVisibility(View.VISIBLE);

                        View breakupView = LayoutInflater.from(this).inflate(
                                R.layout.expanded_fare_breakup_view, null);

                        LinearLayout fareBreakupLayout = breakupView
                                .findViewById(R.id.ll_fare_breakup);
                        fareBreakupLayout.removeAllViews();

                        for (DisplayFare breakup : displayFare.getBreakup()) {
                            LayoutFareBreakupRowBinding fareBreakupBinding = DataBindingUtil
                                    .inflate(getLayoutInflater(), R.layout.layout_fare_breakup_row,
                                            fareBreakupLayout, false);
                            fareBreakupBinding.tvFareBreakupText.setText(breakup.getText());
                            fareBreakupBinding.tvFareBreakupValue.setText(
                                    String.format("%s", breakup.getValue()));
                            fareBreakupLayout.addView(fareBreakupBinding.getRoot());
                        }
                        // The cast depends on the root of expanded_fare_breakup_view being an
                        // ExpandableLinearLayout.
                        final ExpandableLinearLayout expandedLayout = (ExpandableLinearLayout) breakupView;
                        binding.llFareRows.addView(expandedLayout);
                        farePriceBreakupBinding.llFareRow.setOnClickListener(view -> expandedLayout.toggle());
                    }

                }

                // The payment gateway message shows only when it is not blank. This check sits
                // inside the display-fares branch, so it is skipped when there are no display
                // fares.
                if (UiUtils.isNotBlank(trainCharges.getFareInfo().getPgMessage())) {
                    binding.tvPgMessage.setText(trainCharges.getFareInfo().getPgMessage());
                    binding.tvPgMessage.setVisibility(View.VISIBLE);
                }

            }

            // Jalrono money shows as its own green row with a minus sign, added after the fare
            // rows. It is left out when nothing is applied, for example when the checkbox is
            // unchecked.
            if (ixiMoneyUsed > 0) {
                final DisplayFare iximoneyUsedDisplayFare = new DisplayFare();
                iximoneyUsedDisplayFare.setText(getString(R.string.jalrono_money));
                iximoneyUsedDisplayFare
                        .setValue("-" + getString(R.string.fare_rs, ixiMoneyUsed));

                final LayoutFareRowBinding farePriceBreakupBinding = DataBindingUtil
                        .inflate(LayoutInflater.from(this), R.layout.layout_fare_row,
                                binding.llFareRows, false);
                farePriceBreakupBinding.setDisplayFare(iximoneyUsedDisplayFare);
                farePriceBreakupBinding.tvFareTitle.setTextColor(ContextCompat.getColor(this, R.color.green_success));
                farePriceBreakupBinding.tvFareValue.setTextColor(ContextCompat.getColor(this, R.color.green_success));
                binding.llFareRows.addView(farePriceBreakupBinding.getRoot());
            }

            // Same form for jalrono money max, placed after the plain jalrono money row.
            if (ixiMoneyMaxUsed > 0) {
                final DisplayFare iximoneyUsedDisplayFare = new DisplayFare();
                iximoneyUsedDisplayFare.setText(getString(R.string.jalrono_money_max));
                iximoneyUsedDisplayFare
                        .setValue("-" + getString(R.string.fare_rs, ixiMoneyMaxUsed));

                final LayoutFareRowBinding farePriceBreakupBinding = DataBindingUtil
                        .inflate(LayoutInflater.from(this), R.layout.layout_fare_row,
                                binding.llFareRows, false);
                farePriceBreakupBinding.setDisplayFare(iximoneyUsedDisplayFare);
                farePriceBreakupBinding.tvFareTitle.setTextColor(ContextCompat.getColor(this, R.color.green_success));
                farePriceBreakupBinding.tvFareValue.setTextColor(ContextCompat.getColor(this, R.color.green_success));
                binding.llFareRows.addView(farePriceBreakupBinding.getRoot());
            }

            // Only the label is taken from the total fare. The amount shown is payableAmount, so
            // with 1000 net and 1000 covered by money the total reads as 0.
            if (trainCharges.getTotalFare() != null) {
                final DisplayFare displayFare = new DisplayFare();
                displayFare.setText(trainCharges.getTotalFare().getText());
                displayFare.setValue(getString(R.string.fare_rs, payableAmount));
                binding.layoutTotalFare.setDisplayFare(displayFare);

                // The bottom bar shows the same payable amount as the total, which is what payment
                // charges.
                binding.layoutBottomBar.setTotalFare(getString(R.string.fare_rs, payableAmount));
            }

            final DisplayHeader displayHeader = trainCharges.getDisplayHeader();
            // A positive amount hides the display header and its backdrop. The header shows only
            // when nothing is left to pay and the response has one; otherwise the visibilities
            // stay as they were.
            if (payableAmount > 0) {
                binding.layoutDisplayHeader.setVisibility(View.GONE);
                binding.viewHeaderBackdrop.setVisibility(View.GONE);
                binding.viewBackdrop.setVisibility(View.VISIBLE);
            } else if (displayHeader != null) {
                binding.layoutDisplayHeader.setVisibility(View.VISIBLE);
                binding.viewBackdrop.setVisibility(View.GONE);
                binding.viewHeaderBackdrop.setVisibility(View.VISIBLE);
                binding.setDisplayHeader(displayHeader);
            }

            // INVISIBLE rather than GONE keeps the panel laid out, so getHeight gives a real
            // offset for the first slideUp.
            binding.llFareBreakup.setVisibility(View.INVISIBLE);
            binding.layoutBottomBar.tvViewFareBreakup.setOnClickListener(view -> {
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                        "click_fare_breakup", null);
                onViewFareBreakUpClick(binding.llFareBreakup);
            });
            binding.layoutBottomBar.ivFareBreakupArrow.setOnClickListener(view -> {
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                        "click_fare_breakup", null);
                onViewFareBreakUpClick(binding.llFareBreakup);
            });

            // Pay now is offered while something remains to pay, and confirm is offered when money
            // covers the whole fare.
            if (payableAmount > 0) {
                binding.layoutBottomBar.btnPayNow.setText(R.string.pay_now);
                binding.layoutBottomBar.btnPayNow.setVisibility(View.VISIBLE);
                binding.layoutBottomBar.btnConfirm.setVisibility(View.GONE);
                binding.layoutBottomBar.btnPayNow.setActivated(true);
            } else {
                binding.layoutBottomBar.btnConfirm.setText(R.string.train_booking_confirmation_cta_confirm);
                binding.layoutBottomBar.btnConfirm.setVisibility(View.VISIBLE);
                binding.layoutBottomBar.btnPayNow.setVisibility(View.GONE);
                binding.layoutBottomBar.btnConfirm.setActivated(true);
            }

            binding.viewFareBreakupOverlay.setOnClickListener(view -> collapseFareBreakUp());

            // Deductions go into their own list. Rows are inflated with llFareRows only to supply
            // layout parameters, then added to llDeductions.
            if (trainCharges.getDeductions() != null && !trainCharges.getDeductions().isEmpty()) {
                binding.llDeductions.removeAllViews();
                binding.layoutDeductions.setVisibility(View.VISIBLE);
                for (final DisplayFare displayFare : trainCharges.getDeductions()) {
                    final LayoutFareRowBinding farePriceBreakupBinding = DataBindingUtil
                            .inflate(LayoutInflater.from(this), R.layout.layout_fare_row,
                                    binding.llFareRows, false);
                    farePriceBreakupBinding.setDisplayFare(displayFare);
                    if (displayFare.getBreakup() != null && !displayFare.getBreakup()
                            .isEmpty()) {
                        farePriceBreakupBinding.ivBreakupArrow.setVisibility(View.VISIBLE);
                        // The breakup dialog is built fresh on every tap, so repeated taps open
                        // separate dialogs, each filled from the same deduction.
                        farePriceBreakupBinding.llFareRow.setOnClickListener(view -> {
                            final DialogTrainFareBreakUpBinding dialogFareBreakupBinding = DataBindingUtil
                                    .inflate(getLayoutInflater(),
                                            R.layout.dialog_train_fare_break_up,
                                            null, false);
                            new AlertDialog.Builder(TrainBookingConfirmationActivity.this)
                                    .setView(dialogFareBreakupBinding.getRoot())
                                    .show();

                            for (DisplayFare breakup : displayFare.getBreakup()) {
                                LayoutFareRowBinding fareRowBinding = DataBindingUtil
                                        .inflate(getLayoutInflater(),
                                                R.layout.layout_fare_row,
                                                dialogFareBreakupBinding.llFareRows,
                                                false);
                                fareRowBinding.setDisplayFare(breakup);
                                // Set on every pass of the loop with the same text, so the title
                                // is the parent deduction's label.
                                dialogFareBreakupBinding.tvTitle.setText(displayFare.getText());
                                dialogFareBreakupBinding.llFareRows.addView(fareRowBinding.getRoot());
                            }

                        });
                    }
                    binding.llDeductions.addView(farePriceBreakupBinding.getRoot());
                }
            } else {
                binding.layoutDeductions.setVisibility(View.GONE);
            }

            // The net fare after deductions uses the shared fare row layout, with white text for
            // the net fare strip.
            if (trainCharges.getNetFareAfterDeductions() != null) {
                binding.layoutNetFare.setVisibility(View.VISIBLE);

                binding.layoutNetFareRow.setDisplayFare(trainCharges.getNetFareAfterDeductions());
                binding.layoutNetFareRow.tvFareTitle.setTextColor(Color.WHITE);
                binding.layoutNetFareRow.tvFareValue.setTextColor(Color.WHITE);
                binding.layoutNetFareRow.tvFareValue.setVisibility(View.VISIBLE);
            }
        }

        // These backdrop listeners are set even when trainCharges is null, so a tap always
        // collapses an open panel.
        binding.viewHeaderBackdrop.setOnClickListener(view -> collapseFareBreakUp());

        binding.viewBackdrop.setOnClickListener(view -> collapseFareBreakUp());

    }

    /**
     * Rebuilds the whole screen from preBookResponse and sessionTimeoutMillis. It is called from
     * onCreate, from a cancelled payment result and from a successful retry. Steps run in this
     * order: restart the timer, fill trip and passenger views, pick the button by action, reset
     * the money state, compute payableAmount, then renderFares.
     */
    public final void bindBookingDetails() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Ticks once a second. Cancelling the old timer first keeps two timers from writing to the
        // same views.
        countDownTimer = new CountDownTimer(sessionTimeoutMillis,
                TimeUnit.SECONDS.toMillis(1)) {

            @Override
            public void onFinish() {
                // The event is sent on every finish, but the views change and the dialog opens
                // only while the screen is still active.
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                        "timer_expired", null);
                if (isActive) {
                    binding.llTimer.setVisibility(View.GONE);
                    showSessionExpiredDialog();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                timeLeftSecs = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                if (timerWarningIntervalSecs > timeLeftSecs) {
                    binding.llTimer.setBackgroundColor(
                            ContextCompat.getColor(TrainBookingConfirmationActivity.this,
                                    R.color.train_booking_timer_warning));
                }

                String tvTimerText = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        timeLeftSecs - TimeUnit.MINUTES
                                .toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                binding.tvTimer.setText(tvTimerText);
            }
        };

        countDownTimer.start();
        // The default colour is set on every bind, because a warning colour from an earlier timer
        // would otherwise stay after a restart.
        binding.llTimer.setBackgroundColor(
                ContextCompat.getColor(TrainBookingConfirmationActivity.this,
                        R.color.train_booking_timer_default));
        binding.llTimer.setVisibility(View.VISIBLE);

        TrainPreBookRequest preBookRequest = preBookResponse.getTrainPreBookRequest();
        TrainInfo trainInfo = preBookRequest.getTrainInfo();

        // The class code comes from the response, while train and station details come from the
        // request, which the retry path copies onto new responses.
        binding.layoutTripHeader.tvTripTitle.setText("Trip to " + trainInfo.getDestinationStationName());
        binding.layoutTripHeader.tvTrainDetails.setText(trainInfo.getTrainNumber() + " " + trainInfo.getTrainName() + " \u00b7 "
                + preBookResponse.getReservationClassDetail().getReservationClass().getCode());

        binding.tvBoardingTime.setText(DateTimeUtils.formatDate(preBookRequest.getBoardingStation().getDepartureDate(), "HH:mm"));
        binding.tvArrivalTime.setText(DateTimeUtils.formatDate(trainInfo.getArrivalTime(), "HH:mm"));
        binding.tvBoardingStationCode.setText(preBookRequest.getBoardingStation().getCode());
        binding.tvDestinationStationCode.setText(trainInfo.getDestinationStationCode());
        binding.tvBoardingStationName.setText(preBookRequest.getBoardingStation().getName());
        binding.tvDestinationStationName.setText(trainInfo.getDestinationStationName());
        // The conversion is on longs, so part minutes are dropped before Math.round. Example:
        // 19,859,000 ms gives 330 minutes.
        int timeDiff = Math.round(
                TimeUnit.MILLISECONDS.toMinutes(trainInfo.getArrivalTime().getTime() - preBookRequest.getBoardingStation()
                        .getDepartureDate().getTime()));
        binding.tvJourneyDuration.setText(DateTimeUtils.formatDuration(timeDiff));
        binding.tvBoardingDate.setText(DateTimeUtils.formatDate(preBookRequest.getBoardingStation().getDepartureDate(), "EEE, dd MMM"));
        binding.tvArrivalDate.setText(DateTimeUtils.formatDate(trainInfo.getArrivalTime(), "EEE, dd MMM"));

        binding.tvQuota.setText(preBookRequest.getQuota().getAbbrev());

        // singular label for one passenger, plural for more
        binding.tvTravellerCount.setText(new ChoiceFormat(new double[]{1.0, ChoiceFormat.nextDouble(1.0)},
                new String[]{getString(R.string.irctc_title_traveller), getString(R.string.irctc_title_travellers)})
                .format(preBookRequest.getPassengers().size()));

        // Shows the first passenger and a count of the rest. Three passengers named A, B and C
        // read as A+2. The list is read at index 0, so it needs at least one passenger.
        binding.tvTravellerNames.setText(preBookRequest.getPassengers().get(0).getName()
                + (preBookRequest.getPassengers().size() > 1 ? "+" + (
                preBookRequest.getPassengers().size() - 1) : ""));

        // Only the first availability entry is shown, for status text, colour and background.
        TrainAvailability trainAvailability = preBookResponse.getReservationClassDetail()
                .getAvailabilities().get(0);
        binding.tvAvailabilityStatus.setText(trainAvailability.getStatus());
        binding.tvAvailabilityStatus.setTextColor(
                ContextCompat.getColor(this, AvailabilityStyle.getStatusColor(trainAvailability)));
        binding.tvAvailabilityStatus.setBackground(
                AvailabilityStyle.getStatusBackground(trainAvailability, this));

        // A response that reuses a payment gets confirm instead of pay now. renderFares later sets
        // the buttons again from payableAmount.
        if (preBookResponse.getAction() == TrainPreBookResponse.Action.REUSE_PAYMENT) {
            binding.layoutBottomBar.btnConfirm.setText(R.string.train_booking_confirmation_cta_confirm);
            binding.layoutBottomBar.btnConfirm.setVisibility(View.VISIBLE);
            binding.layoutBottomBar.btnPayNow.setVisibility(View.GONE);
            binding.layoutBottomBar.btnConfirm.setActivated(true);
        } else {
            binding.layoutBottomBar.btnPayNow.setText(R.string.pay_now);
            binding.layoutBottomBar.btnPayNow.setVisibility(View.VISIBLE);
            binding.layoutBottomBar.btnConfirm.setVisibility(View.GONE);
            binding.layoutBottomBar.btnPayNow.setActivated(true);
        }

        binding.layoutBottomBar.btnConfirm.setOnClickListener(v -> {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                    "click_confirm", null);
            proceedToPayment();
        });

        binding.layoutBottomBar.btnPayNow.setOnClickListener(v -> {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                    "click_pay_now", null);
            proceedToPayment();
        });

        // Money info and the checkbox default are read again on every bind, so a new response
        // resets any earlier toggle.
        ixiMoneyInfo = preBookResponse.getReservationClassDetail().getIxiMoneyInfo();
        isIxiMoneyChecked = ixiMoneyInfo.getIxiMoney().getDefaultCheck();

        trainCharges = preBookResponse.getReservationClassDetail().getCharges();

        // The lambda below captures this net fare, so each toggle recomputes the split against the
        // fare from this bind.
        long netFare = trainCharges.getFareInfo().getNetAmount().longValue();
        payableAmount = applyIxiMoney(netFare);

        binding.layoutJalronoMoney.cbJalronoMoney.setOnCheckedChangeListener((compoundButton, checked) -> {
            // Only changes made during a user press pass, so changes made in code, such as through
            // the binding, do not track events or recompute the fares.
            if (compoundButton.isPressed()) {
                if (checked) {
                    JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                            "check_IM", null);
                } else {
                    JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                            "uncheck_IM", null);
                }

                isIxiMoneyChecked = checked;
                payableAmount = applyIxiMoney(netFare);
                renderFares();
            }
        });

        // Info tooltip for jalrono money max, with its fixed text and the image URL from the money
        // max info.
        binding.layoutJalronoMoney.ivJalronoMoneyMaxInfo.setOnClickListener(view -> {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                    "click_info_IMM", null);

            View popupView = getLayoutInflater().inflate(R.layout.popup_info, null);

            TextView tvTooltipText = popupView.findViewById(R.id.tv_tooltip_text);
            tvTooltipText.setText(getString(R.string.imm_tooltip_info_text));

            ImageView ivTooltip = popupView.findViewById(R.id.iv_tooltip);
            UiUtils.loadImage(ivTooltip,
                    ixiMoneyInfo.getIxiMoneyMax().getImageUrl());

            PopupWindow popupWindow = showInfoPopup(popupView, binding.layoutJalronoMoney.ivJalronoMoneyMaxInfo);
            View ivTooltipCross = popupWindow.getContentView()
                    .findViewById(R.id.iv_tooltip_cross);
            ivTooltipCross.setOnClickListener(v -> popupWindow.dismiss());
        });

        // Info tooltip for plain jalrono money. Its text includes ixiMoneyUsable, which is already
        // capped at the net fare.
        binding.layoutJalronoMoney.ivJalronoMoneyInfo.setOnClickListener(view -> {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page",
                    "click_info_IM", null);

            View popupView = getLayoutInflater().inflate(R.layout.popup_info, null);

            TextView tvTooltipText = popupView.findViewById(R.id.tv_tooltip_text);
            tvTooltipText.setText(getString(R.string.iximoney_tooltip_info_text, ixiMoneyUsable));

            ImageView ivTooltip = popupView.findViewById(R.id.iv_tooltip);
            UiUtils.loadImage(ivTooltip,
                    ixiMoneyInfo.getIxiMoney().getImageUrl());

            PopupWindow popupWindow = showInfoPopup(popupView, binding.layoutJalronoMoney.ivJalronoMoneyInfo);
            View ivTooltipCross = popupWindow.getContentView()
                    .findViewById(R.id.iv_tooltip_cross);
            ivTooltipCross.setOnClickListener(v -> popupWindow.dismiss());
        });


        renderFares();
    }

    /**
     * Expiry uses the error dialog with no custom title, so the default timer title shows.
     */
    public final void showSessionExpiredDialog() {
        showErrorDialog(null);
    }

    /**
     * Blocks the screen with a non-cancelable dialog and marks it inactive. Retry reactivates it
     * and restarts pre-book loader 100 with the current response, and go back closes the screen. A
     * non-empty title argument replaces the default title. The subtitle is always the timer
     * message.
     */
    public final void showErrorDialog(String tvTitleText) {
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View dialogView = layoutInflater.inflate(R.layout.train_dialog_generic, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setView(dialogView)
                .show();

        isActive = false;

        Button btnPositive = dialogView.findViewById(R.id.btn_positive);
        btnPositive.setText(getString(R.string.retry));
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                isActive = true;

                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE", preBookResponse);

                // restartLoader drops any earlier result for id 100, and forceLoad starts the
                // fetch right away.
                getSupportLoaderManager().restartLoader(100, bundle,
                        preBookLoaderCallbacks).forceLoad();
            }
        });

        Button btnNegative = dialogView.findViewById(R.id.btn_negative);
        btnNegative.setVisibility(View.VISIBLE);
        btnNegative.setText(getString(R.string.go_back));
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                finish();
            }
        });

        TextView tvTitle = dialogView.findViewById(com.jalrono.lib.bus.R.id.tv_title);
        tvTitle.setText(getString(R.string.train_booking_timer_dialog_title));
        if (UiUtils.isNotEmpty(tvTitleText)) {
            tvTitle.setText(tvTitleText);
        }

        TextView tvSubtitle = dialogView.findViewById(R.id.tv_subtitle);
        tvSubtitle.setText(getString(R.string.train_booking_timer_dialog_msg));

    }

    /**
     * Runs the retry pre-book. It shows a progress dialog while loading, then either repeats the
     * error dialog with the failure message, rebinds with the fresh response, or ends the screen
     * when the class is no longer bookable.
     */
    public LoaderManager.LoaderCallbacks<LoaderResult<TrainPreBookResponse, ResultException>> preBookLoaderCallbacks = new LoaderManager.LoaderCallbacks<LoaderResult<TrainPreBookResponse, ResultException>>() {

        // Response the retry began from. The new response has no request of its own here, so the
        // one from this response is copied onto it.
        private TrainPreBookResponse loadedPreBookResponse;

        @Override
        public Loader<LoaderResult<TrainPreBookResponse, ResultException>> onCreateLoader(int id, @Nullable Bundle args) {
            JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page", "retry_booking", "booking_initiated");
            UiUtils.showProgressDialog(TrainBookingConfirmationActivity.this);
            // The bundle must carry the response under this key, as showErrorDialog supplies; the
            // loader itself only receives the trip id.
            loadedPreBookResponse = (TrainPreBookResponse) args
                    .getSerializable("KEY_TRAIN_PRE_BOOK_RESPONSE");
            return new RetryPreBookLoader(TrainBookingConfirmationActivity.this,
                    loadedPreBookResponse.getTripId());
        }

        @Override
        public void onLoadFinished(Loader<LoaderResult<TrainPreBookResponse, ResultException>> loader,
                                   LoaderResult<TrainPreBookResponse, ResultException> data) {
            UiUtils.hideProgressDialog(TrainBookingConfirmationActivity.this);
            if (data.hasException()) {
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page", "retry_booking", "booking_unsuccessful");
                // The error dialog again offers retry, so a failing retry can be repeated until
                // the user goes back.
                showErrorDialog(data.exception.getMessage());
            } else if (data.hasData()) {
                JalronoTracker.getInstance().getGoogleAnalyticsModule().trackEvent(null, "Booking Review Page", "retry_booking", "booking_successful");
                preBookResponse = data.data;
                preBookResponse.setTrainPreBookRequest(loadedPreBookResponse.getTrainPreBookRequest());

                // The new session timeout is stored before bindBookingDetails builds the timer
                // that uses it.
                sessionTimeoutMillis = preBookResponse.getIrctcSessionTimeoutInMillis();

                if (UiUtils.isNotEmpty(preBookResponse.getMessage())) {
                    Toast.makeText(TrainBookingConfirmationActivity.this,
                            preBookResponse.getMessage(), Toast.LENGTH_LONG).show();
                }

                // Rebinding happens only when the first availability exists and is bookable.
                // Otherwise a non-cancelable alert's only button closes the screen.
                if (preBookResponse.getReservationClassDetail().getAvailabilities().size() > 0
                        && preBookResponse.getReservationClassDetail().getAvailabilities().get(0)
                        .isBookable()) {
                    bindBookingDetails();
                } else {
                    new AlertDialog.Builder(TrainBookingConfirmationActivity.this)
                            .setCancelable(false)
                            .setMessage(R.string.train_booking_retry_alert_msg)
                            .setPositiveButton(R.string.search_again,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                            .show();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<LoaderResult<TrainPreBookResponse, ResultException>> loader) {
        }
    };

    /**
     * Shows a popup next to the anchor and returns it so callers can wire its close button. The
     * popup is measured with no limits first, because its size is needed for the offsets before it
     * has been drawn.
     */
    public final PopupWindow showInfoPopup(View popupView, View anchor) {
        // Example: a 300 by 200 popup over a 48-high anchor gets offsets -300 and -248. The
        // drop-down starts at the anchor's bottom-left, so the popup ends where the anchor's left
        // edge begins and sits in the 200 pixels above its top.
        popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupHeight = popupView.getMeasuredHeight();
        int popupWidth = popupView.getMeasuredWidth();

        PopupWindow popupWindow = new PopupWindow(this);
        popupWindow.setContentView(popupView);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setElevation(8.0f);
        // placed above and to the left of the anchor
        popupWindow
                .showAsDropDown(anchor, -popupWidth, -popupHeight - anchor.getHeight(), 0);

        return popupWindow;
    }

    // Splits the net fare between jalrono money, jalrono money max and the amount left to pay.
    public final long applyIxiMoney(long netFare) {
        // All locals start at zero, and that zero is what the binding receives for any amount not
        // computed below.
        long balToBeUsed = 0;
        long balMaxToBeUsed = 0;
        long balLeft = 0;
        long balMaxAvailable = 0;

        if (ixiMoneyInfo != null) {

            // Jalrono money is capped at the net fare, so the amount to pay cannot go below zero
            // from this part alone.
            ixiMoneyUsable = Math
                    .min((long) ixiMoneyInfo.getIxiMoney().getBalanceUsable(), netFare);

            // Unchecked money applies nothing, though ixiMoneyUsable above still holds the capped
            // amount for display.
            balToBeUsed = isIxiMoneyChecked ? ixiMoneyUsable : 0;
            ixiMoneyUsed = balToBeUsed;

            // The money max usable balance is not capped here; the cap comes from the min below.
            balMaxToBeUsed = (long) ixiMoneyInfo.getIxiMoneyMax().getBalanceUsable();

            balMaxAvailable = (long) ixiMoneyInfo.getIxiMoneyMax().getAvailableBalance();

            // Max money covers only what plain jalrono money leaves. Example: net fare 1000, usable
            // jalrono money 300 (checked), max usable 900, max available 1200 gives 300 used, max
            // used min(900, 700) = 700, 500 left and 0 to pay.
            ixiMoneyMaxUsed = Math.min(balMaxToBeUsed, netFare - balToBeUsed);
            // Money max balance left after this booking, from the available balance minus what
            // this fare uses.
            balLeft = balMaxAvailable - ixiMoneyMaxUsed;

            // netFare now holds what is still to pay, and it is returned as the payable amount.
            netFare = (netFare - balToBeUsed - ixiMoneyMaxUsed);
        }


        // Pushes every computed amount to the jalrono money layout, including the checkbox state,
        // whenever the split is recomputed.
        binding.layoutJalronoMoney.setIxiMoneyUsable(ixiMoneyUsable);
        binding.layoutJalronoMoney.setIxiMoneyChecked(isIxiMoneyChecked);
        binding.layoutJalronoMoney.setIxiMoneyMaxUsable(balMaxToBeUsed);
        binding.layoutJalronoMoney.setIxiMoneyMaxUsed(ixiMoneyMaxUsed);
        binding.layoutJalronoMoney.setIxiMoneyMaxBalanceLeft(balLeft);
        binding.layoutJalronoMoney.setIxiMoneyMaxImageUrl(ixiMoneyInfo.getIxiMoneyMax().getImageUrl());

        return netFare;
    }


    /**
     * Rotates the view between the two angles over 200 ms, the same time as the slide. A null
     * interpolator makes Android run the rotation at a constant rate.
     */
    public final ObjectAnimator createRotationAnimator(View viewToAnimate, Float angleA, Float angleB) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(viewToAnimate, "rotation",
                new float[]{angleA, angleB});
        objectAnimator.setDuration(200);
        objectAnimator.setInterpolator(null);
        return objectAnimator;
    }
}
