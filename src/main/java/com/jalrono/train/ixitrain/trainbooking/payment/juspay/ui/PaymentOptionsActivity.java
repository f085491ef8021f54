/*
 * Runs the payment step of a train booking. It loads the payment methods for the intent's
 * transaction id, adds one fragment for each method offered, and lets the user apply jalrono money
 * against the total. From there it either hands a request to the Juspay PaymentActivity or, when
 * jalrono money covers everything, fetches the payment status directly. The fragments call back
 * through the listener interfaces; each start*Pay method builds a JSON payload, and
 * startJuspayPayment fetches order data before it launches the gateway. The gateway's order id
 * then goes to a backend status fetch, and paymentStatusObserver ends the activity. The caller
 * receives 112 on success, 113 on failure and 114 on cancel.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.juspay.ui;

import a.a.b.r;
import a.b.f_2;
import a.c.c.p.z;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.common.util.helper.StringHelper;
import com.logging.crash.CrashLogger;
import com.jalrono.base.ui.helper.UiHelper;
import com.jalrono.base.sdk.launcher.SdkLauncher;
import com.jalrono.base.data.core.RemoteConfig;
import com.jalrono.base.data.core.Resource;
import com.jalrono.base.currency.CurrencyConfig;
import com.jalrono.apps.train.booking.payment.gateway.model.PaymentOptionsProvider;
import com.jalrono.apps.train.booking.payment.gateway.request.PaymentRequest;
import com.jalrono.apps.train.booking.payment.gateway.ui.PaymentTimer;
import com.jalrono.apps.train.booking.payment.gateway.ui.fragment.CardFragment;
import com.jalrono.apps.train.booking.payment.gateway.ui.fragment.NetBankingFragment;
import com.jalrono.apps.train.booking.payment.gateway.ui.fragment.PayLaterFragment;
import com.jalrono.apps.train.booking.payment.gateway.ui.fragment.UpiFragment;
import com.jalrono.apps.train.booking.payment.gateway.ui.fragment.WalletFragment;
import com.jalrono.apps.train.booking.payment.paypal.PayPalFragment;
import com.jalrono.apps.train.booking.payment.info.PaymentInfoDialogs;
import com.jalrono.apps.train.common.NetworkErrorHelper;
import com.jalrono.apps.train.databinding.BurnDetailBinding;
import com.jalrono.apps.train.databinding.PaymentOptionsBinding;

import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.utils.NetworkUtils;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.async.PaymentOptionsViewModel;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.NetBanking;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentData;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentEvents;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentOptions;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.PaymentStatus;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.TypeCard;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.TypeNetBanking;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.TypePayLater;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.TypeUpi;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.TypeWallet;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.models.UseIxiMoneyResponse;
import com.jalrono.train.ixitrain.trainbooking.payment.juspay.utils.PaymentInfoParams;
import com.squareup.picasso.Picasso;

import in.juspay.godel.PaymentActivity;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.K;

/**
 * Acts as the listener for all six payment fragments, so every payment start, close, retry and
 * result from them comes back into this activity and ends in one of the finish methods below.
 */
