/*
 * Runs the payment step of a bus booking under a seven-minute countdown. The user picks a payment
 * mode, enters card or bank details, and a submit loader posts the request before a web view
 * completes payment. onPaymentModeSelected stores the payment token and swaps in a card or net
 * banking form, whose pay callback builds a PaymentRequest and restarts the loader. When the
 * loader finishes, the web view is started for a result, and onActivityResult opens the
 * confirmation screen or returns to seat selection. Running out of time or backing out of the mode
 * list also leads back to seat selection.
 */
package com.jalrono.train.ixitrain.bus;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.MenuItem;
import android.widget.TextView;

import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.common.BusTrackingHelper;
import com.jalrono.lib.bus.common.util.DialogHelper;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.payment.activity.BusPaymentWebViewActivity;
import com.jalrono.lib.bus.payment.entity.CardInfo;
import com.jalrono.lib.bus.payment.entity.NetBankingInfo;
import com.jalrono.lib.bus.payment.entity.PaymentMode;
import com.jalrono.lib.bus.payment.entity.PaymentProvider;
import com.jalrono.lib.bus.payment.entity.PaymentRequest;
import com.jalrono.lib.bus.payment.fragment.CardPaymentFragment;
import com.jalrono.lib.bus.payment.fragment.NetBankingFragment;
import com.jalrono.lib.bus.payment.fragment.PaymentOptionsFragment;
import com.jalrono.lib.bus.payment.loaders.PaymentSubmitLoader;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.helper.ProgressHelper;
import com.jalrono.train.ixitrain.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Activity hosting Payment options fragment to get select payment mode and further details.
 */
