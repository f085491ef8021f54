/*
 * Runs the train booking payment screen. It reads the pre-book response from the launching intent
 * and uses its action to choose a path: load a payment form, rebook an earlier payment, go home or
 * return to search. It then shows native payment options, a zero-payment screen or a web page. A
 * countdown timer seeded from the railway session timeout runs beside the confirmation fragment,
 * and when it expires the fragment's session is closed. Payment and booking outcomes come back
 * through view-model observers, loader callbacks and onActivityResult, and they end in
 * handlePaymentStatus or handleBookingStatus, which open status, failure, refund or retry flows.
 * All of these paths read and rewrite the shared preBookResponse, retryState, showPaymentPage and
 * ixiMoney fields, so each flow sees whatever the last update left there.
 */
package com.jalrono.train.ixitrain.trainbooking.payment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;


import authcallbacks.LogoutCallback;

import booking.TrainBookingViewModel;

import bookinglisteners.BookingErrorListener;

import bookingstate.BookingStateHelper;

import bookingstatus.BookingStatusViewModel;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.gson.Gson;
import com.jalrono.analytics.JalronoTracker;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.login.viewmodel.BookingDetailsObserver;
import com.jalrono.lib.common.login.ui.LoadingStateObserver;
import com.jalrono.lib.common.login.ui.ToolbarBackClickListener;
import com.jalrono.lib.common.login.ui.TrainBookingObserver;
import com.jalrono.lib.common.pwa.JalronoSdkActivityParams;
import com.jalrono.lib.common.pwa.PwaSession;
import com.jalrono.lib.components.activity.BaseAppCompatActivity;
import com.jalrono.lib.components.framework.ResultException;
import com.jalrono.lib.utils.DateUtils;
import com.jalrono.mypnrlib.model.train.TrainFareInfo;
import com.jalrono.payment.common.PaymentConfiguration;
import com.jalrono.payment.emi.RetryBookingObserver;
import com.jalrono.payment.models.PaymentFailure;
import com.jalrono.payment.models.PaymentPending;
import com.jalrono.payment.models.PaymentSession;
import com.jalrono.payment.models.PaymentStatus;
import com.jalrono.payment.models.PaymentSuccess;
import com.jalrono.payment.utils.PaymentInfoParams;
import com.jalrono.payment.view.PaymentOptionsFragment;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainActivity;
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionActivity;
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionDetailActivityOld;
import com.jalrono.train.ixitrain.aadhar.AadhaarLinkWebViewActivity;
import com.jalrono.train.ixitrain.aadhar.AadharLinkingBottomSheetFragment;
import com.jalrono.train.ixitrain.entertainment2.posts.NCVViewHolder;
import com.jalrono.train.ixitrain.home.onetapbooking.viewmodel.OneTapBookingViewModel;
import com.jalrono.train.ixitrain.jsinjection.IrctcBookingPageRemoteConfig;
import com.jalrono.train.ixitrain.jsinjection.JsInjectionRemoteConfig;
import com.jalrono.train.ixitrain.jsinjection.JsInjectionViewModel;
import com.jalrono.train.ixitrain.model.Station;
import com.jalrono.train.ixitrain.model.TrainBetweenSearchRequest;
import com.jalrono.train.ixitrain.multiproduct.TrainMultiProductActivity;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.ReservationClassDetail;
import com.jalrono.train.ixitrain.trainbooking.availabilty.model.TrainAvailability;
import com.jalrono.train.ixitrain.trainbooking.booking.model.BookingRetryMessages;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingSource;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatus;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainBookingStatusActivityParams;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainInfo;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookRequest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingConfirmationFragment;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingStatusActivity;
import com.jalrono.train.ixitrain.trainbooking.booking.viewmodel.TrainBookingConfirmationViewModel;
import com.jalrono.train.ixitrain.trainbooking.freecancellation.ui.FreeCancellationSelectorFragment;
import com.jalrono.train.ixitrain.trainbooking.helpers.TrainBookingTrackingHelper;
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IrctcPasswordSmsParser;
import com.jalrono.train.ixitrain.trainbooking.irctcverification.ResetIrctcPasswordFragment;
import com.jalrono.train.ixitrain.trainbooking.payment.async.TrainPaymentFormLoader;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentFormRequest;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentFormResponse;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainPaymentGateway;
import com.jalrono.train.ixitrain.trainbooking.payment.model.TrainRebookResponse;
import com.jalrono.train.ixitrain.trainbooking.postbook.DisplayData;
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookErrorHelper;
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse;
import com.jalrono.train.ixitrain.trainbooking.postbook.RetryResponse;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.BackClickMessage;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.BookingFailureBackClickMessages;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.BookingFailureLoaderUI;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.model.EventAction;
import com.jalrono.train.ixitrain.trainbooking.search.ui.IRCTCBrandingFragment;
import com.jalrono.train.ixitrain.ui.widget.GenericPositiveNegativeButtonBottomsheet;

import confirmationdialog.RetryClickListener;

import config.RemoteConfig;
import core.Resource;

import crashlogging.CrashLogger;

import dialogbuttons.GoBackClickListener;

import eventtracking.EventTracker;

import fragmentproviders.ConfirmationFragmentProvider;

import kotlin.Unit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import com.jalrono.train.ixitrain.trainbooking.booking.async.BookingRetryViewModel;

import org.json.JSONObject;

import paylisteners.ZeroPaymentListener;

import paymentsheets.AadhaarSheetListener;
import paymentsheets.BackClickSheetContent;
import paymentsheets.BackClickSheetListener;
import paymentsheets.SearchAgainClickListener;

import com.jalrono.lib.components.helper.ProgressDialogHelper;

import rebook.TrainRebookLoader;

import retrystate.PostBookRetryData;
import retrystate.RetryState;

import sessiondialog.SessionExpiredClickListener;

import statusobservers.BookingStatusObserver;

import tasks.CancellableTask;

import trainanalytics.AdjustEventTokens;
import trainanalytics.PaymentInitiatedTrackingCallback;
import trainanalytics.PaymentPendingTrackingCallback;
import trainanalytics.TrackingDataLoader;
import trainanalytics.TrainBookingAnalytics;

import unnamed.BundleBuilder;
import unnamed.SearchHistory;

import helpers.FragmentUtils;
import com.jalrono.lib.utils.JsonUtils;
import com.jalrono.lib.utils.StringUtils;

import viewmodelfactories.OneTapViewModelFactory;

import viewmodelfactory.JsInjectionViewModelFactory;

import views.ViewUtils;

import zeropayment.FragmentSupplier;
import zeropayment.ReusePaymentListener;

/**
 * Implements the confirmation fragment's callbacks, so the fragment reports fare changes,
 * free-cancellation choices, ixiMoney amounts, refreshed pre-book responses and received payment
 * forms back to this activity, which keeps them in its shared fields.
 */
public class TrainPaymentActivity extends BaseAppCompatActivity implements TrainBookingConfirmationFragment.Callbacks {

    public static final int zeroValue = 0;
    public TrainPreBookResponse preBookResponse;

    /**
     * At most one timer runs. startCountdownTimer returns early while this is non-null, so
     * restarting with a new duration needs cancel() and then null first, as
     * onPreBookResponseUpdated does.
     */
    public CountDownTimer countDownTimer;
    /**
     * Updated on every tick. remainingMillis starts at the session timeout and then holds the time
     * left at the last tick, so the calls that pass remainingMillis pass that value rather than
     * the full timeout.
     */
    public long remainingSeconds;
    public long remainingMillis;
    /**
     * Read from remote config with a default of 180. The timer icon turns red once the whole
     * seconds left drop below this value.
     */
    public long warningIntervalSeconds;
    /**
     * Holds the "txnid" entry of the gateway form for the JUSPAY and JALRONO_MONEY gateways. The
     * payment options fragment is created with this id.
     */
    public String paymentTxnId;
    /**
     * Set from the payment form or the rebook response. It is passed to the booking-failed page
     * and is the only value kept in the saved instance state.
     */
    public String paymentTransactionId;
    /**
     * In handlePreBookResponse this decides whether a REUSE_PAYMENT response shows the payment UI
     * here or starts the rebook loader. It also gates the retry-booking analytics in the rebook
     * callbacks. resetRetryState clears it.
     */
    public boolean showPaymentPage;
    /**
     * Whole units, because computeIxiMoneyUsage truncates with a cast to long.
     * onJalronoMoneyUpdated can overwrite both this field and ixiMoneyMaxUsed with values chosen
     * in the confirmation fragment.
     */
    public long ixiMoneyUsed;
    public long ixiMoneyMaxUsed;