public class PaymentOptionsActivity extends BaseAppCompatActivity
        implements PayLaterFragment.PayLaterListener, NetBankingFragment.NetBankingListener,
                WalletFragment.WalletListener, UpiFragment.UpiListener, CardFragment.CardListener,
                PayPalFragment.PayPalListener {
    private static final String TAG = PaymentOptionsActivity.class.getSimpleName();
    /**
     * Request code for the gateway activity; onActivityResult acts only on results that carry this
     * code.
     */
    private static final int REQUEST_PAYMENT_JUSPAY = 111;

    /**
     * Only read and written through the static getDeadlineMillis and setDeadlineMillis helpers.
     */
    public long deadlineMillis;
    /**
     * Replaced whenever options load with a session, so the old timer is cancelled first;
     * onDestroy cancels it so it cannot tick after the activity is gone.
     */
    public CountDownTimer countDownTimer;
    /**
     * Null until the first successful options response; onPrepareOptionsMenu and the observers
     * rely on that check or on being called only after it.
     */
    public PaymentOptions paymentOptions;
    /**
     * Recreated on each loadPaymentOptions call, then filled by the options response and
     * overwritten by every successful jalrono money response.
     */
    public PaymentSummary paymentSummary;
    public PaymentOptionsBinding binding;

    /**
     * Kept as a field, unlike the other fragments, so it can be written to and read back from the
     * saved state bundle across recreation.
     */
    public WalletFragment walletFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The binding must exist before loadPaymentOptions runs, because the options observer
        // writes straight into its views.
        binding = f_2.a(this, R.layout.activity_justpay_payment_option);
        if (savedInstanceState != null) {
            // Restores the wallet fragment saved in onSaveInstanceState; a non-null value here
            // makes the options observer reuse it instead of adding a second one.
            walletFragment = (WalletFragment) getSupportFragmentManager().getFragment(savedInstanceState,
                    WalletFragment.SAVED_TAG);
        }
        // Field initializers such as paymentOptionsObserver have already run at construction, so
        // the observer is ready when this call registers it.
        loadPaymentOptions();
        trackEvent(PaymentEvents.PAYMENT_START.name(), "");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the offers item hidden; onPrepareOptionsMenu decides later, from remote config,
        // whether it shows and what text it carries.
        MenuItem hotOnesItem = menu.add(0, Menu.FIRST, 1, getString(R.string.offers));
        hotOnesItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        hotOnesItem.setVisible(false);
        hotOnesItem.setActionView(R.layout.layout_train_toolbar_share_icon);
        // The custom action view does not route clicks through the menu on its own, so its click
        // is forwarded to onOptionsItemSelected with the same item.
        hotOnesItem.getActionView().setOnClickListener(v -> onOptionsItemSelected(hotOnesItem));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu.FIRST is the offers item added in onCreateOptionsMenu. It opens a full-screen SDK
        // page at a relative URL with the current auth token. The home button goes through
        // onBackPressed so it gets the same cancel confirmation.
        switch (item.getItemId()) {
            case Menu.FIRST:
                StringBuilder url = new StringBuilder();
                url.append("/pwa/initialpage?page=PAYMENT_OFFERS");
                JalronoSdkActivityParams params = new JalronoSdkActivityParams();
                params.setFullScreen(true);
                params.setUrl(url.toString());
                SdkLauncher.getInstance().launch(this, params, IxiAuth.getInstance().getAuthToken());
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after invalidateOptionsMenu in the options observer. The offer item is only
        // changed when the device is online and options have loaded; otherwise it keeps its hidden
        // state.
        if (NetworkUtils.isConnected(getApplicationContext())) {
            if (paymentOptions != null) {
                MenuItem offer = menu.findItem(Menu.FIRST);
                JSONObject jsonObject = RemoteConfig.getInstance().getJsonObject("paymentPageConfig", new JSONObject());
                // Each key is applied only if present in paymentPageConfig, so a missing
                // showOfferButton leaves the item hidden and a missing offerText keeps the
                // layout's own text.
                if (UiHelper.hasKey(jsonObject, "showOfferButton")) {
                    boolean offerButton = UiHelper.getBoolean(jsonObject, "showOfferButton", false);
                    offer.setVisible(offerButton);
                }
                if (UiHelper.hasKey(jsonObject, "offerText")) {
                    String text = UiHelper.getString(jsonObject, "offerText", "");
                    TextView item = (TextView) offer.getActionView().findViewById(R.id.tv_share);
                    item.setText(text);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the wallet fragment only if it is still attached under the tag looked up here;
        // onCreate reads it back under the same SAVED_TAG.
        if (walletFragment != null && getSupportFragmentManager()
                .findFragmentByTag(WalletFragment.SAVED_TAG) != null) {
            getSupportFragmentManager().putFragment(outState, WalletFragment.SAVED_TAG, walletFragment);
        }
    }

    @Override
    public void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public void onPaymentClosed() {
        cancelAndFinish();
    }

    @Override
    public void onPaymentDismissed() {
        finishWithFailure(null);
    }

    @Override
    public void onPaymentCancelled() {
        cancelAndFinish();
    }

    @Override
    public void onPaymentRetry() {
        finishWithFailure(null);
    }

    @Override
    public PaymentOptionsProvider getPaymentViewModel() {
        // Returns the same PaymentOptionsViewModel type that the rest of this activity fetches, so
        // the fragments see the same results.
        return K.a(this).a(PaymentOptionsViewModel.class);
    }

    public static long getDeadlineMillis(PaymentOptionsActivity activity) {
        return activity.deadlineMillis;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static long setDeadlineMillis(PaymentOptionsActivity activity, long deadlineMillis) {
        activity.deadlineMillis = deadlineMillis;
        return deadlineMillis;
    }

    public static PaymentOptionsBinding getBinding(PaymentOptionsActivity activity) {
        return activity.binding;
    }

    /**
     * Lets code holding only an instance end it with result 114.
     */
    public static void cancelTransaction(PaymentOptionsActivity activity) {
        activity.cancelAndFinish();
    }

    /**
     * Registers the options observer, shows the loader that the observer hides, then requests the
     * options for KEY_TXNID. The retry button on the error view calls this again.
     */
    public final void loadPaymentOptions() {
        PaymentOptionsViewModel optionsViewModel = K.a(this).a(PaymentOptionsViewModel.class);
        optionsViewModel.getOptionsResult().observe(this, paymentOptionsObserver);

        paymentSummary = new PaymentSummary();

        UiHelper.showLoader(this);
        optionsViewModel.fetchPaymentOptions(getIntent().getStringExtra("KEY_TXNID"));
        if (getSupportActionBar() != null) {
            getSupportActionBar().b("Payment");
        }
    }

    public final void cancelAndFinish() {
        // 114 is the cancel result, shared with the back-press confirmation.
        setResult(114);
        finish();
    }

    /**
     * One-shot flag: set just before a programmatic toggle so walletCheckListener skips that
     * single change instead of sending a new request.
     */
    public boolean skipWalletToggle = false;
    /**
     * Handles the options response. An error hides the timer and options and shows the message
     * with a retry. Data shows the options, adds one fragment for each method present, sets up
     * jalrono money, the timer and the trust image, and refreshes the menu.
     */
    public r paymentOptionsObserver = (r<Resource>) resource -> {
        UiHelper.hideLoader(PaymentOptionsActivity.this);
        if (resource.isError()) {
            binding.timerContainer.setVisibility(View.GONE);
            binding.paymentOptionsContainer.setVisibility(View.GONE);
            binding.errorContainer.setVisibility(View.VISIBLE);
            binding.errorMessageText.setText(resource.exception.getMessage());
            binding.retryButton.setOnClickListener(v -> {
                loadPaymentOptions();
            });
        } else if (resource.data != null) {
            binding.timerContainer.setVisibility(View.VISIBLE);
            binding.paymentOptionsContainer.setVisibility(View.VISIBLE);
            binding.errorContainer.setVisibility(View.GONE);
            paymentOptions = (PaymentOptions) resource.data;

            // paymentSummary starts with the full amount and return URL. jalronoMoneyObserver
            // replaces both with the values from each successful response.
            paymentSummary.amount = paymentOptions.getAmount();
            paymentSummary.returnUrl = paymentOptions.getReturnUrl();

            // Made as soon as the client id is known, before any payment method is chosen.
            PaymentActivity.preFetch(PaymentOptionsActivity.this, paymentOptions.getClientId());

            // The overlay swallows every touch while visible. The options container blocks touches
            // only while touchEnabled is false, which a full jalrono money burn sets.
            binding.touchOverlay.setOnTouchListener(PaymentOptionsActivity::consumeTouch);
            binding.paymentOptionsContainer.setOnTouchListener(this.touchBlocker);

            // On recreation a fragment may already be attached under its tag; it is reused and
            // only its listener is pointed at this activity, so no duplicate is added. A new card
            // fragment is added only when the options include a card.
            CardFragment restoredCard = (CardFragment) getSupportFragmentManager().findFragmentByTag(CardFragment.TAG);
            if (restoredCard != null) {
                restoredCard.listener = PaymentOptionsActivity.this;
            } else if (paymentOptions.getCard() != null) {
                TypeCard typeCard = paymentOptions.getCard();
                CardFragment cardFragment = new CardFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_CARD_DATA", typeCard);
                cardFragment.setArguments(bundle);
                cardFragment.listener = PaymentOptionsActivity.this;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_card, cardFragment, CardFragment.TAG).commitAllowingStateLoss();
            }

            UpiFragment restoredUpi = (UpiFragment) getSupportFragmentManager().findFragmentByTag(UpiFragment.TAG);
            if (restoredUpi != null) {
                restoredUpi.listener = PaymentOptionsActivity.this;
            } else if (paymentOptions.getUpi() != null && paymentOptions.getUpi().getOptions() != null
                    && paymentOptions.getUpi().getOptions().size() > 0) {
                TypeUpi typeUpi = paymentOptions.getUpi();
                UpiFragment upiFragment = new UpiFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_UPI_DATA", typeUpi);
                upiFragment.setArguments(bundle);
                upiFragment.listener = PaymentOptionsActivity.this;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_upi, upiFragment, UpiFragment.TAG).commitAllowingStateLoss();
            }

            PayPalFragment restoredPayPal = (PayPalFragment) getSupportFragmentManager().findFragmentByTag(PayPalFragment.TAG);
            if (restoredPayPal != null) {
                restoredPayPal.listener = PaymentOptionsActivity.this;
            } else if (paymentOptions.getPayPalUiModel() != null) {
                PayPalFragment paypalFragment =
                        PayPalFragment.FACTORY.create(paymentOptions.getOrderId(), paymentOptions.getPayPalUiModel());
                paypalFragment.listener = PaymentOptionsActivity.this;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_paypal, paypalFragment, PayPalFragment.TAG).commitAllowingStateLoss();
            }

            NetBankingFragment restoredNetBanking =
                    (NetBankingFragment) getSupportFragmentManager().findFragmentByTag(NetBankingFragment.TAG);
            if (restoredNetBanking != null) {
                restoredNetBanking.listener = PaymentOptionsActivity.this;
            } else if (paymentOptions.getNetBanking() != null && paymentOptions.getNetBanking().getOptions() != null
                    && paymentOptions.getNetBanking().getOptions().size() > 0) {
                TypeNetBanking typeNetBanking = paymentOptions.getNetBanking();
                NetBankingFragment netBankingFragment = new NetBankingFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_NET_BANKING_DATA", typeNetBanking);
                netBankingFragment.setArguments(bundle);
                netBankingFragment.listener = PaymentOptionsActivity.this;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_net_banking, netBankingFragment, NetBankingFragment.TAG)
                        .commitAllowingStateLoss();
            }

            // Unlike the others, the wallet fragment is looked up through the saved field rather
            // than by tag. It is created once and its listener is set each time, so a restored
            // instance also reports here.
            if (paymentOptions.getWallet() != null && paymentOptions.getWallet().getOptions() != null
                    && paymentOptions.getWallet().getOptions().size() > 0) {
                if (walletFragment == null) {
                    TypeWallet typeWallet = paymentOptions.getWallet();
                    walletFragment = new WalletFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("KEY_WALLET_DATA", typeWallet);
                    args.putSerializable("KEY_PAYMENT_OPTIONS", paymentOptions);
                    walletFragment.setArguments(args);
                    getSupportFragmentManager().beginTransaction()
                            .add(R.id.fl_wallets, walletFragment, WalletFragment.TAG).commitAllowingStateLoss();
                }
                walletFragment.listener = PaymentOptionsActivity.this;
            }

            PayLaterFragment restoredPayLater =
                    (PayLaterFragment) getSupportFragmentManager().findFragmentByTag(PayLaterFragment.TAG);
            if (restoredPayLater != null) {
                restoredPayLater.listener = PaymentOptionsActivity.this;
            } else if (paymentOptions.getPayLater() != null && paymentOptions.getPayLater()
                    .getLazyPayOption() != null) {
                TypePayLater payLater = paymentOptions.getPayLater();
                PayLaterFragment payLaterFragment = new PayLaterFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("KEY_PAY_LATER_DATA", payLater);
                bundle.putSerializable("KEY_PAYMENT_OPTIONS", paymentOptions);
                payLaterFragment.setArguments(bundle);
                payLaterFragment.listener = PaymentOptionsActivity.this;
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.fl_consumer_finance, payLaterFragment, PayLaterFragment.TAG)
                        .commitAllowingStateLoss();
            }

            // Currency symbol prefixed to every amount shown below.
            String sign = CurrencyConfig.getInstance().getSymbol();

            // Jalrono money
            binding.jalronoMoneyContainer.setVisibility(View.VISIBLE);
            // On tap, the burn rule is shown in a layout whose close button or an outside tap
            // dismisses it; the rule text is empty when there is no burn.
            binding.jalronoMoneyInfoButton.setOnClickListener(v -> {
                z detailDialog = new z(this, 0);
                detailDialog.setCanceledOnTouchOutside(true);
                BurnDetailBinding dialogBinding = f_2.a(getLayoutInflater(), R.layout.dialog_jalrono_money_burn_detail, null, false);
                dialogBinding.closeButton.setOnClickListener(v1 -> detailDialog.dismiss());
                dialogBinding.burnRuleText.setText(paymentOptions.getBurn() != null ? paymentOptions.getBurn().getBurnRule() : "");
                detailDialog.setContentView(dialogBinding.l);
                detailDialog.show();
            });

            // A burn amount of zero is treated like no burn, so no check box appears. Otherwise
            // the full amount is shown as payable until the jalrono money response updates it.
            if (paymentOptions.getBurn() != null && paymentOptions.getBurn().getBurnAmount() != 0) {
                UiHelper.setVisibility(new View[]{binding.burnBreakdownContainer, binding.fullBurnContainer}, View.GONE);
                UiHelper.setVisibility(new View[]{binding.burnContainer, binding.payableAmountContainer}, View.VISIBLE);
                StringBuilder burnBuilder = new StringBuilder();
                burnBuilder.append(sign);
                burnBuilder.append(paymentOptions.getBurn().getBurnAmount());
                binding.jalronoMoneyCheckBox.setText(String.format("Use %s jalrono money", burnBuilder.toString()));
                binding.payableAmountText.setText(String.format("%s%s", sign, paymentOptions.getAmount()));
                binding.jalronoMoneyCheckBox.setOnCheckedChangeListener(this.walletCheckListener);
                // Setting the listener first means this setChecked(true) fires it when the box was
                // unchecked, so jalrono money is requested as soon as options load. When the box is
                // already checked, no change happens and no request is sent.
                binding.jalronoMoneyCheckBox.setChecked(true);
            } else {
                UiHelper.setVisibility(new View[]{binding.burnBreakdownContainer, binding.burnContainer,
                        binding.fullBurnContainer}, View.GONE);
                UiHelper.setVisibility(new View[]{binding.payableAmountContainer}, View.VISIBLE);
                binding.payableAmountText.setText(String.format("%s%s", sign, paymentOptions.getAmount()));
            }

            // The countdown uses the difference of two server times, not the device clock. An
            // expiry 900000 ms after the current time gives a 900000 ms timer ticking every 1000
            // ms. The warning interval comes from remote config, defaulting to 180 seconds.
            if (paymentOptions.getSession() != null && paymentOptions.getSession().getExpiryTime() != null
                    && paymentOptions.getSession().getCurrentTime() != null) {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                long timerMillis = paymentOptions.getSession().getExpiryTime().getTime()
                        - paymentOptions.getSession().getCurrentTime().getTime();
                long warningIntervalInSecs =
                        RemoteConfig.getInstance().getLong("trainBookingTimerWarningIntervalInSecs", 180L);
                countDownTimer = new PaymentTimer(this, timerMillis,
                        TimeUnit.SECONDS.toMillis(1), warningIntervalInSecs);
                countDownTimer.start();
                binding.timerContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.train_booking_timer_default));
                binding.timerContainer.setVisibility(View.VISIBLE);
            }

            // The trust image path is relative to the environment's base URL.
            Picasso.with(this).load(NetworkUtils.getBaseUrl() + "/rt/mobi/img/flightBooking/payment_trust_images.png")
                    .into(binding.trustImage, null);
            binding.trustContainer.setVisibility(View.VISIBLE);
            // Makes the menu prepare again now that paymentOptions is set, so the offer item can
            // appear.
            invalidateOptionsMenu();
            trackEvent(PaymentEvents.PAYMENT_OPTION_LOADED.name(), "");
            // When the caller passed info params, a dialog is shown over the freshly loaded
            // options.
            if (getIntent().hasExtra("KEY_PAYMENT_INFO_PARAMS")) {
                PaymentInfoParams params = (PaymentInfoParams) getIntent().getSerializableExtra("KEY_PAYMENT_INFO_PARAMS");
                PaymentInfoDialogs.FACTORY.create(params).show(getSupportFragmentManager(), PaymentInfoDialogs.TAG);
            }
        }
    };

    /**
     * Handles each jalrono money reply. A failure puts the check box back. A success updates
     * paymentSummary and picks between three layouts: partial burn, full burn, or not using
     * jalrono money.
     */
    public r jalronoMoneyObserver = (r<Resource>) resource -> {
        UiHelper.hideLoader(PaymentOptionsActivity.this);
        if (resource.isError()) {
            // Reverting with toggle fires walletCheckListener again; the flag makes it skip, so
            // the failed request is not repeated.
            skipWalletToggle = true;
            binding.jalronoMoneyCheckBox.toggle();
        } else if (resource.data != null) {
            UseIxiMoneyResponse ixiMoneyResponse = (UseIxiMoneyResponse) resource.data;
            if (ixiMoneyResponse.isSuccess()) {
                // From here on the gateway amount and return URL come from this response, whether
                // or not the box is now checked.
                paymentSummary.amount = ixiMoneyResponse.getAmountPayableAtPG();
                paymentSummary.returnUrl = ixiMoneyResponse.getReturnUrl();
                String sign = CurrencyConfig.getInstance().getSymbol();
                StringBuilder burnBuilder = new StringBuilder();
                burnBuilder.append(sign);
                burnBuilder.append(paymentOptions.getBurn().getBurnAmount());
                binding.jalronoMoneyCheckBox.setText(String.format("Use %s jalrono money", burnBuilder.toString()));
                if (binding.jalronoMoneyCheckBox.isChecked()) {
                    float payableAmount = ixiMoneyResponse.getAmountPayableAtPG();
                    // Worked example: amount 500 and burn 200 give 300 payable at the gateway, so
                    // the breakdown is shown. Burn 500 gives 0, which takes the else branch, where
                    // jalrono money pays everything and no gateway is used.
                    if (payableAmount > 0) {
                        UiHelper.setVisibility(new View[]{binding.fullBurnContainer, binding.touchOverlay}, View.GONE);
                        touchEnabled = true;
                        UiHelper.setVisibility(new View[]{binding.burnBreakdownContainer, binding.burnContainer,
                                binding.payableAmountContainer}, View.VISIBLE);
                        // The payable float is formatted as is, so 300 shows as the symbol
                        // followed by 300.0.
                        binding.payableAmountText.setText(String.format("%s%s", sign, payableAmount));
                        binding.burnAmountText.setText(String.format("%s", paymentOptions.getBurn().getBurnAmount()));
                        binding.totalAmountText.setText(String.format("%s%s", sign, paymentOptions.getAmount()));

                    } else {
                        UiHelper.setVisibility(new View[]{binding.burnBreakdownContainer,
                                binding.payableAmountContainer}, View.GONE);
                        UiHelper.setVisibility(new View[]{binding.burnContainer, binding.fullBurnContainer,
                                binding.touchOverlay}, View.VISIBLE);
                        // With the overlay visible and touchEnabled false, the other payment
                        // options cannot be used while jalrono money covers the full amount.
                        touchEnabled = false;
                        binding.burnRuleText.setText(paymentOptions.getBurn().getBurnRule());
                        // A full burn skips the gateway. The status is fetched directly for the
                        // return URL from the latest successful jalrono money response.
                        binding.payWithJalronoMoneyButton.setOnClickListener(v -> {
                            // The return URL is read when the button is tapped, so it is the one
                            // from the latest successful response rather than the one current when
                            // the listener was set.
                            String returnUrl = paymentSummary.returnUrl;
                            if (!NetworkUtils.isConnected(PaymentOptionsActivity.this)) {
                                NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
                            } else {
                                UiHelper.hideLoader(PaymentOptionsActivity.this);
                                PaymentOptionsViewModel modelObj =
                                        K.a(PaymentOptionsActivity.this).a(PaymentOptionsViewModel.class);
                                // Observing here means the status reply reaches
                                // paymentStatusObserver, which finishes the activity unless the
                                // result exception carries code 21061.
                                modelObj.getStatusResult().observe(PaymentOptionsActivity.this, this.paymentStatusObserver);
                                UiHelper.showLoader(PaymentOptionsActivity.this);
                                modelObj.fetchPaymentStatus(returnUrl);
                            }
                        });

                    }
                } else {
                    // Unchecked: jalrono money is not applied, all options are usable again and
                    // the full options amount is payable.
                    UiHelper.setVisibility(new View[]{binding.burnBreakdownContainer, binding.fullBurnContainer,
                            binding.touchOverlay}, View.GONE);
                    UiHelper.setVisibility(new View[]{binding.burnContainer, binding.payableAmountContainer},
                            View.VISIBLE);
                    touchEnabled = true;
                    binding.payableAmountText.setText(String.format("%s%s", sign, paymentOptions.getAmount()));
                }
                // The action bar shows paymentSummary.amount, the amount left for the gateway, not
                // the total.
                if (getSupportActionBar() != null) {
                    StringBuilder amountBuilder = new StringBuilder();
                    amountBuilder.append("Payable amount: ");
                    amountBuilder.append(CurrencyConfig.getInstance().getSymbol());
                    amountBuilder.append(paymentSummary.amount);
                    getSupportActionBar().a(amountBuilder.toString());
                }
            } else {
                // The server refused the jalrono money change, so the check box is reverted the same
                // way as on an error, again without a new request.
                skipWalletToggle = true;
                binding.jalronoMoneyCheckBox.toggle();
            }
        }
    };

    /**
     * Always consumes the event, so nothing under the visible overlay receives touches.
     */
    public static boolean consumeTouch(View v, MotionEvent event) {
        return true;
    }

    /**
     * Code 21061 only shows the message as a toast and leaves the activity open for another try.
     * Every other status, including one without an exception, is tracked and ends the activity
     * through finishWithStatus.
     */
    public r<PaymentStatus> paymentStatusObserver = status -> {
        UiHelper.hideLoader(PaymentOptionsActivity.this);
        if (status.getResultException() != null && status.getResultException().getCode() == 21061) {
            Toast.makeText(this, status.getResultException().getMessage(), Toast.LENGTH_LONG).show();
        } else {
            trackEvent(PaymentEvents.PAYMENT_BACKEND_RESULT.name(), status.toString());
            finishWithStatus(status);
        }
    };

    /**
     * False only while jalrono money covers the full amount; the options container's touch
     * listener reads it on every touch.
     */
    public boolean touchEnabled = true;

    /**
     * Returning true consumes the touch, so the container blocks input exactly while touchEnabled
     * is false.
     */
    public View.OnTouchListener touchBlocker = (v, event) -> !touchEnabled;

    /**
     * Called for user taps and for the setChecked(true) in the options observer; the flag case
     * covers reverts from jalrono money failures.
     */
    public CompoundButton.OnCheckedChangeListener walletCheckListener =
            (buttonView, isChecked) -> {
                // Ignore the change made when a failed request reverts the check box
                if (skipWalletToggle) {
                    skipWalletToggle = false;
                    return;
                }
                // Each change sends the transaction id and the new checked state. The reply is
                // handled in jalronoMoneyObserver, which hides the loader.
                PaymentOptionsViewModel modelObj =
                        K.a(PaymentOptionsActivity.this).a(PaymentOptionsViewModel.class);
                modelObj.getIxiMoneyResult().observe(PaymentOptionsActivity.this, jalronoMoneyObserver);
                UiHelper.showLoader(PaymentOptionsActivity.this);
                modelObj.fetchIxiMoney(getIntent().getStringExtra("KEY_TXNID"), isChecked);
            };

    /**
     * Overwritten by every start*Pay call; the single payment data observer reads it when the
     * reply arrives, so it always uses the latest request.
     */
    private PaymentRequest pendingPaymentRequest;
    /**
     * Makes startJuspayPayment register its observer once per activity instance, so repeated
     * attempts do not stack observers that each launch the gateway.
     */
    private boolean paymentDataObserved = false;

    /**
     * Stores the request, registers the payment data observer on the first call only, then
     * requests payment data for the current order id, payment reference and card BIN. The BIN is
     * null for every method except a new card. The observer finishes the work by launching the
     * gateway.
     */
    public final void startJuspayPayment(final PaymentRequest paymentRequest, String paymentRef,
            String bin) {
        PaymentOptionsViewModel viewModel =
                K.a(PaymentOptionsActivity.this).a(PaymentOptionsViewModel.class);
        pendingPaymentRequest = paymentRequest;
        if (!paymentDataObserved) {
        paymentDataObserved = true;
        viewModel.getPaymentDataResult()
                .observe(PaymentOptionsActivity.this, (r<Resource>) resource -> {
                    // A null result is ignored, and the loader shown by the caller stays on.
                    if (resource == null) {
                        return;
                    }
                    // On error the loader shown by the start*Pay caller is hidden and the message
                    // shown; the user stays on the options screen.
                    if (resource.isError()) {
                        UiHelper.hideLoader(PaymentOptionsActivity.this);
                        StringHelper.showError(resource.exception, this, Toast.LENGTH_SHORT);
                    } else {
                        PaymentData paymentData = (PaymentData) resource.data;
                        // The payment data may bring a new order id or amount. Either one
                        // overwrites paymentOptions, so the gateway bundle and the next
                        // fetchPaymentData use the updated values.
                        if (!TextUtils.isEmpty(paymentData.getOrderId())) {
                            paymentOptions.setOrderId(paymentData.getOrderId());
                        }
                        if (paymentData.getAmount() != null) {
                            paymentOptions.setAmount(paymentData.getAmount());
                        }
                        // Labelled with the request's method name, such as New Card or UPI.
                        trackEvent(PaymentEvents.PAYMENT_JUSPAY_START.name(), pendingPaymentRequest.label);

                        JSONObject data = pendingPaymentRequest.getPayload();
                        Bundle bundle = new Bundle();
                        bundle.putString("merchant_id", paymentOptions.getMerchantId()); // Merchant ID
                        bundle.putString("transaction_id",
                                paymentOptions.getProductTransactionId());
                        // Concatenation with an empty string turns the amount into text for the
                        // bundle.
                        bundle.putString("amount", paymentOptions.getAmount() + ""); // Amount for the transaction
                        bundle.putString("order_id", paymentOptions.getOrderId());
                        bundle.putString("service", "in.juspay.ec");
                        bundle.putString("client_id", paymentOptions.getClientId());
                        bundle.putString("customer_email", paymentOptions.getCustomerEmail());
                        bundle.putString("customer_phone_number",
                                paymentOptions.getCustomerMob());
                        bundle.putString("customer_id", paymentOptions.getCustomerId());
                        bundle.putString("session_token", paymentOptions.getClientAuthToken());
                        ArrayList<String> end_url = new ArrayList<>(1);
                        // The gateway treats each entry as a pattern; the return URL plus .*
                        // matches it with any query or path suffix added at the end of payment.
                        end_url.add(paymentOptions.getReturnUrl()
                                + ".*"); // Return URL followed by a regex for the variable part
                        bundle.putStringArrayList("endUrls", end_url);

                        // Only the production network environment selects prod; any other value
                        // sends the gateway to sandbox.
                        if (NetworkUtils.environment == NetworkUtils.Environment.PROD) {
                            bundle.putSerializable("environment", "prod");
                        } else {
                            bundle.putSerializable("environment", "sandbox");
                        }
                        bundle.putString("payload",
                                data.toString());   // JSON String with all the request params
                        bundle.toString();

                        Intent intent = new Intent(PaymentOptionsActivity.this, PaymentActivity.class);
                        intent.putExtras(bundle);
                        // The outcome arrives in onActivityResult under REQUEST_PAYMENT_JUSPAY.
                        startActivityForResult(intent, REQUEST_PAYMENT_JUSPAY);
                    }
                });
        }
        // Uses the order id as currently stored, which an earlier payment data reply may already
        // have replaced.
        viewModel.fetchPaymentData(paymentOptions.getOrderId(), paymentRef, bin);
    }

    /**
     * Asks the backend for the express status of the gateway's order id; paymentStatusObserver
     * receives it and usually finishes the activity.
     */
    public final void startBackendPayment(String orderId) {
        PaymentOptionsViewModel modelObj =
                K.a(PaymentOptionsActivity.this).a(PaymentOptionsViewModel.class);
        modelObj.getStatusResult().observe(PaymentOptionsActivity.this, paymentStatusObserver);
        trackEvent(PaymentEvents.PAYMENT_BACKEND_START.name(), "");
        UiHelper.showLoader(PaymentOptionsActivity.this);
        modelObj.fetchExpressStatus(orderId);
    }

    // ///////////////////////////////// cards ///////////////////////////////////////////////////
    @Override
    public void startCardPay(final String cardNumber, final String cardExpiryMonthYear, final String cardSecurityCode) {
        // Every start*Pay method checks the network first and returns before showing the loader,
        // so an offline tap leaves the screen as it was.
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }
        UiHelper.showLoader(PaymentOptionsActivity.this);
        JSONObject data = new JSONObject();
        try {
            data.put("opName", "cardTxn");
            data.put("paymentMethodType", "Card");
            data.put("cardNumber", cardNumber);
            // The expiry is read as MM/YY: characters 0 to 1 give the month and 3 to 4 the
            // two-digit year, prefixed with 20. The input must have at least five characters.
            data.put("cardExpYear", "20" + cardExpiryMonthYear.substring(3, 5));
            data.put("cardExpMonth", cardExpiryMonthYear.substring(0, 2));
            data.put("saveToLocker", true);
            data.put("redirectAfterPayment", true);
            data.put("cardSecurityCode", cardSecurityCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reference comes from the card type in the options, not from the fragment.
        String paymentRef = paymentOptions.getCard().getPaymentReference();

        PaymentRequest paymentRequest = new PaymentRequest(data, "New Card");
        // The first six digits of the card number are passed as the BIN, so the number must have
        // at least six characters.
        startJuspayPayment(paymentRequest, paymentRef, cardNumber.substring(0, 6));
    }

    @Override
    public void startSavedCardPay(String cardToken, String cvv, String paymentRef) {
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }
        UiHelper.showLoader(PaymentOptionsActivity.this);

        // A saved card is identified by its token and CVV only; no expiry or BIN is sent.
        JSONObject data = new JSONObject();
        try {
            data.put("opName", "cardTxn");
            data.put("paymentMethodType", "Card");
            data.put("cardToken", cardToken);
            data.put("cardSecurityCode", cvv);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PaymentRequest paymentRequest = new PaymentRequest(data, "Saved Card");
        startJuspayPayment(paymentRequest, paymentRef, null);
    }

    // ///////////////////////////////// upi ///////////////////////////////////////////////////
    @Override
    public void startUpiPay(final String paymentRef) {
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }
        UiHelper.showLoader(PaymentOptionsActivity.this);
        JSONObject json = new JSONObject();
        try {
            json.put("opName", "upiTxn");
            // The UPI payment method type is sent both as the type and as the method.
            json.put("paymentMethodType", paymentOptions.getUpi().getPaymentMethodType());
            json.put("paymentMethod", paymentOptions.getUpi().getPaymentMethodType());
            json.put("displayNote", "Pay for jalrono");
            json.put("upiSdkPresent", true);
            json.put("redirectAfterPayment", true);
            json.put("format", "json");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PaymentRequest paymentRequest = new PaymentRequest(json, "UPI");
        startJuspayPayment(paymentRequest, paymentRef, null);
    }

    @Override
    public void startUpiPayTruecaller(String paymentRef) {
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }
        UiHelper.showLoader(PaymentOptionsActivity.this);
        JSONObject json = new JSONObject();
        try {
            json.put("opName", "upiTxn");
            json.put("paymentMethodType", paymentOptions.getUpi().getPaymentMethodType());
            json.put("paymentMethod", paymentOptions.getUpi().getPaymentMethodType());
            json.put("displayNote", "Pay for jalrono");
            json.put("upiSdkPresent", true);
            json.put("redirectAfterPayment", true);
            json.put("format", "json");
            // Identical to startUpiPay except that payWithApp names the Truecaller app for the UPI
            // flow.
            json.put("payWithApp", "com.truecaller");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PaymentRequest paymentRequest = new PaymentRequest(json, "UPI");
        startJuspayPayment(paymentRequest, paymentRef, null);
    }

    // ///////////////////////////////// GooglePay ///////////////////////////////////////////////////
    @Override
    public void startGooglePay(String ref) {
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }

        JSONObject data = new JSONObject();
        try {
            UiHelper.showLoader(PaymentOptionsActivity.this);
            data.put("opName", "walletTxn");
            data.put("paymentMethodType", "Wallet");
            data.put("paymentMethod", "GOOGLEPAY");
            data.put("redirectAfterPayment", true);
            data.put("format", "json");
            // Declares the Google Pay SDK as present so the wallet transaction goes through it on
            // Android.
            data.put("sdkPresent", "ANDROID_GOOGLEPAY");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PaymentRequest paymentRequest = new PaymentRequest(data, "GOOGLEPAY");
        startJuspayPayment(paymentRequest, ref, null);
    }

    // ///////////////////////////////// Payment Net banking ///////////////////////////////////////////////////

    @Override
    public void startNetBankingPay(NetBanking netBanking) {
        if (!NetworkUtils.isConnected(this)) {
            NetworkErrorHelper.showError(this, findViewById(R.id.root_scroll));
            return;
        }
        UiHelper.showLoader(PaymentOptionsActivity.this);
        JSONObject data = new JSONObject();
        // The method type comes from the net banking options, while the bank's method and payment
        // reference come from the chosen NetBanking entry.
        TypeNetBanking typeNetbanking = paymentOptions.getNetBanking();
        try {
            data.put("opName", "nbTxn");
            data.put("paymentMethodType", typeNetbanking.getPaymentMethodType());
            data.put("paymentMethod", netBanking.getPaymentMethod());
            data.put("redirectAfterPayment", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PaymentRequest paymentRequest = new PaymentRequest(data, "Net Banking");
        startJuspayPayment(paymentRequest, netBanking.getPaymentReference(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only gateway results are handled. The loader is hidden whatever the outcome, since
        // startJuspayPayment left it showing.
        if (requestCode == REQUEST_PAYMENT_JUSPAY) {
            UiHelper.hideLoader(PaymentOptionsActivity.this);
            if (intent != null) {
                intent.getStringExtra("payload");
            }
            // Success reads orderId from the payload JSON and starts the backend status fetch. A
            // missing payload or key is logged and the activity stays open without a status fetch.
            if (resultCode == RESULT_OK) {
                try {
                    JSONObject jsonObj = new JSONObject(intent.getStringExtra("payload"));
                    trackEvent(PaymentEvents.PAYMENT_JUSPAY_RESULT.name(), "Success");
                    String orderId = jsonObj.getString("orderId");
                    startBackendPayment(orderId);
                } catch (JSONException | NullPointerException e) {
                    CrashLogger.log(e);
                }
            } else {
                // Any non-OK result, including a back press inside the gateway, shows a failure
                // toast, tracks the payload if any, and ends with result 113.
                String failLabel = "Fail : ";
                Toast.makeText(this, R.string.payment_failed, Toast.LENGTH_LONG).show();
                trackEvent(PaymentEvents.PAYMENT_JUSPAY_RESULT.name(), failLabel + (intent != null ? intent.getStringExtra("payload")
                        : ""));
                finishWithFailure(null);
            }
        }
    }

    @Override
    public void onJuspaySuccess(String orderId) {
        trackEvent(PaymentEvents.PAYMENT_JUSPAY_RESULT.name(), "Success");
        startBackendPayment(orderId);
    }

    @Override
    public void onBackPressed() {
        // Fragment back stack entries are popped first; only with an empty stack does the cancel
        // confirmation appear, and its Yes ends with result 114.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Are you sure to cancel this transaction?");
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.setPositiveButton("Yes", (dialog, which) -> {
                trackEvent(PaymentEvents.PAYMENT_CANCELLED.name(), "cancelled");
                setResult(114);
                finish();
            });
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Override
    public void onResultFinish(PaymentStatus status) {
        finishWithStatus(status);
    }

    @Override
    public void onEvent(String key, String value) {
        trackEvent(key, value);
    }

    @Override
    public void onBackendResult(PaymentStatus paymentStatus) {
        finishWithStatus(paymentStatus);
    }

    /**
     * Always result 113; the status extra may be null, as on dismiss, retry or gateway failure.
     */
    public final void finishWithFailure(PaymentStatus paymentStatus) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("KEY_PAYMENT_STATUS", paymentStatus);
        setResult(113, resultIntent);
        finish();
    }

    /**
     * Every event is sent under the Native Payment category. Any exception from tracking is
     * swallowed so analytics can never stop a payment flow.
     */
    public final void trackEvent(String action, String label) {
        try {
            JalronoTracker.getInstance().getGoogleAnalyticsModule()
                    .trackEvent(null, "Native Payment", action, label);
        } catch (Exception ignored) {
        }
    }

    public final void finishWithStatus(PaymentStatus paymentStatus) {
        // A non-null success value means 112, anything else 113; both carry the status under
        // KEY_PAYMENT_STATUS.
        if (paymentStatus.getSuccess() != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("KEY_PAYMENT_STATUS", paymentStatus);
            setResult(112, resultIntent);
            finish();
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("KEY_PAYMENT_STATUS", paymentStatus);
            setResult(113, resultIntent);
            finish();
        }
    }

    /**
     * Amount and return URL for the current jalrono money state; amount is what is left to pay at
     * the gateway.
     */
    class PaymentSummary {
        /**
         * Starts as the options amount and is replaced by the amount payable at the gateway after
         * each successful jalrono money reply.
         */
        public float amount;
        /**
         * Read when the full-burn pay button is tapped, to fetch the payment status directly.
         */
        public String returnUrl;

        public PaymentSummary() {}
    }
}
