package com.jalrono.train.ixitrain.trainbooking.refunds.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.Result;
import com.jalrono.lib.utils.CurrencyUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingRetryMessages;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.InstantRefund;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel.InstantRefundEligibilityViewModel;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.viewmodel.SetRefundModeViewModel;

/**
 * A paid booking the railway did not take in, as the payment screen opens it
 * (KEY_TRAIN_BOOKING_STATUS_PARAMS, KEY_TRAIN_PAYMENT_TRANSACTION_ID): the failure's messages and the
 * choice of where the fare goes back. Instant refund is offered when the payment is eligible for it.
 */
public class BookingFailedActivity extends BaseAppCompatActivity {

    /** Where the fare of a failed booking goes back. */
    public enum RefundMode {
        INSTANT,
        IXIMONEY,
        SOURCE
    }

    private TrainBookingStatusActivityParams params;
    private RadioGroup refundModes;
    private TextView refundStatus;
    private RefundMode chosenMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_failed);
        if (savedInstanceState != null) {
            chosenMode = (RefundMode) savedInstanceState.getSerializable("KEY_CHOSEN_REFUND_MODE");
        }
        params = (TrainBookingStatusActivityParams) getIntent().getSerializableExtra("KEY_TRAIN_BOOKING_STATUS_PARAMS");
        String paymentTransactionId = getIntent().getStringExtra("KEY_TRAIN_PAYMENT_TRANSACTION_ID");

        BookingRetryMessages messages = params.getRetryMessages();
        if (messages != null) {
            ((TextView) findViewById(R.id.tv_failure_title)).setText(messages.getTitle());
            ((TextView) findViewById(R.id.tv_failure_subtitle)).setText(messages.getSubtitle());
        }
        refundModes = findViewById(R.id.rg_refund_mode);
        refundStatus = findViewById(R.id.tv_refund_mode_status);

        if (paymentTransactionId != null) {
            InstantRefundEligibilityViewModel eligibilityViewModel = ViewModelProviders.of(this).get(InstantRefundEligibilityViewModel.class);
            eligibilityViewModel.getEligibilityResult().observe(this, this::showInstantRefund);
            eligibilityViewModel.checkEligibility(paymentTransactionId);
        }

        SetRefundModeViewModel refundModeViewModel = ViewModelProviders.of(this).get(SetRefundModeViewModel.class);
        refundModeViewModel.getRefundModeResult().observe(this, this::showRefundModeResult);
        Button confirm = findViewById(R.id.btn_confirm_refund);
        confirm.setOnClickListener(view -> {
            chosenMode = checkedMode();
            confirm.setEnabled(false);
            refundModeViewModel.setRefundMode(params.getTripId(), chosenMode);
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_CHOSEN_REFUND_MODE", chosenMode);
    }

    private void showInstantRefund(Result<InstantRefund> result) {
        if (result == null || !result.isSuccess() || !result.getData().isEligible()) {
            return;
        }
        RadioButton instant = findViewById(R.id.rb_refund_instant);
        instant.setText(getString(R.string.train_refund_mode_instant,
                CurrencyUtils.getInstance().getCurrencySymbol() + result.getData().getAmount()));
        instant.setVisibility(View.VISIBLE);
        instant.setChecked(true);
    }

    private RefundMode checkedMode() {
        int checked = refundModes.getCheckedRadioButtonId();
        if (checked == R.id.rb_refund_instant) {
            return RefundMode.INSTANT;
        } else if (checked == R.id.rb_refund_jalrono_money) {
            return RefundMode.IXIMONEY;
        }
        return RefundMode.SOURCE;
    }

    private void showRefundModeResult(Result<Boolean> result) {
        if (result != null && result.isSuccess() && result.getData()) {
            int text = chosenMode == RefundMode.INSTANT ? R.string.train_refund_mode_done_instant
                    : chosenMode == RefundMode.IXIMONEY ? R.string.train_refund_mode_done_jalrono_money
                    : R.string.train_refund_mode_done_source;
            refundStatus.setText(text);
            refundModes.setEnabled(false);
            return;
        }
        findViewById(R.id.btn_confirm_refund).setEnabled(true);
        String message = result == null || result.getException() == null ? null : result.getException().getMessage();
        Toast.makeText(this, message != null ? message : getString(R.string.generic_error), Toast.LENGTH_LONG).show();
    }
}