    public BookingStatusViewModel bookingStatusViewModel;
    public TrainBookingViewModel bookingViewModel;
    /**
     * Stays null until the first startRetryFlow. Code that reads it checks for null first, and it
     * is treated as a retry only while retrying is true.
     */
    public RetryState retryState;
    public JsInjectionViewModel jsInjectionViewModel;
    public NCVViewHolder ncvViewHolder;
    public BookingRetryViewModel bookingRetryViewModel;
    public IrctcBookingPageRemoteConfig irctcBookingPageConfig = JsInjectionRemoteConfig.getIRCTCBookingPageConfig();
    public boolean fromBookingDetails;
    /**
     * Bound to the main looper. Its pending callbacks and messages are dropped in onDestroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Comes from the intent with a default of 0, and preBookObserver replaces it with each retried
     * session timeout. handlePaymentStatus reports it in seconds in the pending-payment analytics.
     */
    public long timeLeftMillis;
    /**
     * A value of 0 means no failure loader timing is set. The retry branches of onActivityResult
     * set it from the bookingFailureConfigV2 "visibilityTime" key, or to 2000 when that key is
     * absent, and resetRetryState sets it back to 0.
     */
    public Long failureVisibilityTime = 0L;
    public int attemptCount = 0;
    /**
     * Forwarded to the IRCTC page as KEY_POST_BOOK_ERROR_CODE. It can become null here, because
     * getStringExtra returns null when the intent has no ERROR_CODE extra.
     */
    public String errorCode = "";

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_payment);
        Toolbar toolbar = findViewById(R.id.layout_toolbar);
        toolbar.setNavigationOnClickListener(new ToolbarBackClickListener(this, 25));

        ncvViewHolder = new NCVViewHolder(findViewById(R.id.ncv_root));
        ncvViewHolder.bind(null);

        // The pre-book response must be in the intent. Its fields are read straight away, so a
        // launch without KEY_TRAIN_PRE_BOOK_RESPONSE fails on the next lines.
        preBookResponse = (TrainPreBookResponse) getIntent().getSerializableExtra("KEY_TRAIN_PRE_BOOK_RESPONSE");
        warningIntervalSeconds = RemoteConfig.getInstance().getLong("trainBookingTimerWarningIntervalInSecs", 180L);

        // The timer's first start uses this full session timeout. Every tick then overwrites it.
        remainingMillis = preBookResponse.getIrctcSessionTimeoutInMillis();
        timeLeftMillis = getIntent().getLongExtra("KEY_TIME_LEFT_TO_COMPLETE_BOOKING", 0L);
        showPaymentPage = getIntent().getBooleanExtra("SHOW_PAYMENT_PAGE", false);
        getIntent().getBooleanExtra("FREE_CANCELATION_VISIBLE", false);
        fromBookingDetails = getIntent().getBooleanExtra("FROM_BOOKING_DETAILS", false);
        errorCode = getIntent().getStringExtra("ERROR_CODE");
        computeIxiMoneyUsage(preBookResponse);
        // REUSE_PAYMENT gets a fixed title and BOOKING_PAY_NOW gets a string resource. Every other
        // action keeps the layout's title, and handlePreBookResponse sends those actions home or
        // to search anyway.
        if (preBookResponse.getAction() == TrainPreBookResponse.Action.REUSE_PAYMENT) {
            toolbar.setTitle("Resume Booking");
        } else if (preBookResponse.getAction() == TrainPreBookResponse.Action.BOOKING_PAY_NOW) {
            toolbar.setTitle(R.string.review_and_pay);
        }
        // Runs before the view models below are wired. Loader results arrive through callbacks on
        // the main thread, so they can only come after onCreate returns and the observers and
        // errorListener are in place.
        handlePreBookResponse(preBookResponse);

        // Results of startRetryFlow's fetch reach preBookObserver through this LiveData.
        bookingRetryViewModel = ViewModelProviders.of(this).get(BookingRetryViewModel.class);
        bookingRetryViewModel.getRetryResult().observe(this, preBookObserver);

        bookingStatusViewModel = ViewModelProviders.of(this).get(BookingStatusViewModel.class);
        // Status updates and trip-detail fetches, started from the IRCTC page results in
        // onActivityResult, are observed here for the activity's lifetime.
        bookingStatusViewModel.statusLiveData.observe(this, bookingStatusObserver);
        bookingStatusViewModel.detailsLiveData.observe(this, bookingDetailsObserver);

        jsInjectionViewModel = ViewModelProviders.of(this, new JsInjectionViewModelFactory(JsInjectionViewModel.PROVIDER.get())).get(JsInjectionViewModel.class);
        IrctcBookingPageRemoteConfig irctcBookingPageConfig = JsInjectionRemoteConfig.getIRCTCBookingPageConfig();
        // disableNativeOptions stays true unless a config is present and turns the native flow for
        // options on. The local copy is used only for this flag, and the fetch below is gated by
        // the field's getApi().
        boolean disableNativeOptions = true;
        if (irctcBookingPageConfig != null){
            disableNativeOptions = !irctcBookingPageConfig.getNativeFlowForOptions();
        }
        if (this.irctcBookingPageConfig.getApi()){
            jsInjectionViewModel.fetchScripts(disableNativeOptions);
        }

        bookingViewModel = ViewModelProviders.of(this).get(TrainBookingViewModel.class);
        bookingViewModel.setErrorListener(errorListener);
        bookingViewModel.retryLiveData.observe(this, retryBookingObserver);
        bookingViewModel.loadingLiveData.observe(this, new LoadingStateObserver(this, 12));
        bookingViewModel.bookingLiveData.observe(this, new TrainBookingObserver(this, 13));
        // Falls back to TrainBookingSource.UNKNOWN when the intent has no BOOKING_SOURCE, so the
        // tracking property is always a non-null string.
        TrainBookingTrackingHelper.setProperty(this, "Booking Source", getIntent().getStringExtra("BOOKING_SOURCE") != null ? getIntent().getStringExtra("BOOKING_SOURCE") : TrainBookingSource.UNKNOWN.toString());
    }

    /**
     * The dialog cannot be cancelled, so the user can leave it only through the OK button, whose
     * listener receives this activity.
     */
    public static void showSessionExpiredDialog(TrainPaymentActivity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.irctc_payment_dialog_session_expired_msg)
                .setPositiveButton(activity.getString(R.string.ok), new SessionExpiredClickListener(activity, 1))
                .setCancelable(false).show();
    }

    /**
     * The event name depends on where the back sheet was shown: "Payment Page Back sheet" or
     * "Resume Page Back Sheet". A tracking exception is logged, not thrown. fromPaymentPage is
     * unboxed outside the try blocks, so it must not be null.
     */
    public static void trackBackSheetAction(TrainPaymentActivity activity, Boolean fromPaymentPage, String action) {
        if (fromPaymentPage) {
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Action", action);
                JalronoTracker.getInstance().getCleverTapModule().pushEvent("Payment Page Back sheet", map);
            } catch (Exception e) {
                CrashLogger.log(e);
            }
        } else {
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("Action", action);
                JalronoTracker.getInstance().getCleverTapModule().pushEvent("Resume Page Back Sheet", map);
            } catch (Exception e) {
                CrashLogger.log(e);
            }
        }
    }

    /**
     * Starts the Aadhaar page with request code 153. Its result codes 2002 to 2005 and 0 are
     * handled in the first branch of onActivityResult.
     */
    public static void openAadhaarLinkPage(TrainPaymentActivity activity) {
        Intent intent = new Intent(activity, AadhaarLinkWebViewActivity.class);
        intent.putExtra("KEY_MODE", AadhaarLinkWebViewActivity.MODE.SEND_RESULT_BACK);
        activity.startActivityForResult(intent, 153);
    }

    /**
     * Calls the framework back handling directly, skipping this class's onBackPressed checks and
     * sheets. onBackPressed itself uses it when the resume screen shows no popup.
     */
    public static void performSuperBackPressed(TrainPaymentActivity activity) {
        activity.callSuperOnBackPressed();
    }

    /**
     * Runs on every handlePreBookResponse and again when the confirmation fragment reports it is
     * shown. Each call refreshes the one-tap booking data and resets the stored booking state.
     */
    public final void initOneTapAndTracking() {
        ViewModelProviders.of(this, OneTapViewModelFactory.PROVIDER.create(this)).get(OneTapBookingViewModel.class).refresh();
        BookingStateHelper.reset(getApplicationContext());
    }

    /**
     * Uses the generic payment-failed texts. Because the status is PAYMENT_FAILURE,
     * handleBookingStatus routes this to startRetryFlow, so the activity stays open and fetches a
     * fresh pre-book response.
     */
    public final void showPaymentFailedStatus() {
        TrainBookingStatusActivityParams params = new TrainBookingStatusActivityParams(preBookResponse.getTripId(), new BookingRetryMessages(getString(R.string.payment_failed), getString(R.string.train_payment_error_message), "", "", "", ""), TrainBookingStatus.PAYMENT_FAILURE, TrainBookingStatusActivityParams.Type.PAYMENT, preBookResponse.getTrainPreBookRequest(), false, null);
        handleBookingStatus(params);
    }

    /**
     * Unlike showPaymentFailedStatus, this takes the trip id and the title and subtitle from the
     * server's failure object. The pre-book request still comes from the current preBookResponse.
     */
    public final void showPaymentFailure(PaymentFailure paymentFailure) {
        TrainBookingAnalytics.trackPaymentFailure(this, preBookResponse);
        TrainBookingStatusActivityParams params = new TrainBookingStatusActivityParams(paymentFailure.getTripId(), new BookingRetryMessages(paymentFailure.getMessage().getTitle(), paymentFailure.getMessage().getSubtitle(), "", "", "", ""), TrainBookingStatus.PAYMENT_FAILURE, TrainBookingStatusActivityParams.Type.PAYMENT, preBookResponse.getTrainPreBookRequest(), false, null);
        handleBookingStatus(params);
    }

    public final void handlePaymentStatus(PaymentStatus paymentStatus) {
        // longValue() truncates the net amount, so 499.75 becomes 499. The same truncation applies
        // in computeIxiMoneyUsage, so the two values compare in whole units.
        long paymentAmount = preBookResponse.getReservationClassDetail().getCharges().getFareInfo().getNetAmount().longValue();
        long maxUsed = ixiMoneyMaxUsed;
        String paymentSource;

        // Example with a net amount of 500: ixiMoneyMaxUsed 500 gives "Full" and the Full IMM
        // property; 200 gives "Partial"; 0 sets No IMM and leaves the source empty, so no debit
        // event is sent; 600 sets neither a property nor a source.
        if (maxUsed > 0L) {
            if (maxUsed == paymentAmount) {
                TrainBookingTrackingHelper.setProperty(this, "train_imm_payment_source", "Full IMM");
                paymentSource = "Full";
            } else if (maxUsed < paymentAmount) {
                TrainBookingTrackingHelper.setProperty(this, "train_imm_payment_source", "Partial IMM");
                paymentSource = "Partial";
            } else {
                paymentSource = "";
            }
        } else {
            if (maxUsed == 0L) {
                TrainBookingTrackingHelper.setProperty(this, "train_imm_payment_source", "No IMM");
            }
            paymentSource = "";
        }
        // "IMM Debited" is pushed only for Full or Partial use. Any exception while building or
        // sending it is logged, and payment handling below goes on.
        if (StringUtils.isNotEmpty(paymentSource)) {
            TrainPreBookResponse response = preBookResponse;
            long immUsed = ixiMoneyMaxUsed;
            try {
                HashMap<String, Object> map = new HashMap<>();
                map.put("IMM Used", immUsed);
                TrainInfo trainInfo = response.getTrainPreBookRequest().getTrainInfo();
                map.put("Origin City", trainInfo.getOriginCity());
                map.put("Destination City", trainInfo.getDestinationCity());
                map.put("Origin Code", trainInfo.getOriginCode());
                map.put("Destination Code", trainInfo.getDestinationCode());
                map.put("Journey Date", response.getTrainPreBookRequest().getTravelDate());
                map.put("IMM Payment Status", paymentSource);
                boolean freeCancellationOpted = TrainBookingAnalytics.isFreeCancellationOpted(response);
                if (freeCancellationOpted) {
                    map.put("Free Cancellation Premium",
                            response.getReservationClassDetail().getCharges().getFareInfo().getFreeCancellationCharge());
                }
                map.put("Free Cancellation Opted", freeCancellationOpted);
                JalronoTracker.getInstance().getCleverTapModule().pushEvent("IMM Debited", map);
            } catch (Exception e) {
                CrashLogger.log(e);
            }
        }

        // A null status, for example from an activity result without the extra, is treated as a
        // generic payment failure and so enters the retry flow.
        if (paymentStatus == null) {
            showPaymentFailedStatus();
        }
        else {
            PaymentStatus.CurrentStatus currentStatus = paymentStatus.getCurrentStatus();
            // The payment status name is the event action, so each outcome is counted separately
            // before the switch dispatches on it.
            JalronoTracker.getInstance().getGoogleAnalyticsModule().sendEvent(null, "Train Payment Activity", currentStatus.toString(), null);

            switch (currentStatus) {
                case SUCCESS: {
                    handlePaymentSuccess(paymentStatus.getSuccess());
                    break;
                }

                // A pending payment opens a PWA page with request code 112. Its outcomes (162,
                // 163, 164) come back to onActivityResult. The analytics are gathered first, and
                // any failure there is only logged.
                case PENDING: {
                    PaymentPending paymentPending = paymentStatus.getPending();
                    JalronoSdkActivityParams params = new JalronoSdkActivityParams();
                    String actionUrl = paymentPending.getActionUrl();
                    TrainPreBookResponse response = preBookResponse;
                    // A whole-second value, truncated: 480999 ms is reported as 480.
                    Long timeLeftSeconds = TimeUnit.MILLISECONDS.toSeconds(timeLeftMillis);
                    Integer attempts = attemptCount;
                    // Marked as "Rebook" only while a retry started by startRetryFlow is in
                    // progress; otherwise "Regular".
                    boolean isRebook = retryState != null && retryState.retrying;
                    try {
                        HashMap<String, Object> map = new HashMap<>();
                        TrainBookingAnalytics.addPreBookProperties(response, map);
                        TrainBookingAnalytics.addFreeCancellationProperty(map, TrainBookingAnalytics.isFreeCancellationOpted(response));
                        map.put("Redirection Url", actionUrl);
                        map.put("Attempt Count", attempts);
                        map.put("Attempt type", isRebook ? "Rebook" : "Regular");
                        map.put("Time Left ", timeLeftSeconds);
                        TrainBookingAnalytics.addSourceProperties(this, map);
                        TrainBookingAnalytics.addSessionProperties(this, map);
                        TrackingDataLoader.loadForPreBook(this, response, new PaymentPendingTrackingCallback(map, this));
                    } catch (Exception e) {
                        CrashLogger.log(e);
                    }
                    params.setUrl(actionUrl);
                    // The auth token is copied into the shared PWA session before launch, so the
                    // pending page starts with the current login.
                    PwaSession.getInstance().authToken = IxiAuth.getInstance().getToken();
                    Intent intent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentPendingPwaActivity");
                    intent.putExtra("KEY_ACTIVITY_PARAMS", params);
                    startActivityForResult(intent, 112);
                    break;
                }

                case FAILURE: {
                    showPaymentFailure(paymentStatus.getFailure());
                    break;
                }

                case ERROR: {
                    TrainBookingStatusActivityParams.Type errorFlowType = TrainBookingStatusActivityParams.Type.PAYMENT;
                    TrainBookingStatus status = TrainBookingStatus.PAYMENT_FAILURE;
                    String tripId = preBookResponse.getTripId();
                    TrainPreBookRequest request = preBookResponse.getTrainPreBookRequest();

                    // A 401 means the login is no longer valid. The progress dialog covers the
                    // asynchronous logout, and its callback clears the session, hides the dialog
                    // and shows the non-cancellable session-expired dialog.
                    if (paymentStatus.getResultException().getCode() == 401) {
                        ProgressDialogHelper.show(this);
                        IxiAuth.getInstance().logout(new LogoutCallback() {
                            @Override
                            public final void onLogout() {
                                IxiAuth.getInstance().clearSession();
                                ProgressDialogHelper.hide(TrainPaymentActivity.this);
                                showSessionExpiredDialog(TrainPaymentActivity.this);
                            }
                        });
                    } else if (!StringUtils.isBlank(paymentStatus.getResultException().getMessage())) {
                        BookingRetryMessages bookingRetryMessages = new BookingRetryMessages(paymentStatus.getResultException().getMessage(), getString(R.string.train_payment_error_message), "", "", "", "");
                        handleBookingStatus(new TrainBookingStatusActivityParams(tripId, bookingRetryMessages, status, errorFlowType, request, false, null));
                    } else {
                        showPaymentFailedStatus();
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        }

    }

    /**
     * A successful payment still needs the booking finished on the railway page, so the success's
     * action URL goes to openIrctcPage, whose result comes back under request code 113.
     */
    public final void handlePaymentSuccess(PaymentSuccess paymentSuccess) {
        TrainBookingAnalytics.trackPaymentSuccess(this, preBookResponse);
        String actionUrl = paymentSuccess.getActionUrl();
        paymentSuccess.getMessage().getSubtitle();
        openIrctcPage(actionUrl);
    }

    public final void showConfirmationFragment() {
        // addIfAbsent keyed by the fragment's TAG. The several paths that call this (payment
        // session, zero payment, reuse) therefore leave a single confirmation fragment.
        FragmentUtils.addIfAbsent(getSupportFragmentManager(), TrainBookingConfirmationFragment.TAG, R.id.irctc_train_confirmation_fragment_container, new ConfirmationFragmentProvider(this, 10));
    }

    public final void handlePaymentForm(TrainPaymentFormResponse trainPaymentFormResponse) {
        // Stored before analytics and gateway handling, so the booking-failed page and the saved
        // instance state have it whichever payment UI follows.
        paymentTransactionId = trainPaymentFormResponse.getPaymentTransactionId();
        TrainPreBookResponse response = preBookResponse;
        boolean fromDetails = fromBookingDetails;
        try {
            HashMap<String, Object> map = new HashMap<>();
            TrainPreBookRequest trainPreBookRequest = response.getTrainPreBookRequest();
            TrainInfo trainInfo = response.getTrainPreBookRequest().getTrainInfo();
            TrainBookingAnalytics.addPreBookProperties(response, map);
            TrainBookingAnalytics.addFreeCancellationProperty(map, TrainBookingAnalytics.isFreeCancellationOpted(response));
            // The first availability dated on the travel day gives the status. Entries with null
            // dates are skipped, and when none matches, the key is left out of the event.
            for (TrainAvailability availability : response.getReservationClassDetail().getAvailabilities()) {
                if (availability.getDate() != null
                        && DateUtils.isSameDay(availability.getDate(), trainPreBookRequest.getTravelDate())) {
                    map.put("Train Availability Status", availability.getStatus());
                    break;
                }
            }
            TrainBookingAnalytics.addSourceProperties(this, map);
            TrainBookingAnalytics.addSessionProperties(this, map);
            TrackingDataLoader.loadForTrip(this, response.getTripId(), new PaymentInitiatedTrackingCallback(map, fromDetails, this, response));
            // The Google Analytics checkout event uses the passenger count as quantity, the total
            // fare as price and the travel date formatted as ddMMyyyy as variant.
            Product product = new Product();
            product.setId(trainInfo.getOriginCode() + " - " + trainInfo.getDestinationCode());
            product.setName(trainInfo.getOriginCity() + " - " + trainInfo.getDestinationCity());
            product.setBrand("IRCTC");
            product.setCategory("Trains");
            product.setVariant(DateUtils.format(response.getTrainPreBookRequest().getTravelDate(), "ddMMyyyy"));
            product.setPrice(response.getReservationClassDetail().getCharges().getFareInfo().getTotalFare());
            product.setQuantity(response.getTrainPreBookRequest().getPassengers().size());
            ProductAction action = new ProductAction("checkout");
            action.setTransactionId(response.getTripId());
            action.setTransactionAffiliation(trainInfo.getTrainNumber());
            action.setProductActionList("Train Payment Initiated");
            action.setCheckoutOptions(response.getReservationClassDetail().getReservationClass().getCode());
            JalronoTracker.getInstance().getGoogleAnalyticsModule().sendEcommerceEvent(product, action, getClass().getCanonicalName());
            HashMap<String, Object> facebookParams = new HashMap<>();
            facebookParams.put("fb_content_type", "train");
            facebookParams.put("fb_content_id", trainInfo.getOriginCode() + "-" + trainInfo.getDestinationCode());
            facebookParams.put("fb_currency", response.getReservationClassDetail().getReservationClass().getCode());
            facebookParams.put("fb_search_string",
                    DateUtils.format(response.getTrainPreBookRequest().getTravelDate(), "ddMMyyyy"));
            JalronoTracker.getInstance().sendFacebookEvent(this, "fb_mobile_initiated_checkout", facebookParams);
        } catch (Exception e) {
            CrashLogger.log(e);
        }

        // JUSPAY shows the native payment options. JALRONO_MONEY shows the zero-payment screen with
        // the timer. A missing gateway, or any other gateway, falls through to the web page below.
        if (trainPaymentFormResponse.getGateway() != null) {
            switch (trainPaymentFormResponse.getGateway()) {
                case JUSPAY: {
                    // The gateway form is a map, and its "txnid" entry is cast to String. A
                    // non-string value would fail the cast here.
                    paymentTxnId = (String) trainPaymentFormResponse.getGatewayData().getForm().get("txnid");
                    PaymentInfoParams paymentInfoParams = null;

                    // During a retry, the payment-info title and subtitle that startRetryFlow
                    // built from the failure messages are handed to the new payment options
                    // fragment.
                    if (retryState != null && retryState.retrying) {
                        paymentInfoParams = (PaymentInfoParams) retryState.paymentInfo;
                    }

                    // The zero-payment fragment is removed first, so only one payment UI is on
                    // screen when a retry switches gateways.
                    FragmentUtils.remove(getSupportFragmentManager(), TrainZeroPaymentFragment.TAG);
                    PaymentConfiguration.Builder configurationBuilder = new PaymentConfiguration.Builder();
                    configurationBuilder.showInstantRefundTag = true;
                    PaymentOptionsFragment paymentOptionsFragment = PaymentOptionsFragment.FACTORY.newInstance(paymentTxnId, new PaymentConfiguration(configurationBuilder), paymentInfoParams, false);
                    paymentOptionsFragment.listener = paymentOptionsListener;
                    // commitAllowingStateLoss lets the replace run even after the activity state
                    // was saved, at the cost of not restoring this transaction from that state.
                    getSupportFragmentManager().beginTransaction().replace(R.id.irctc_payment_options_fragment_container, paymentOptionsFragment, PaymentOptionsFragment.FRAGMENT_TAG).commitAllowingStateLoss();
                    return;
                }

                case JALRONO_MONEY: {
                    paymentTxnId = (String) trainPaymentFormResponse.getGatewayData().getForm().get("txnid");
                    // A fully ixiMoney-covered payment needs no gateway UI. The timer,
                    // confirmation, branding and zero-payment fragments are shown here directly,
                    // and the progress dialog is hidden because no payment session callback will
                    // do it.
                    startCountdownTimer(remainingMillis);
                    showConfirmationFragment();
                    showBrandingFragment();
                    showZeroPaymentFragment(false, null);
                    ProgressDialogHelper.hide(this);
                    return;
                }

                default: {
                    break;
                }
            }
        }

        // Gateway missing or not handled natively: fall back to the web payment page
        ProgressDialogHelper.hide(this);
        String str = trainPaymentFormResponse.getFallbackUrl();
        Bundle bundle = BundleBuilder.of("KEY_URL", str, "KEY_TITLE", "Booking Payment");
        // The fallback URL is opened in a generic payment web view. Its callback object receives
        // this activity so that it can report back.
        TrainGenericPaymentWebViewFragment fragment = new TrainGenericPaymentWebViewFragment();
        fragment.callback = new WebViewPaymentCallback(this);
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.irctc_booking_web_view_fragment_container, fragment, TrainGenericPaymentWebViewFragment.TAG).commitAllowingStateLoss();
    }

    public final void openIrctcPage(String actionUrl) {
        // Only a visible free-cancellation selector counts. When the fragment is absent or hidden,
        // the flag sent to the IRCTC page is false.
        FreeCancellationSelectorFragment f = (FreeCancellationSelectorFragment) getSupportFragmentManager().findFragmentByTag(FreeCancellationSelectorFragment.TAG);

        boolean fcVisible = false;
        if (f != null && f.isVisible()) {
            fcVisible = true;
        }

        Intent intent = new Intent(this, TrainIRCTCActivity.class);
        intent.putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", preBookResponse);
        intent.putExtra("FREE_CANCELATION_VISIBLE", fcVisible);
        // These two flags are always true here, whatever this activity's own fromBookingDetails
        // and showPaymentPage fields hold.
        intent.putExtra("FROM_BOOKING_DETAILS", true);
        intent.putExtra("SHOW_PAYMENT_PAGE", true);
        intent.putExtra("KEY_ACTION_URL", actionUrl);
        intent.putExtra("KEY_USER_RETRIED", false);
        intent.putExtra("KEY_POST_BOOK_ERROR_CODE", errorCode);

        // Request code 113. Its many result codes (201 to 212, and 115 for search again) are
        // handled in onActivityResult.
        startActivityForResult(intent, 113);
    }

    public final void openBookingFailedPage(TrainBookingStatusActivityParams trainBookingStatusActivityParams) {
        // Opened by class name. The JS injection success flag and the payment transaction id
        // travel with the status params. This method does not finish the activity; its caller
        // does.
        Intent bookingStatusIntent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainbooking.refunds.ui.BookingFailedActivity");
        bookingStatusIntent.putExtra("KEY_TRAIN_BOOKING_STATUS_PARAMS", trainBookingStatusActivityParams);
        bookingStatusIntent.putExtra("KEY_TRAIN_PAYMENT_TRANSACTION_ID", paymentTransactionId);
        bookingStatusIntent.putExtra("KEY_TRAIN_PREBOOK_RESPONSE", preBookResponse);
        bookingStatusIntent.putExtra("KEY_JS_INJECTION_SUCCESS", jsInjectionViewModel.injectionSuccess);
        startActivity(bookingStatusIntent);
    }

    public final void handleBookingStatus(TrainBookingStatusActivityParams trainBookingStatusActivityParams) {
        // Success and booking-pending statuses open the status page and close this screen.
        // PAYMENT_FAILURE retries in place. PAYMENT_SUCCESS_BOOKING_FAILURE opens the failed page
        // and closes. Any other status is ignored and leaves the screen as it is.
        switch (trainBookingStatusActivityParams.getStatus()) {
            case BOOKING_SUCCESS:
            case PAYMENT_SUCCESS_BOOKING_PENDING: {
                Intent bookingStatusIntent = new Intent(this, TrainBookingStatusActivity.class);
                bookingStatusIntent.putExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS", trainBookingStatusActivityParams);
                startActivity(bookingStatusIntent);
                finish();

                break;
            }
            case PAYMENT_FAILURE: {
                startRetryFlow(trainBookingStatusActivityParams);

                break;
            }
            case PAYMENT_SUCCESS_BOOKING_FAILURE: {
                openBookingFailedPage(trainBookingStatusActivityParams);
                finish();

                break;
            }
            default: {
                break;
            }

        }
    }

    public final void navigateToHome() {
        // Builds a one-intent stack whose flags clear the current task, so the train home screen
        // is the only activity left once this one finishes.
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        Intent trainIntent = new Intent(this, TrainActivity.class);

        Intent intent = new Intent(this, TrainActivity.class);
        trainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        builder.addNextIntent(trainIntent);
        builder.startActivities();
        finish();
        return;
    }

    /**
     * Puts train home under the find-trains screen in a freshly cleared task, so pressing back
     * from search lands on home rather than on this payment screen.
     */
    public final void navigateToTrainSearch() {
        TaskStackBuilder builder = TaskStackBuilder.create(this);
        Intent trainIntent = new Intent(this, TrainActivity.class);

        Intent intent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.FindTrainsActivity");
        trainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        builder.addNextIntent(trainIntent);
        builder.addNextIntent(intent);
        builder.startActivities();
        finish();
    }

    public final void handleBookingFailure(@NonNull String tripId, @NonNull TrainBookingStatus status, BookingRetryMessages bookingRetryMessages, boolean refundFailed) {
        // Built with the BOOKING type and no request. The request is attached afterwards from the
        // current preBookResponse, before handleBookingStatus routes it.
        TrainBookingStatusActivityParams params = new TrainBookingStatusActivityParams(tripId, bookingRetryMessages, status, TrainBookingStatusActivityParams.Type.BOOKING, null, refundFailed, null);
        // Only non-success statuses report a failure with the IRCTC error message from the params'
        // error details.
        if ((params.getStatus()) != TrainBookingStatus.BOOKING_SUCCESS) {
            String irctcError = params.getErrorDetails().getIrctcErrorMessage();
            TrainBookingAnalytics.trackBookingFailure(this, preBookResponse, irctcError);
        }
        params.setTrainPreBookRequest(preBookResponse.getTrainPreBookRequest());
        handleBookingStatus(params);
    }

    public final void handlePreBookResponse(TrainPreBookResponse preBookResponse) {

        initOneTapAndTracking();
        // The bundle stays empty except for BOOKING_PAY_NOW. The REUSE_PAYMENT branches hand this
        // empty bundle to the reuse listener or to the rebook loader.
        Bundle bundle = new Bundle();
        if (preBookResponse.getAction() == TrainPreBookResponse.Action.REUSE_PAYMENT) {
            // When showPaymentPage is set, the reuse payment is confirmed on this screen.
            // Otherwise the rebook loader fetches a URL and goes straight to the railway page.
            if (showPaymentPage) {
                startCountdownTimer(remainingMillis);
                showConfirmationFragment();
                showZeroPaymentFragment(true, bundle);
                showBrandingFragment();
                // Only this branch copies the parameter into the field. The other branches use the
                // parameter and leave the field as it was.
                this.preBookResponse = preBookResponse;
                ProgressDialogHelper.hide(this);
            } else {
                // Both loaders share id 0. restartLoader replaces whatever loader held that id
                // with one built by the callbacks passed, and forceLoad starts the request at
                // once.
                getSupportLoaderManager().restartLoader(0, bundle, rebookLoaderCallbacks).forceLoad();
            }
        } else if (preBookResponse.getAction() == TrainPreBookResponse.Action.HOME_PAGE) {
            if (preBookResponse.getMessage() != null) {
                // The toast uses the application context, so it stays on screen after
                // navigateToHome finishes this activity.
                Toast.makeText(getApplicationContext(), preBookResponse.getMessage(), Toast.LENGTH_LONG).show();
            }
            navigateToHome();
            return;
        } else if (preBookResponse.getAction() == TrainPreBookResponse.Action.BOOKING_PAY_NOW) {
            // Jalrono money amounts must already be computed. onCreate and onPreBookResponseUpdated
            // run computeIxiMoneyUsage before this.
            bundle.putString("KEY_TRIP_ID", preBookResponse.getTripId());
            bundle.putLong("KEY_JALRONO_MONEY_USED", ixiMoneyUsed);
            bundle.putLong("KEY_JALRONO_MONEY_MAX_USED", ixiMoneyMaxUsed);
            getSupportLoaderManager().restartLoader(0, bundle, paymentFormLoaderCallbacks).forceLoad();
        } else {
            navigateToTrainSearch();
            return;
        }
    }

    /**
     * Called just before each login or booking retry from the railway and Aadhaar results. With
     * showPaymentPage cleared, a later REUSE_PAYMENT response goes through the rebook loader
     * instead of showing the payment page.
     */
    public final void resetRetryState() {
        failureVisibilityTime = 0L;
        showPaymentPage = false;
    }

    public final void startRetryFlow(TrainBookingStatusActivityParams trainBookingStatusActivityParams) {
        // A fresh state object is made for each failure. retrying is set now, and retriedAt is
        // stamped only when the retried pre-book response reaches preBookObserver.
        retryState = new RetryState();
        retryState.retrying = true;
        // The failure title and subtitle are kept here so that handlePaymentForm can pass them to
        // the next JUSPAY payment options fragment.
        retryState.paymentInfo = new PaymentInfoParams(trainBookingStatusActivityParams.getRetryMessages().getTitle(), trainBookingStatusActivityParams.getRetryMessages().getSubtitle());
        BookingRetryViewModel viewModel = bookingRetryViewModel;
        String tripId = trainBookingStatusActivityParams.getTripId();
        // The retry response is parsed as a Resource of TrainPreBookResponse.
        viewModel.fetchBookingRetry(tripId);
    }

    /**
     * Receives the JUSPAY options fragment's events. Statuses go to handlePaymentStatus, session
     * arrival builds the rest of the screen, and loading changes toggle the loaders. Page errors
     * and analytics events are ignored.
     */
    public PaymentOptionsFragment.Listener paymentOptionsListener = new PaymentOptionsFragment.Listener() {
        @Override
        public final void onPaymentStatus(PaymentStatus paymentStatus, String byVpaSuffix) {
            handlePaymentStatus(paymentStatus);
        }

        @Override
        public final void onPageError(Throwable error) {

        }

        @Override
        public final void onSessionReceived(String rawResponse, PaymentSession paymentSession) {
            // The rest of the screen appears only once a payment session exists. The timer call
            // does nothing when a timer is already running.
            showConfirmationFragment();
            startCountdownTimer(remainingMillis);
            showBrandingFragment();
            ProgressDialogHelper.hide(TrainPaymentActivity.this);
        }

        @Override
        public final void onLoadingChanged(boolean isLoading) {
            // Before the confirmation fragment exists, the inline options loader is shown. After
            // that, a progress dialog is used. When loading stops, both are hidden, whichever was
            // used.
            if (isLoading && getSupportFragmentManager().findFragmentByTag(TrainBookingConfirmationFragment.TAG) == null) {
                ViewUtils.setVisibility(new View[]{findViewById(R.id.layout_payment_options_loader)}, View.VISIBLE);
            } else if (isLoading) {
                ProgressDialogHelper.show(TrainPaymentActivity.this);
            } else {
                ViewUtils.hide(findViewById(R.id.layout_payment_options_loader));
                ProgressDialogHelper.hide(TrainPaymentActivity.this);
            }
        }

        @Override
        public final void onAnalyticsEvent(String action, String label) {

        }
    };

    public final void showZeroPaymentFragment(boolean isReuse, Bundle bundle) {
        // The options fragment is removed first, so only one payment UI is shown. This mirrors
        // handlePaymentForm's JUSPAY branch, which removes this fragment.
        FragmentUtils.remove(getSupportFragmentManager(), PaymentOptionsFragment.FRAGMENT_TAG);
        String buttonText = preBookResponse.getReservationClassDetail().getCharges().getDisplayHeader().getPayCta();
        // The CTA text comes from the fare's display header. A null or blank value falls back to
        // the string resource.
        if (buttonText == null || StringUtils.isBlank(buttonText)) {
            buttonText = getString(R.string.pay_zero_cta);
        }
        TrainZeroPaymentFragment trainZeroPaymentFragment = new TrainZeroPaymentFragment();
        Bundle arguments = new Bundle();
        arguments.putString("PAYMENT_CTA", buttonText);
        trainZeroPaymentFragment.setArguments(arguments);
        // The reuse path gets a listener holding the pre-book bundle. A normal zero payment gets
        // the listener constructed with the activity and a 10.
        if (isReuse) {
            trainZeroPaymentFragment.listener = new ReusePaymentListener(this, bundle);
        } else {
            trainZeroPaymentFragment.listener = new ZeroPaymentListener(this, 10);
        }
        // replaceIfAbsent with the fragment's TAG: when a zero-payment fragment is already shown,
        // the one built above is not added.
        FragmentUtils.replaceIfAbsent(getSupportFragmentManager(), TrainZeroPaymentFragment.TAG, R.id.fl_jalrono_money_payment, new FragmentSupplier(trainZeroPaymentFragment, 11));
    }

    public LoaderManager.LoaderCallbacks paymentFormLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public final Loader<Resource<TrainPaymentFormResponse, ResultException>> onCreateLoader(int id, Bundle args) {
            // Every gateway the app knows is offered, in the enum's declaration order. The
            // response's gateway then picks the branch in handlePaymentForm.
            ArrayList<String> list = new ArrayList<>();
            for (TrainPaymentGateway trainPaymentGateway : TrainPaymentGateway.values()) {
                list.add(trainPaymentGateway.getCode());
            }
            // Bundle.getLong returns 0 for missing keys, so a bundle without the ixiMoney amounts
            // requests a form with no ixiMoney use.
            TrainPaymentFormRequest trainPaymentFormRequest = new TrainPaymentFormRequest("TRAIN", args.getString("KEY_TRIP_ID"), list, args.getLong("KEY_JALRONO_MONEY_USED"), args.getLong("KEY_JALRONO_MONEY_MAX_USED"));
            return new TrainPaymentFormLoader(TrainPaymentActivity.this, trainPaymentFormRequest);
        }

        @Override
        public final void onLoadFinished(Loader loader, Object data) {
            Resource resource = (Resource) data;
            // A form error shows its message and sends the user back to train search, clearing the
            // task. Only a successful resource reaches handlePaymentForm.
            if (resource.hasError()) {
                resource.error.getMessage();
                Toast.makeText(TrainPaymentActivity.this, resource.error.getMessage(), Toast.LENGTH_SHORT).show();
                navigateToTrainSearch();
            } else if (resource.isSuccess()) {
                handlePaymentForm((TrainPaymentFormResponse) resource.data);
            }
        }

        @Override
        public final void onLoaderReset(Loader loader) {
        }
    };

    public LoaderManager.LoaderCallbacks rebookLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @NonNull
        @Override
        public final Loader<Resource<TrainRebookResponse, ResultException>> onCreateLoader(int id, @Nullable Bundle args) {
            // The trip id is read from the current preBookResponse at the moment the loader is
            // created.
            return new TrainRebookLoader(TrainPaymentActivity.this, preBookResponse.getTripId());
        }

        @Override
        public final void onLoadFinished(@NonNull Loader loader, Object data) {
            Resource resource = (Resource) data;
            // The progress dialog is hidden before branching, so both outcomes start with it
            // dismissed.
            ProgressDialogHelper.hide(TrainPaymentActivity.this);
            if (resource.hasError()) {
                String message = resource.error.getMessage();
                // A failed rebook stops the timer and hides it. The reference is left non-null, so
                // startCountdownTimer still sees a timer afterwards.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                ((LinearLayout) findViewById(R.id.ll_countdown_timer_container)).setVisibility(View.GONE);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(TrainBookingConfirmationFragment.TAG);
                // With the confirmation fragment present, a non-cancellable dialog offers retry
                // and go back, both wired to that fragment. Without it, a toast is shown and the
                // screen closes.
                if (fragment != null) {
                    TrainBookingConfirmationFragment confirmationFragment = (TrainBookingConfirmationFragment) fragment;
                    View view = LayoutInflater.from(confirmationFragment.getContext()).inflate(R.layout.train_dialog_generic, null);
                    AlertDialog dialog = new AlertDialog.Builder(view.getContext()).setCancelable(false).setView(view).show();
                    Button positiveButton = view.findViewById(R.id.btn_positive);
                    positiveButton.setText(confirmationFragment.getString(R.string.retry));
                    positiveButton.setOnClickListener(new RetryClickListener(dialog, confirmationFragment, 4));
                    Button negativeButton = view.findViewById(R.id.btn_negative);
                    negativeButton.setVisibility(View.VISIBLE);
                    negativeButton.setText(confirmationFragment.getString(R.string.go_back));
                    negativeButton.setOnClickListener(new GoBackClickListener(dialog, confirmationFragment, 2));
                    ((TextView) view.findViewById(R.id.tv_subtitle)).setText(message);
                } else {
                    Toast.makeText(getBaseContext(), message, Toast.LENGTH_LONG).show();
                    finish();
                }
                String action = EventAction.RETRY_BOOKING.getAction();
                String failureMessage = resource.error.getMessage();
                // Both outcomes of the retry-booking event are tracked only when the payment page
                // was being shown.
                if (showPaymentPage) {
                    TrainBookingAnalytics.trackBookingEvent(action, "Failure", failureMessage, preBookResponse, TrainPaymentActivity.this);
                }
            } else {
                TrainRebookResponse rebookResponse = (TrainRebookResponse) resource.data;
                // The new transaction id replaces the previous one before the IRCTC page opens
                // with the rebook URL.
                paymentTransactionId = rebookResponse.getPaymentTransactionId();
                TrainPreBookResponse response = preBookResponse;
                try {
                    HashMap<String, Object> map = new HashMap<>();
                    TrainBookingAnalytics.addPreBookProperties(response, map);
                    TrainBookingAnalytics.addFreeCancellationProperty(map, TrainBookingAnalytics.isFreeCancellationOpted(response));
                    TrainBookingAnalytics.addSourceProperties(TrainPaymentActivity.this, map);
                    TrainBookingAnalytics.addSessionProperties(TrainPaymentActivity.this, map);
                    TrainBookingAnalytics.sendEvent(TrainPaymentActivity.this, "Train Retry Initiated", map);
                } catch (Exception e) {
                    CrashLogger.log(e);
                }
                String action = EventAction.RETRY_BOOKING.getAction();
                if (showPaymentPage) {
                    TrainBookingAnalytics.trackBookingEvent(action, "Success", "", preBookResponse, TrainPaymentActivity.this);
                }
                openIrctcPage(rebookResponse.getUrl());
            }
        }

        @Override
        public final void onLoaderReset(@NonNull Loader loader) {
        }
    };

    public final BookingErrorListener errorListener = new BookingErrorListener() {
        @Override
        public final void onError(ResultException exception) {
            // Errors with code 25687 or 21061, and errors with an empty message, are ignored here.
            // Any other error shows its message and closes the screen.
            if (exception.getCode() != 25687 && exception.getCode() != 21061 && StringUtils.isNotEmpty(exception.getMessage())) {
                Toast.makeText(TrainPaymentActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                finish();
            }
        }

        @Override
        public final void onStart() {

        }

        @Override
        public final void onComplete() {

        }
    };

    public final void startCountdownTimer(Long milliSeconds) {

        // Views are looked up before the early return. The anonymous timer below captures them, so
        // they must stay in the layout for the timer's lifetime.
        final LinearLayout countdownTimerContainer = findViewById(R.id.ll_countdown_timer_container);
        final TextView countdownTextView = findViewById(R.id.tv_countdown_timer);
        final ImageView timerImageview = findViewById(R.id.iv_timer_icon);

        if (countDownTimer != null) {
            return;
        }

        // Ticks once a second. onTick keeps remainingMillis current, so other code can read the
        // live time left.
        countDownTimer = new CountDownTimer(milliSeconds, TimeUnit.SECONDS.toMillis(1L)) {
            @Override
            public final void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                remainingSeconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                // With the default 180, the icon turns red at 179 seconds left and stays red,
                // because only the start of a timer sets it back to green.
                if (warningIntervalSeconds > remainingSeconds) {
                    timerImageview.setImageDrawable(ContextCompat.getDrawable(TrainPaymentActivity.this, R.drawable.ic_timer_red));
                }
                // Minutes and leftover seconds: 125400 ms gives 2 minutes and 125 − 120 = 5
                // seconds, shown as "02:05".
                String text = String.format(Locale.getDefault(), "%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                        remainingSeconds - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                );
                countdownTextView.setText(text);
            }

            @Override
            public final void onFinish() {
                EventTracker.track(null, "Booking Review Page", "timer_expired", null);
                countdownTimerContainer.setVisibility(View.GONE);
                Fragment confirmationFragment = getSupportFragmentManager().findFragmentByTag(TrainBookingConfirmationFragment.TAG);
                if (confirmationFragment != null) {
                    ((TrainBookingConfirmationFragment) confirmationFragment).onSessionExpired("");
                }

                TrainBookingConfirmationFragment trainBookingConfirmationFragment = (TrainBookingConfirmationFragment) getSupportFragmentManager().findFragmentByTag(TrainBookingConfirmationFragment.TAG);
                if (trainBookingConfirmationFragment != null) {
                    TrainBookingConfirmationViewModel viewModel = trainBookingConfirmationFragment.getViewModel();
                    // The confirmation view model's pending tasks are cancelled, skipping null
                    // entries, and its session is marked inactive. Requests started before expiry
                    // are stopped this way.
                    for (CancellableTask task : (ArrayList<CancellableTask>) (ArrayList) viewModel.getPendingList()) {
                        if (task != null) {
                            task.cancel(null);
                        }
                    }
                    viewModel.getSessionActive().setValue(Boolean.FALSE);
                }
            }
        };
        // Each new timer starts with the green icon, which resets the red one left by an earlier
        // timer.
        timerImageview.setImageDrawable(ContextCompat.getDrawable(TrainPaymentActivity.this, R.drawable.ic_timer_green));
        countDownTimer.start();
        countdownTimerContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 153 (Aadhaar page) is handled in the else branch at the bottom. Requests 111 and
        // 112 return from inside the switch. Requests 113 and 114 fall through to the search-again
        // check for result 115.
        if (requestCode != 153) {
            switch (requestCode) {
                case 111:
                    // For request 111, result codes 112, 113 and 317 carry a payment status. 114
                    // closes the screen. Any other result is ignored.
                    if (resultCode != 112 && resultCode != 113 && resultCode != 317) {
                        if (resultCode == 114) {
                            // Only during a retry does this report the refreshed pre-book response
                            // and the session time still left back to the caller. Example: a
                            // timeout of 600000 ms with retryState.retriedAt stamped 120000 ms ago reports
                            // 480000 ms.
                            if (retryState != null && retryState.retrying) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("KEY_NEW_PREBOOK_RESPONSE", preBookResponse);
                                long irctcSessionTimeoutInMillis = preBookResponse.getIrctcSessionTimeoutInMillis();
                                // retryState.retriedAt is stamped with the wall-clock time in
                                // preBookObserver when a retried pre-book arrives.
                                Long retryTimestamp = (Long) retryState.retriedAt;
                                Long elapsedMillis;
                                if (retryTimestamp != null) {
                                    elapsedMillis = System.currentTimeMillis() - retryTimestamp.longValue();
                                } else {
                                    elapsedMillis = 0L;
                                }
                                resultIntent.putExtra("KEY_NEW_TIME_REMAINING", irctcSessionTimeoutInMillis - elapsedMillis.longValue());
                                // RESULT_CANCELED with data tells the caller to use the refreshed
                                // response and the time left instead of its own copies.
                                setResult(RESULT_CANCELED, resultIntent);
                            }
                            finish();
                        }
                        return;
                    }
                    // data must be present here. A missing KEY_PAYMENT_STATUS extra gives null,
                    // which handlePaymentStatus treats as a failure.
                    handlePaymentStatus((PaymentStatus) data.getSerializableExtra("KEY_PAYMENT_STATUS"));
                    return;
                case 112:
                    switch (resultCode) {
                        // The pending page resolved to success. The search source is tagged, and
                        // the flow continues to the railway page as for a direct success.
                        case 162: {
                            PaymentStatus paymentStatus = (PaymentStatus) data.getSerializableExtra("KEY_PAYMENT_STATUS_AFTER_PENDING");
                            TrainBookingTrackingHelper.setProperty(this, "Search_Source", "payment_pending_autoredirect");
                            handlePaymentSuccess(paymentStatus.getSuccess());
                            return;
                        }
                        // The pending page resolved to failure, which starts the retry flow
                        // through showPaymentFailure.
                        case 163: {
                            PaymentStatus paymentStatus = (PaymentStatus) data.getSerializableExtra("KEY_PAYMENT_STATUS_AFTER_PENDING");
                            showPaymentFailure(paymentStatus.getFailure());
                            return;
                        }
                        case 164: {
                            // With no trip id, the user can only search again. With one, the stack
                            // rebuilds home on tab 4, the transaction list and that trip's
                            // details, in that back order.
                            String tripId = data.getStringExtra("KEY_TRIP_ID_AFTER_PENDING");
                            if (StringUtils.isEmpty(tripId)) {
                                showRetryAlert();
                                return;
                            }

                            TaskStackBuilder builder = TaskStackBuilder.create(this);
                            Intent trainIntent = new Intent(this, TrainActivity.class);
                            trainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            trainIntent.putExtra("KEY_SELECTED_TAB", 4);
                            builder.addNextIntent(trainIntent);
                            Intent transactionActivityIntent = new Intent(this, TransactionActivity.class);
                            transactionActivityIntent.putExtra("KEY_CURRENT_TAB", "ALL");
                            builder.addNextIntent(transactionActivityIntent);

                            Intent transactionDetailIntent = new Intent(this, TransactionDetailActivityOld.class);
                            transactionDetailIntent.putExtra("KEY_TRIP_ID", tripId);
                            builder.addNextIntent(transactionDetailIntent);
                            builder.startActivities();
                            finish();
                            return;
                        }
                        default:
                            return;
                    }
                case 113:
                    switch (resultCode) {
                        case 201:
                            // The railway page booked the ticket: the status page opens.
                            handleBookingStatus((TrainBookingStatusActivityParams) data.getSerializableExtra("KEY_TRAIN_BOOKING_STATUS_PARAMS"));
                            break;
                        case 202: {
                            String tripId = data.getStringExtra("tripId");
                            bookingStatusViewModel.fetchBookingDetails(new BookingStatusViewModel.TripRequest(tripId));
                            break;
                        }
                        case 203: {
                            // Result 203 is a completed booking. All success analytics run first
                            // in one try, then the status is updated through the status view
                            // model, so a tracking failure cannot block the update.
                            String tripId = data.getStringExtra("tripId");
                            String passwordSource = data.getStringExtra("password");
                            String trainBookingStatus = data.getStringExtra("trainBookingStatus");
                            boolean retried = data.getBooleanExtra("retried", false);
                            Long timeTaken = data.getLongExtra("timeTaken", 0L);
                            IrctcPasswordSmsParser.PasswordSms sms;
                            if (data.hasExtra("passwordSms")) {
                                sms = (IrctcPasswordSmsParser.PasswordSms) data.getSerializableExtra("passwordSms");
                            } else {
                                sms = null;
                            }
                            TrainPreBookResponse response = preBookResponse;
                            try {
                                HashMap<String, Object> map = new HashMap<>();
                                TrainInfo trainInfo = response.getTrainPreBookRequest().getTrainInfo();
                                TrainBookingAnalytics.addPreBookProperties(response, map);
                                map.put("Password Source", passwordSource);
                                if (sms != null) {
                                    map.put("Sms Sender", sms.getSender());
                                    map.put("Regex Enabled", sms.getRegexEnabled());
                                }
                                map.put("IRCTC Page Retried", retried);
                                if (JsInjectionRemoteConfig.getIRCTCBookingPageConfig() != null) {
                                    map.put("Captcha Enabled",
                                            JsInjectionRemoteConfig.getIRCTCBookingPageConfig().getAutoFillCaptcha());
                                }
                                TrainBookingAnalytics.addUserProperties(this, map);
                                // The nested try keeps a failure reading the stored tracking
                                // properties from skipping the other success events.
                                try {
                                    HashMap trackingProperties = TrainBookingTrackingHelper.getProperties(this);
                                    if (trackingProperties != null) {
                                        String paymentSource = (String) trackingProperties.get("train_imm_payment_source");
                                        if (paymentSource != null) {
                                            map.put("Payment source", paymentSource);
                                        }
                                    }
                                } catch (Exception e) {
                                    CrashLogger.log(e);
                                }
                                if (timeTaken != null) {
                                    map.put("Time Taken After Submit", timeTaken);
                                }
                                TrainBookingAnalytics.addSessionProperties(this, map);
                                TrainBookingAnalytics.addSourceProperties(this, map);
                                boolean freeCancellationOpted = TrainBookingAnalytics.isFreeCancellationOpted(response);
                                TrainBookingAnalytics.addFreeCancellationProperty(map, freeCancellationOpted);
                                // Free-cancellation bookings also send an assured-booking event to
                                // Firebase and through the analytics helper.
                                if (freeCancellationOpted) {
                                    JalronoTracker.getInstance().getFirebaseAnalyticsModule()
                                            .logEvent("train_assured_booking_success", map);
                                    TrainBookingAnalytics.sendAssuredBookingEvent(this, map);
                                }
                                // Sent only when the helper properties put an "Alternate Route"
                                // value of "Top Card" or "In List" into the map.
                                if (map.get("Alternate Route") != null && ("Top Card"
                                        .equals(map.get("Alternate Route"))
                                        || "In List".equals(map.get("Alternate Route")))) {
                                    JalronoTracker.getInstance().getFirebaseAnalyticsModule()
                                            .logEvent("train_jugaad_booking_success_1", map);
                                }
                                // The quota is appended to the event name, so a quota Q gives
                                // "train_boooking_success_Q". No event is sent when the quota
                                // property is unset.
                                String quota = (String) TrainBookingTrackingHelper.getProperties(this).get("Train Booking Quota");
                                if (quota != null) {
                                    JalronoTracker.getInstance().getFirebaseAnalyticsModule()
                                            .logEvent("train_boooking_success_" + quota, map);
                                }
                                TrainBookingAnalytics.sendEvent(this, "Train Booking Success", map);
                                JalronoTracker.getInstance().sendBranchEvent("Train Booking Success", map);
                                // A copy, so the revenue and booking id keys go only to the adjust
                                // event and not to the map already sent elsewhere.
                                HashMap<String, Object> adjustParams = new HashMap<>(map);
                                adjustParams.put("adjustRevenue",
                                        response.getReservationClassDetail().getCharges().getFareInfo().getTotalFare());
                                adjustParams.put("adjustBookingId", response.getTripId());
                                JalronoTracker.getInstance().getAdjustModule().trackEvent(AdjustEventTokens.TOKENS.get("Train Book"), adjustParams);
                                Product product = new Product();
                                product.setId(trainInfo.getOriginCode() + " - " + trainInfo.getDestinationCode());
                                product.setName(trainInfo.getOriginCity() + " - " + trainInfo.getDestinationCity());
                                product.setBrand("IRCTC");
                                product.setCategory("Trains");
                                product.setVariant(DateUtils.format(response.getTrainPreBookRequest()
                                        .getTravelDate(), "ddMMyyyy"));
                                product.setPrice(response.getReservationClassDetail().getCharges().getFareInfo()
                                        .getTotalFare());
                                product.setQuantity(response.getTrainPreBookRequest().getPassengers().size());
                                // Revenue is the jalrono service charge rounded to a whole number;
                                // for example, 17.6 becomes 18.
                                int revenue = (int) Math.round(response.getReservationClassDetail().getCharges().getFareInfo()
                                        .getJalronoServiceCharge().doubleValue());
                                ProductAction action = new ProductAction("purchase");
                                action.setTransactionId(response.getTripId());
                                action.setTransactionAffiliation(trainInfo.getTrainNumber());
                                action.setTransactionRevenue(revenue);
                                action.setProductActionList("Train Booking Success");
                                action.setCheckoutOptions(response.getReservationClassDetail().getReservationClass()
                                        .getCode());
                                JalronoTracker.getInstance().getGoogleAnalyticsModule()
                                        .sendEcommerceEvent(product, action, getClass().getCanonicalName());
                                JalronoTracker.getInstance()
                                        .sendAdWordsConversionEvent("YOUR_ADWORDS_CONVERSION_LABEL", revenue, true);
                                HashMap<String, Object> facebookParams = new HashMap<>();
                                facebookParams.put("fb_content_type", "train");
                                facebookParams.put("fb_content_id", trainInfo.getOriginCode() + "-" + trainInfo.getDestinationCode());
                                facebookParams.put("fb_currency",
                                        response.getReservationClassDetail().getReservationClass().getCode());
                                facebookParams.put("fb_search_string",
                                        DateUtils.format(response.getTrainPreBookRequest().getTravelDate(),
                                        "ddMMyyyy"));
                                JalronoTracker.getInstance()
                                        .sendFacebookPurchaseEvent(this, new BigDecimal(revenue),
                                        Currency.getInstance("INR"), facebookParams);
                            } catch (Exception e) {
                                CrashLogger.log(e);
                            }
                            // The status string from the railway page is mapped to the enum before
                            // the view model records it for this trip.
                            TrainBookingStatus status = TrainBookingStatus.fromString(trainBookingStatus);
                            bookingStatusViewModel.updateBookingStatus(new BookingStatusViewModel.StatusUpdate(tripId, status));
                            break;
                        }
                        case 204: {
                            // Result 204 opens the status page with the error params the railway
                            // page returned and closes this screen.
                            TrainBookingStatusActivityParams params = (TrainBookingStatusActivityParams) data.getSerializableExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS");
                            Intent bookingStatusIntent = new Intent(this, TrainBookingStatusActivity.class);
                            bookingStatusIntent.putExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS", params);
                            startActivity(bookingStatusIntent);
                            finish();
                            break;
                        }
                        case 205:
                            // Result 205 is a payment failure reported by the railway page. It
                            // goes through the same retry as in-app failures.
                            startRetryFlow((TrainBookingStatusActivityParams) data.getSerializableExtra("KEY_TRAIN_BOOKING_ERROR_PARAMS"));
                            break;
                        case 206: {
                            // Result 206 is a pending booking. After a "Train Booking Pending"
                            // event, the task is cleared and rebuilt as home under the refund page
                            // in pending mode.
                            PostBookResponse postBookResponse = (PostBookResponse) data.getSerializableExtra("KEY_POST_BOOK_DATA");
                            TrainPreBookResponse response = preBookResponse;
                            String irctcErrorMessage = postBookResponse.getIrctcErrorMessage();
                            try {
                                HashMap<String, Object> map = new HashMap<>();
                                TrainBookingAnalytics.addPreBookProperties(response, map);
                                TrainBookingAnalytics.addFreeCancellationProperty(map, TrainBookingAnalytics.isFreeCancellationOpted(response));
                                map.put("Trip ID", response.getTripId());
                                if (irctcErrorMessage != null && !irctcErrorMessage.isEmpty()) {
                                    map.put("Reason", irctcErrorMessage);
                                }
                                TrainBookingAnalytics.addSourceProperties(this, map);
                                JalronoTracker.getInstance().getCleverTapModule()
                                        .pushEvent("Train Booking Pending", map);
                            } catch (Exception e) {
                                CrashLogger.log(e);
                            }
                            TaskStackBuilder builder = TaskStackBuilder.create(this);
                            Intent trainIntent = new Intent(this, TrainActivity.class);

                            Intent intent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainbooking.postbook.PostBookingRefundActivity");
                            intent.putExtra("KEY_POST_BOOK_DATA", (PostBookResponse) data.getSerializableExtra("KEY_POST_BOOK_DATA"));
                            intent.putExtra("KEY_TRIP_ID", preBookResponse.getTripId());
                            intent.putExtra("KEY_PRE_BOOK_RESPONSE", preBookResponse);
                            intent.putExtra("KEY_BOOKING_ERROR_RESPONSE_MODE", "MODE_BOOKING_PENDING");
                            trainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                            builder.addNextIntent(trainIntent);
                            builder.addNextIntent(intent);
                            builder.startActivities();
                            finish();
                            break;
                        }
                        case 207: {
                            // Result 207 retries after a booking failure. The progress dialog
                            // covers the call, and the search source is tagged "Booking Failure
                            // Retry".
                            ProgressDialogHelper.show(this);
                            PostBookResponse postBookResponse = (PostBookResponse) data.getSerializableExtra("postBookResponse");
                            String tripId = data.getStringExtra("tripId");
                            String loginId = data.getStringExtra("loginId");
                            TrainPreBookRequest preBookRequest = (TrainPreBookRequest) data.getSerializableExtra("trainPreBookRequest");
                            TrainBookingAnalytics.trackBookingFailure(this, preBookResponse, postBookResponse.getIrctcErrorMessage());
                            TrainBookingTrackingHelper.setProperty(this, "Search_Source", "Booking Failure Retry");
                            showPaymentPage = true;
                            JSONObject remoteConfig = RemoteConfig.getInstance().getJSONObject("bookingFailureConfigV2", null);
                            // The visibility time comes from remote config when the key is
                            // present; otherwise it is 2000.
                            failureVisibilityTime = JsonUtils.has(remoteConfig, "visibilityTime") ? JsonUtils.getLong(remoteConfig, "visibilityTime", 2000L)
                                    : 2000L;
                            RetryResponse retryRes = postBookResponse.getRetryResponse();
                            BookingFailureLoaderUI loaderConfig;
                            // The failure loader shows the retry response's title and subtitle,
                            // with an empty string for any missing value. Without a retry
                            // response, no loader config is set.
                            if (retryRes != null) {
                                DisplayData displayData = retryRes.getDisplayData();
                                String title;
                                if (displayData == null || (title = displayData.getTitle()) == null) {
                                    title = "";
                                }
                                DisplayData subtitleDisplayData = retryRes.getDisplayData();
                                String subtitle;
                                if (subtitleDisplayData == null || (subtitle = subtitleDisplayData.getSubtitle()) == null) {
                                    subtitle = "";
                                }
                                loaderConfig = new BookingFailureLoaderUI(title, subtitle, 0, 4, null);
                            } else {
                                loaderConfig = null;
                            }
                            // The animation depends on whether the post-book response has
                            // immEnabled. It is applied only when a loader config exists.
                            if (postBookResponse.getImmEnabled()) {
                                if (loaderConfig != null) {
                                    loaderConfig.animationRes = R.raw.sendmoney_imm;
                                }
                            } else if (loaderConfig != null) {
                                loaderConfig.animationRes = R.raw.sendmoney_jalrono;
                            }
                            // The loader config and the cleared retry source are set on the view
                            // model before retryBooking, so the retry's loading UI uses them.
                            bookingViewModel.loaderUi = loaderConfig;
                            bookingViewModel.retrySource = null;
                            bookingViewModel.retryBooking(tripId, loginId, preBookRequest);
                            break;
                        }
                        case 208: {
                            String tripId = data.getStringExtra("tripId");
                            String loginId = data.getStringExtra("loginId");
                            TrainPreBookRequest preBookRequest = (TrainPreBookRequest) data.getSerializableExtra("trainPreBookRequest");
                            // Result 208 retries the same booking without the failure loader
                            // config, then clears the retry state.
                            ProgressDialogHelper.show(this);
                            bookingViewModel.retryBooking(tripId, loginId, preBookRequest);
                            resetRetryState();
                            break;
                        }
                        case 209: {
                            data.getStringExtra("errorCode");
                            TrainBookingTrackingHelper.setProperty(this, "Search_Source", data.getStringExtra("Search Source"));
                            String tripId = data.getStringExtra("tripId");
                            String irctcId = data.getStringExtra("irctcId");
                            // Result 209 retries with a different login. The stored error code is
                            // cleared so the next IRCTC page is not sent the old one.
                            errorCode = "";
                            bookingViewModel.retryWithLogin(tripId, irctcId);
                            resetRetryState();
                            break;
                        }
                        case 210: {
                            // Result 210 opens the Aadhaar page in post-book mode with request
                            // code 153. Its results come back in the else branch at the bottom.
                            this.errorCode = data.getStringExtra("errorCode");
                            String tripId = data.getStringExtra("tripId");
                            String loginId = data.getStringExtra("loginId");
                            PostBookResponse postBookResponse = (PostBookResponse) data.getSerializableExtra("postBookResponse");
                            TrainBookingAnalytics.trackErrorAction(this, "Aadhaar link", "Success", preBookResponse, "Aadhaar Error");
                            String currentErrorCode = this.errorCode;
                            Intent intent = new Intent(this, AadhaarLinkWebViewActivity.class);
                            intent.putExtra("KEY_MODE", AadhaarLinkWebViewActivity.MODE.POST_BOOK);
                            intent.putExtra("KEY_ERROR_CODE", currentErrorCode);
                            intent.putExtra("TRIP_ID", tripId);
                            intent.putExtra("ERROR_CODE", loginId);
                            startActivityForResult(intent, 153);
                            break;
                        }
                        case 211: {
                            ProgressDialogHelper.show(this);
                            String tripId = data.getStringExtra("tripId");
                            String loginId = data.getStringExtra("loginId");
                            this.errorCode = data.getStringExtra("errorCode");
                            // Result 211 records the alternate-ID retry source in the shared
                            // static retry data, then retries with the new login.
                            PostBookRetryData.retrySource = "retry_with_alternate_ID_from_IRCTC_page_aadhaar";
                            PostBookResponse postBookResponse = (PostBookResponse) data.getSerializableExtra("postBookResponse");
                            TrainBookingAnalytics.trackErrorAction(this, "Change ID", "Success", preBookResponse, "Aadhaar Error");
                            resetRetryState();
                            bookingViewModel.retryWithLogin(tripId, loginId);
                            break;
                        }
                        case 212: {
                            // Result 212 opens the refund page for a failed booking with request
                            // code 114. Its result 115 reaches the search-again check below.
                            Intent refundIntent = new Intent().setClassName(this, "com.jalrono.train.ixitrain.trainbooking.postbook.PostBookingRefundActivity");
                            refundIntent.putExtra("KEY_POST_BOOK_DATA", (PostBookResponse) data.getSerializableExtra("KEY_POST_BOOK_DATA"));
                            refundIntent.putExtra("KEY_TRIP_ID", preBookResponse.getTripId());
                            refundIntent.putExtra("KEY_PRE_BOOK_RESPONSE", preBookResponse);
                            refundIntent.putExtra("KEY_BOOKING_ERROR_RESPONSE_MODE", "MODE_BOOKING_FAILURE");
                            startActivityForResult(refundIntent, 114);
                            break;
                        }
                        default:
                            break;
                    }
                    break;
                case 114:
                    break;
                default:
                    return;
            }
            // Reached only from requests 113 and 114, because 111, 112 and unknown codes return
            // earlier. Result 115 restarts search.
            if (resultCode == 115) {
                TrainBetweenSearchRequest trainBetweenSearchRequest = SearchHistory.getLastSearchRequest(this);
                // When there is no saved search, one is built from this trip's stations and travel
                // date.
                if (trainBetweenSearchRequest == null) {
                    TrainInfo trainInfo = preBookResponse.getTrainPreBookRequest().getTrainInfo();
                    Station fromStation = Station.newInstance(trainInfo.getOriginCity(), trainInfo.getOriginCode(), null);
                    Station toStation = Station.newInstance(trainInfo.getDestinationCity(), trainInfo.getDestinationCode(), null);
                    trainBetweenSearchRequest = TrainBetweenSearchRequest.build(fromStation, toStation, preBookResponse.getTrainPreBookRequest().getTravelDate(), false);
                }
                Intent trainMultiProductIntent = TrainMultiProductActivity.createIntent(this, trainBetweenSearchRequest, PostBookErrorHelper.ACTION.SEARCH_BETWEEN_STATIONS.name(), "retry_after_search_again_IRCTC_page");
                // Home sits under the search results, so back from the results lands home. This
                // screen then finishes.
                TaskStackBuilder builder = TaskStackBuilder.create(this);
                builder.addNextIntent(new Intent(this, TrainActivity.class));
                builder.addNextIntent(trainMultiProductIntent);
                builder.startActivities();
                finish();
            }
        } else if (resultCode == 2005) {
            navigateToHome();
        } else if (resultCode == 2004) {
            ProgressDialogHelper.show(this);
            String tripId = data.getStringExtra("tripId");
            String loginId = data.getStringExtra("loginId");
            errorCode = data.getStringExtra("errorCode");
            resetRetryState();
            JSONObject remoteConfig = RemoteConfig.getInstance().getJSONObject("bookingFailureConfigV2", null);
            failureVisibilityTime = JsonUtils.has(remoteConfig, "visibilityTime") ? JsonUtils.getLong(remoteConfig, "visibilityTime", 2000L) : 2000L;
            bookingViewModel.retrySource = null;
            bookingViewModel.retryWithLogin(tripId, loginId);
        } else if (resultCode == 2002) {
            // Both Aadhaar sheet results read the optional message only when data exists. The
            // sheet then treats an empty message as none.
            showAadhaarLinkingSheet(AadharLinkingBottomSheetFragment.Mode.LINK_REQUESTED_SUCCESSFULLY, (data != null) ? data.getStringExtra("RESULT_KEY_EXTRA_MESSAGE") : null);
        } else if (resultCode == 2003) {
            showAadhaarLinkingSheet(AadharLinkingBottomSheetFragment.Mode.LINKING_FAILED, (data != null) ? data.getStringExtra("RESULT_KEY_EXTRA_MESSAGE") : null);
        } else if (resultCode == 0) {
            ProgressDialogHelper.show(this);
            String tripId = PostBookRetryData.tripId;
            String loginId = PostBookRetryData.loginId;
            errorCode = PostBookRetryData.errorCode;
            resetRetryState();
            JSONObject remoteConfig = RemoteConfig.getInstance().getJSONObject("bookingFailureConfigV2", null);
            failureVisibilityTime = JsonUtils.has(remoteConfig, "visibilityTime") ? JsonUtils.getLong(remoteConfig, "visibilityTime", 2000L) : 2000L;
            bookingViewModel.retrySource = null;
            bookingViewModel.retryWithLogin(tripId, loginId);
            // The static values are cleared after use, so a later cancellation does not retry with
            // stale data.
            PostBookRetryData.errorCode = "";
            PostBookRetryData.tripId = "";
            PostBookRetryData.loginId = "";
        }
    }

    @Override
    public final void onBackPressed() {
        try {
            // Back is swallowed while a booking request is loading.
            if (bookingViewModel.loadingLiveData.getValue() != null && bookingViewModel.loadingLiveData.getValue().booleanValue()) {
                return;
            }

            // A visible password-reset fragment takes back first and is popped by the framework.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(ResetIrctcPasswordFragment.TAG);
            if (fragment != null) {
                super.onBackPressed();
                return;
            }
            PaymentOptionsFragment paymentOptionsFragment = (PaymentOptionsFragment) getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG);
            if (paymentOptionsFragment != null) {
                // While the payment processor is ready, back is swallowed. When the fragment has
                // no options yet, plain back applies.
                if (paymentOptionsFragment.isPaymentProcessorReady()) {
                    return;
                }
                if (!paymentOptionsFragment.hasPaymentOptions()) {
                    super.onBackPressed();
                    return;
                }
            }

            // With neither payment UI shown, there is nothing to cancel, so back behaves normally.
            if (paymentOptionsFragment == null && getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG) == null) {
                super.onBackPressed();
                return;
            }

            final class BackClickSheetHandler {
                public final void showBackClickSheet(@NonNull BackClickSheetContent argument) {
                    String action = EventAction.BACK_CLICK.getAction();
                    TrainBookingAnalytics.trackBookingEvent(action, "", "", preBookResponse, TrainPaymentActivity.this);
                    FragmentManager supportFragmentManager = getSupportFragmentManager();
                    String tag = GenericPositiveNegativeButtonBottomsheet.TAG;
                    // Tracking runs on every press, but a sheet is shown only when none with this
                    // tag is showing, so repeated presses do not stack sheets.
                    if ((GenericPositiveNegativeButtonBottomsheet) supportFragmentManager.findFragmentByTag(tag) == null) {
                        GenericPositiveNegativeButtonBottomsheet.BottomSheetArgument sheetArgument = new GenericPositiveNegativeButtonBottomsheet.BottomSheetArgument(argument.title,
                                argument.message, argument.negativeText, argument.positiveText);
                        GenericPositiveNegativeButtonBottomsheet sheet = GenericPositiveNegativeButtonBottomsheet.FACTORY.newInstance(sheetArgument);
                        sheet.listener = new BackClickSheetListener(TrainPaymentActivity.this, argument, sheet);
                        sheet.show(TrainPaymentActivity.this.getSupportFragmentManager(), tag);
                    }
                }
            }
            BackClickSheetHandler backClickSheetHandler = new BackClickSheetHandler();
            RemoteConfig remoteConfig = RemoteConfig.getInstance();
            TrainPreBookResponse response = this.preBookResponse;
            // A resume screen shows a popup only when the remote config asks for one. A pay-now
            // screen always asks to cancel the payment. Any other action makes back do nothing.
            if (response.getAction() == TrainPreBookResponse.Action.REUSE_PAYMENT) {
                JSONObject config = remoteConfig.getJSONObject("bookingFailureConfigV2");
                Unit shown = null;
                JSONObject onBackClickConfig;
                if (config != null) {
                    // getJSONObject throws JSONException when either key is missing. The outer
                    // catch rethrows it unchanged.
                    onBackClickConfig = config.getJSONObject("resumeBookingScreenConfig").getJSONObject("onBackPress");
                } else {
                    onBackClickConfig = null;
                }
                // A missing "showPopUp" counts as false.
                if (JsonUtils.has(onBackClickConfig, "showPopUp") ? JsonUtils.getBoolean(onBackClickConfig, "showPopUp", false) : false) {
                    JSONObject messagesConfig = remoteConfig.getJSONObject("bookingFailureConfigV2");
                    ReservationClassDetail rcd = response.getReservationClassDetail();
                    String deviceLanguage = Locale.getDefault().getLanguage();
                    Gson gson = new Gson();
                    TrainFareInfo fareInfo = rcd.getCharges().getFareInfo();
                    Double netAmountValue;
                    long netAmount;
                    // The net amount is truncated to whole units and treated as 0 when the fare
                    // info or its amount is null.
                    if (fareInfo != null && (netAmountValue = fareInfo.getNetAmount()) != null) {
                        netAmount = (long) netAmountValue.doubleValue();
                    } else {
                        netAmount = 0L;
                    }
                    // Example: net 500, available max balance 300 and usable balance 250 give 500
                    // − 300 − 250 = −50, which is ≤ 0, so ixiMoney covers the fare and the
                    // sufficient-balance messages are used.
                    boolean isIxiMoneySufficient = netAmount - rcd.getIxiMoneyInfo().getIxiMoneyMax().getAvailableBalance()
                            - rcd.getIxiMoneyInfo().getIxiMoney().getBalanceUsable() <= 0.0;
                    // The same onBackPress object is parsed with Gson. When the config is null,
                    // the text "null" is parsed, which yields null messages and leads to the
                    // fallback sheet.
                    BookingFailureBackClickMessages messages = gson.fromJson(String.valueOf(messagesConfig != null
                            ? messagesConfig.getJSONObject("resumeBookingScreenConfig").getJSONObject("onBackPress") : null),
                            BookingFailureBackClickMessages.class);
                    BackClickMessage hindiMessage = null;
                    BackClickMessage englishMessage = null;
                    BackClickMessage userMessage;

                    if (isIxiMoneySufficient) {
                        if (messages != null) {
                            Iterable<BackClickMessage> configLists = messages.getIxiMoneySufficientMessages();
                            if (configLists != null) {
                                // If the list holds several entries for one language, the last one
                                // wins.
                                for (BackClickMessage message : configLists) {
                                    if (Objects.equals(message.getLanguage(), "hi")) {
                                        hindiMessage = message;
                                    } else if (Objects.equals(message.getLanguage(), "en")) {
                                        englishMessage = message;
                                    }
                                }
                            }
                        }
                    } else {
                        if (messages != null) {
                            Iterable<BackClickMessage> configLists = messages.getDefaultMessages();
                            if (configLists != null) {
                                for (BackClickMessage message : configLists) {
                                    if (Objects.equals(message.getLanguage(), "hi")) {
                                        hindiMessage = message;
                                    } else if (Objects.equals(message.getLanguage(), "en")) {
                                        englishMessage = message;
                                    }
                                }
                            }
                        }
                    }

                    // Hindi devices get the Hindi message. Every other language gets the English
                    // one.
                    if (!Objects.equals(deviceLanguage, "en")) {
                        if (Objects.equals(deviceLanguage, "hi")) {
                            userMessage = hindiMessage;
                        } else {
                            userMessage = englishMessage;
                        }
                    } else {
                        userMessage = englishMessage;
                    }

                    if (userMessage != null) {
                        backClickSheetHandler.showBackClickSheet(new BackClickSheetContent(userMessage.getTitle(), userMessage.getSubtitle(),
                                getString(R.string.no_text), getString(R.string.yes), false));
                        shown = Unit.INSTANCE;
                    }

                    // When no configured message matched, the built-in incomplete-booking texts
                    // are shown instead.
                    if (shown == null) {
                        backClickSheetHandler.showBackClickSheet(new BackClickSheetContent(getString(R.string.txt_incomplete_booking), getString(R.string.resume_booking_back_click_msg),
                                getString(R.string.no_text), getString(R.string.yes), false));
                    }
                } else {
                    try {
                        // Without a popup, a tracking event is pushed (failures are logged) and
                        // the framework back handling runs directly.
                        JalronoTracker.getInstance().getCleverTapModule().pushEvent("Resume booking back click", null);
                    } catch (Exception e) {
                        CrashLogger.log(e);
                    }
                    performSuperBackPressed(this);
                }

            } else if (response.getAction() == TrainPreBookResponse.Action.BOOKING_PAY_NOW) {
                // The pay-now sheet uses fixed cancel-payment texts; no remote config is read on
                // this path.
                backClickSheetHandler.showBackClickSheet(new BackClickSheetContent(getString(R.string.cancel_payment), getString(R.string.irctc_payment_back_click_msg),
                        getString(R.string.no_text), getString(R.string.yes), true));
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final void onFareInfoUpdated(@NonNull TrainFareInfo updatedTrainFareInfo) {
        // The change is written into the request inside preBookResponse, which is the object
        // passed to the IRCTC, status and refund pages.
        this.preBookResponse.getTrainPreBookRequest().getReservationClassDetail().getCharges().setUpdatedTrainFareInfo(updatedTrainFareInfo);
    }

    @Override
    public final void onFreeCancellationOptChanged(boolean updatedOptedForFreeCancellation) {
        this.preBookResponse.getTrainPreBookRequest().setUpdatedOptedForFreeCancellation(updatedOptedForFreeCancellation);
    }

    @Override
    public final void onDestroy() {
        // Cancelling the timer stops onFinish from touching fragments after destroy. Removing all
        // callbacks and messages empties the main-thread handler.
        CountDownTimer timer = countDownTimer;
        if (timer != null) {
            timer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the transaction id is saved. onCreate reads the other values from the intent again.
        outState.putString("transactionId", paymentTransactionId);
    }

    @Override
    public final void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onCreate, so the restored id replaces any value set while
        // onCreate ran.
        paymentTransactionId = savedInstanceState.getString("transactionId");
    }

    @Override
    public final void onPaymentFormReceived(@NonNull TrainPaymentFormResponse response) {
        // The confirmation fragment can deliver a payment form, which goes through the same
        // gateway switch as loader results.
        handlePaymentForm(response);
    }

    public final void showBrandingFragment() {
        IRCTCBrandingFragment brandingFragment = new IRCTCBrandingFragment();
        // A new branding fragment replaces the previous one on each call, so the several callers
        // never stack it.
        getSupportFragmentManager().beginTransaction().replace(R.id.irctc_branding_container, brandingFragment, IRCTCBrandingFragment.TAG).commitAllowingStateLoss();
    }

    public final Observer preBookObserver = new Observer() {
        @Override
        public final void onChanged(@Nullable Object data) {
            Resource loadingStatus = (Resource) data;
            if (loadingStatus != null && loadingStatus.isSuccess()) {
                TrainPreBookResponse trainPreBookResponse = (TrainPreBookResponse) loadingStatus.data;
                // The retried response is given the request already held, so the passenger and
                // fare choices in that request carry into the new response.
                trainPreBookResponse.setTrainPreBookRequest(preBookResponse.getTrainPreBookRequest());
                preBookResponse = trainPreBookResponse;

                // The new session timeout becomes the time left. retryState.retriedAt then marks when it
                // started, for the remaining-time math in onActivityResult.
                timeLeftMillis = trainPreBookResponse.getIrctcSessionTimeoutInMillis();
                if (retryState != null) {
                    retryState.retriedAt = System.currentTimeMillis();
                }
                // The first availability must be bookable. An empty list or a non-bookable first
                // entry leads to the search-again alert.
                if (trainPreBookResponse.getReservationClassDetail().getAvailabilities().size() > 0 && trainPreBookResponse.getReservationClassDetail()
                        .getAvailabilities().get(0).isBookable()) {
                    handlePreBookResponse(trainPreBookResponse);
                } else {
                    showRetryAlert();
                }

            } else {
                // An error resource and a null resource both end in the same search-again alert;
                // the error text is not shown.
                if (loadingStatus != null && loadingStatus.hasError()) {
                    loadingStatus.error.getMessage();
                }
                showRetryAlert();
            }
        }
    };

    public final void showRetryAlert() {
        // The alert cannot be cancelled, so its search-again button is the only way forward.
        new AlertDialog.Builder(this)
                .setMessage(R.string.train_booking_retry_alert_msg)
                .setPositiveButton(R.string.search_again, new SearchAgainClickListener(this))
                .setCancelable(false).show();
    }

    public final void showAadhaarLinkingSheet(AadharLinkingBottomSheetFragment.Mode mode, String msg) {
        AadharLinkingBottomSheetFragment fragment;
        // An empty or null message is passed as null, so the sheet receives no extra message.
        if (!TextUtils.isEmpty(msg)) {
            fragment = AadharLinkingBottomSheetFragment.Factory.INSTANCE.newInstance(mode, "Booking limit reached pop up", msg, AadharLinkingBottomSheetFragment.LaunchPage.BOOKING_PAGE);
        } else {
            fragment = AadharLinkingBottomSheetFragment.Factory.INSTANCE.newInstance(mode, "Booking limit reached pop up", null, AadharLinkingBottomSheetFragment.LaunchPage.BOOKING_PAGE);
        }

        fragment.setListener(new AadhaarSheetListener(this, fragment));
        fragment.show(getSupportFragmentManager(), AadharLinkingBottomSheetFragment.Companion.getTAG());
    }

    public final void computeIxiMoneyUsage(TrainPreBookResponse trainPreBookResponse) {
        // Example: with the default check on, a usable balance of 300 and a net amount of 500,
        // used = 300. With a max balance of 400, max used = min(400, 500 − 300) = 200. With the
        // check off, used = 0 and max used = min(400, 500) = 400.
        if (trainPreBookResponse.getReservationClassDetail().getIxiMoneyInfo().getIxiMoney().getDefaultCheck()) {
            ixiMoneyUsed = (long) Math.min(trainPreBookResponse.getReservationClassDetail().getIxiMoneyInfo().getIxiMoney().getBalanceUsable(),
                    trainPreBookResponse.getReservationClassDetail().getCharges().getFareInfo().getNetAmount().doubleValue());
        } else {
            ixiMoneyUsed = 0L;
        }
        ixiMoneyMaxUsed = (long) Math.min(trainPreBookResponse.getReservationClassDetail().getIxiMoneyInfo().getIxiMoneyMax().getBalanceUsable(),
                trainPreBookResponse.getReservationClassDetail().getCharges().getFareInfo().getNetAmount().doubleValue() - ixiMoneyUsed);
    }

    @Override
    public final void onJalronoMoneyUpdated(long ixiMoneyUsed, long ixiMoneyMaxUsed) {
        // The fragment's choice overrides the computed amounts. handlePaymentStatus classifies
        // payment sources from these values, and the BOOKING_PAY_NOW bundle sends them to the
        // payment form loader.
        this.ixiMoneyUsed = ixiMoneyUsed;
        this.ixiMoneyMaxUsed = ixiMoneyMaxUsed;
    }

    @Override
    public final void onPreBookResponseUpdated(TrainPreBookResponse response) {
        ProgressDialogHelper.show(this);
        computeIxiMoneyUsage(response);
        // The timer is restarted from the new session timeout. It must be cancelled and nulled
        // first, because startCountdownTimer returns early while a timer exists.
        Long timeout = remainingMillis = response.getIrctcSessionTimeoutInMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        startCountdownTimer(timeout);
        handlePreBookResponse(response);
        // Set after handlePreBookResponse, so that call still sees the previous flag for a
        // REUSE_PAYMENT response.
        showPaymentPage = true;
    }

    @Override
    public final void onConfirmationShown() {
        initOneTapAndTracking();
        showPaymentPage = true;
    }

    /**
     * Field initializers run when the activity is constructed, before onCreate, so these observers
     * and the listener and callback fields above already exist when onCreate registers them.
     */
    public final RetryBookingObserver retryBookingObserver = new RetryBookingObserver(this, 12);
    public final BookingStatusObserver bookingStatusObserver = new BookingStatusObserver(this, 16);
    public BookingDetailsObserver bookingDetailsObserver = new BookingDetailsObserver(this, 15);

    // Lets JSON parsing in onBackPressed propagate its checked exception unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lets the static performSuperBackPressed reach the framework back handling, which a static
     * method cannot call through super.
     */
    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