public class PaymentOptionsActivity extends BaseAppCompatActivity
    implements CardPaymentFragment.CardPaymentListener,
               NetBankingFragment.BankPaymentListener,
               PaymentOptionsFragment.PaymentOptionsCallbacks {

    /**
     * This is read once in onCreate. Its seat block supplies the transaction id and payment record
     * id for every request, and its fare supplies the provider id for the web view.
     */
    private BusBookingDetail bookingDetail;
    private TextView countdownView;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * Holds the milliseconds left as of the last tick and is passed to the web view as
     * KEY_REMAINING_TIME.
     */
    private long remainingTime;
    /**
     * Set by onPaymentModeSelected and read by both pay callbacks, so a pay callback arriving
     * before any mode selection would send a null token.
     */
    private String paymentToken;

    /**
     * Created with the activity, so the same callbacks object serves every restart of loader 1.
     */
    private LoaderManager.LoaderCallbacks<String>
        loaderCallbacks = new LoaderManager.LoaderCallbacks<String>() {
        @Override
        public Loader<String> onCreateLoader(int i,
            Bundle bundle) {
            // Progress is shown whenever the loader is created, which happens on each
            // restartLoader call, and is hidden only when loading finishes.
            ProgressHelper.showProgress(PaymentOptionsActivity.this, "",
                getString(R.string.please_wait_blocking_your_seat));
            // The bundle is the args built in requestPayment, so these keys must match the ones
            // written there.
            return new PaymentSubmitLoader(
                PaymentOptionsActivity.this,
                bundle.getString("KEY_PAYMENT_RECORD_ID"),
                (PaymentRequest) bundle.getSerializable("KEY_PAYMENT_REQUEST")
            );
        }

        @Override
        public void onLoadFinished(Loader<String> loader,
            String data) {
            showPaymentWebView(loader, data);
        }

        @Override
        public void onLoaderReset(Loader<String> loader) {

        }

        public void showPaymentWebView(Loader<String> loader, String responseString) {
            ProgressHelper.hideProgress(PaymentOptionsActivity.this);
            Intent intent = new Intent(PaymentOptionsActivity.this, BusPaymentWebViewActivity.class);
            intent.putExtra("KEY_RESPONSE_STRING", responseString);
            intent.putExtra("KEY_PROVIDER_ID", bookingDetail.getBusFare().getProviderId());
            intent.putExtra("KEY_REMAINING_TIME", remainingTime);
            intent.putExtra("KEY_IXI_TRANSACTION_ID", bookingDetail.getSeatBlock().getIxiTransactionId());
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            // Request code 100 is used for the launch; the result comes back through
            // onActivityResult.
            startActivityForResult(intent, 100);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_options);

        bookingDetail = (BusBookingDetail) getIntent().getSerializableExtra("KEY_BUS_BOOKING_DETAIL");

        // A new timer starts on each onCreate, so a recreated activity counts down from 7:00
        // again.
        startCountdown();

        PaymentOptionsFragment modeFragment =
            (PaymentOptionsFragment) getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.TAG);
        if (modeFragment == null) {
            modeFragment = PaymentOptionsFragment.newInstance(bookingDetail);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right,
                R.anim.activity_slide_in_right, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                .add(R.id.fl_content, modeFragment, PaymentOptionsFragment.TAG).commitAllowingStateLoss();
        }
    }

    private void startCountdown() {
        countdownView = (TextView) findViewById(R.id.tv_timer);
        // 420 * 1000 ms is seven minutes, with a tick every 1000 ms.
        countDownTimer = new CountDownTimer(420 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                remainingTime = millisUntilFinished;
                // The minutes are reduced modulo the hour and the seconds modulo the minute. For
                // 125000 ms this gives 2 minutes and 125 - 120 = 5 seconds, shown as "2:05". The
                // start value 420000 ms gives "7:00".
                String value = String.format(
                    Locale.getDefault(),
                    "%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                countdownView.setText(value);
            }

            @Override
            public void onFinish() {
                // The timer keeps running while another screen is on top of this one, until
                // onDestroy cancels it. The out-of-time dialog is shown only while the activity
                // is not finishing.
                if (!isFinishing()) {
                    // The positive button returns to seat selection; the negative button leaves
                    // this screen open with the timer finished.
                    DialogHelper.createDialog(
                        PaymentOptionsActivity.this,
                        getString(R.string.ran_out_of_time),
                        getString(R.string.ran_out_time_msg),
                        new DialogHelper.DialogCallback() {
                            @Override
                            public void onPositive() {
                                goToSeatSelection();
                            }

                            @Override
                            public void onNegative() {

                            }
                        }
                    );
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            // Cancelling stops further ticks and the finish callback from touching this destroyed
            // activity's views or opening a dialog on it.
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPaymentModeSelected(PaymentMode paymentMode, String paymentToken) {
        this.paymentToken = paymentToken;
        // Mode types are matched case-insensitively against three fixed names; any other type does
        // nothing here.
        if ("Credit Card".equalsIgnoreCase(paymentMode.getPaymentModeType())
            || "Debit Card".equalsIgnoreCase(paymentMode.getPaymentModeType())) {
            CardPaymentFragment cardFragment = CardPaymentFragment.newInstance(paymentMode, bookingDetail);
            cardFragment.setPaymentListener(this);
            // replace plus addToBackStack lets back return to the mode list. The tag is also what
            // onBackPressed looks for.
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right,
                R.anim.activity_slide_in_right, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                .replace(R.id.fl_content, cardFragment, CardPaymentFragment.simpleName)
                .addToBackStack(CardPaymentFragment.simpleName)
                .commitAllowingStateLoss();
        } else if ("Net Banking".equalsIgnoreCase(paymentMode.getPaymentModeType())) {
            NetBankingFragment netBankingFragment =
                NetBankingFragment.newInstance(paymentMode, bookingDetail);
            netBankingFragment.setPaymentListener(this);
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.activity_slide_in_right,
                R.anim.activity_slide_in_right, R.anim.activity_slide_out_bottom, R.anim.activity_slide_out_bottom)
                .replace(R.id.fl_content, netBankingFragment, NetBankingFragment.simpleName)
                .addToBackStack(NetBankingFragment.simpleName)
                .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        // While a card or bank form is showing, back pops it to reveal the mode list. On the mode
        // list itself, back asks for confirmation before leaving for seat selection.
        if ((getSupportFragmentManager().findFragmentByTag(NetBankingFragment.simpleName) != null
            ||
            getSupportFragmentManager().findFragmentByTag(CardPaymentFragment.simpleName) !=
                null)) {
            super.onBackPressed();
        } else {
            showBackConfirmation();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The toolbar home button goes through onBackPressed so it follows the same confirmation
        // rules.
        case android.R.id.home:
            onBackPressed();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    private void showBackConfirmation() {
        DialogHelper.createConfirmDialog(PaymentOptionsActivity.this,
            getString(R.string.back_booking_detail_title),
            getString(R.string.back_booking_detail_msg), "OK", "CANCEL",
            new DialogHelper.DialogCallback() {
                @Override
                public void onPositive() {
                    goToSeatSelection();
                }

                @Override
                public void onNegative() {

                }
            }).show();
    }

    /**
     * Goes back to the seat selection screen below this one, which restarts at the seat layout with
     * its own search data, and closes this screen.
     */
    private void goToSeatSelection() {
        // CLEAR_TOP removes the screens above an existing seat selection instance in the task, and
        // SINGLE_TOP hands this intent to that instance instead of creating a new one. The intent
        // carries no extras.
        startActivity(new Intent(PaymentOptionsActivity.this, SeatSelectionActivity.class)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
        finish();
    }

    @Override
    public void onPayWithBank(PaymentProvider paymentProvider, PaymentMode paymentMode) {
        // The bank's code and name come from the provider the user picked in the net banking form.
        NetBankingInfo info = new NetBankingInfo(paymentProvider.getBankCode(), paymentProvider.getBankName());
        // The request combines the blocked seat's transaction id, the mode's gateway type and
        // name, and the token stored at mode selection.
        PaymentRequest paymentRequest = new PaymentRequest(bookingDetail.getSeatBlock().getIxiTransactionId(),
            paymentMode.getProviderGatewayTypeId(), paymentMode.getPaymentModeType(), paymentToken, info);

        requestPayment(paymentRequest);
    }

    private void requestPayment(PaymentRequest paymentRequest) {
        Bundle args = new Bundle();
        args.putString("KEY_PAYMENT_RECORD_ID", bookingDetail.getSeatBlock().getPaymentRecordId());
        args.putSerializable("KEY_PAYMENT_REQUEST", paymentRequest);
        // restartLoader drops any existing loader with id 1, so each pay tap submits afresh.
        // forceLoad is then what starts the load.
        getSupportLoaderManager().restartLoader(1, args, loaderCallbacks).forceLoad();
    }

    @Override
    public void onPayWithCard(PaymentMode paymentMode, CardInfo cardInfo) {
        // This builds the same request fields as the bank path, carrying the card details in place
        // of the bank info.
        PaymentRequest paymentRequest = new PaymentRequest(bookingDetail.getSeatBlock().getIxiTransactionId(),
            paymentMode.getProviderGatewayTypeId(), paymentMode.getPaymentModeType(), paymentToken, cardInfo);

        requestPayment(paymentRequest);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results are handled by result code alone. RESULT_OK expects data that carries the
        // confirmed itinerary.
        if (resultCode == RESULT_OK) {
            BusItinerary itinerary = (BusItinerary) data.getSerializableExtra("KEY_BUS_ITINERARY");
            Intent intent = new Intent(getApplicationContext(), BusBookingConfirmationActivity.class);
            intent.putExtra("KEY_BUS_ITINERARY", itinerary);
            overridePendingTransition(R.anim.activity_slide_in_right, R.anim.slide_out_bottom);
            startActivity(intent);
            BusTrackingHelper.trackBookingConfirmed(this, itinerary);
            // Finishing means back from the confirmation screen does not return to payment.
            finish();
        } else if (resultCode == 1001) {
            goToSeatSelection();
        }
    }
}
