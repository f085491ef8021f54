package com.jalrono.train.ixitrain.trainbooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.view.View;

import com.jalrono.lib.auth.AuthHostActivity;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.IxiAuth;
import com.jalrono.lib.auth.callback.LoginCallback;
import com.jalrono.lib.auth.login.social.model.LoginRequest;
import com.jalrono.lib.auth.common.LoginResult;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.AppConfig;
import com.jalrono.train.ixitrain.R;
import com.jalrono.train.ixitrain.TrainBetweenActivity;
import com.jalrono.train.ixitrain.TrainListActivity;
import com.jalrono.train.ixitrain.TrainSearchTest;
import com.jalrono.train.ixitrain.trainbooking.booking.model.TrainPreBookResponse;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingActivity;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingConfirmationActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainPaymentActivity;
import com.jalrono.payment.PaymentTestSupport;
import com.jalrono.payment.models.Wallet;
import com.jalrono.payment.utils.PaymentInfoParams;
import com.jalrono.payment.view.PaymentOptionsFragment;
import com.jalrono.train.ixitrain.trainbooking.booking.ui.TrainBookingStatusActivity;
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingBaseFragment;
import com.jalrono.train.ixitrain.trainbooking.irctcverification.IRCTCBookingWebFragment;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainIRCTCActivity;
import com.jalrono.train.ixitrain.trainbooking.payment.ui.TrainZeroPaymentFragment;
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookResponse;
import com.jalrono.train.ixitrain.trainbooking.postbook.PostBookingRefundActivity;
import com.jalrono.train.ixitrain.trainbooking.refunds.ui.BookingFailedActivity;
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionActivity;
import com.jalrono.train.ixitrain.trainbooking.transcation.TransactionDetailActivityOld;
import com.jalrono.train.mypnr.PNRMainActivity;
import com.jalrono.train.mypnr.TrainPnrDetailActivity;

import in.juspay.services.HyperServices;
import com.jalrono.train.ixitrain.util.TrainSessionUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import stubserver.BookingRoutes;
import stubserver.PaymentRoutes;
import stubserver.PnrStore;
import stubserver.RailwayData;
import stubserver.StubServer;

/**
 * A ticket booked as the train list opens the form for a class's first bookable day: the pre-book,
 * the review screen and its timer, the payment, the railway's booking page, then the PNR or a retry.
 * The server starts before the app, whose start fetches its settings; the host's clock is on UTC.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrainBookingFormTest {

    private StubServer server;
    private JSONObject config;
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        server = AuthTestSupport.start();
        config = AppConfig.config;
        // The start's set-up that the login broadcast's receivers use.
    }

    @After
    public void tearDown() {
        HyperServices.setPaid(false);
        AppConfig.config = config;
        AuthTestSupport.stop(server);
        TimeZone.setDefault(zone);
    }

    private TrainPreBookResponse response;
    private TrainPaymentActivity payment;
    private Intent railwayPageIntent;

    /** The form as the train list opens it, through the pre-book and the review screen to the payment pane. */
    private TrainBookingConfirmationActivity bookToThePayment() throws Exception {
        AuthHostActivity host = Robolectric.buildActivity(AuthHostActivity.class).setup().get();
        List<LoginResult> logins = new ArrayList<>();
        IxiAuth.getInstance().login(host, LoginRequest.build("asha.rao@example.com", "rail-pass-42", IxiAuth.GrantType.EMAILPSSWD),
                new LoginCallback() {
                    @Override
                    public void onLoginSuccessFull(LoginResult result) {
                        logins.add(result);
                    }
                });
        AuthTestSupport.waitFor(() -> !logins.isEmpty());
        // The railway user id dialog of the train list keeps the id.
        TrainSessionUtils.saveUserId(host, "asharao42");

        // The server's settings, as the start fetched them, turn the app's own booking on.
        AuthTestSupport.waitFor(() -> AppConfig.config.has("splashAdTime"));

        // The trains from NDLS to BCT on a day ahead, as the search opens their list; Book on the Rajdhani's 3A.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 5);
        TrainBetweenActivity search = Robolectric.buildActivity(TrainBetweenActivity.class).setup().get();
        ((TextView) search.findViewById(R.id.from_station)).setText("New Delhi (NDLS)");
        ((TextView) search.findViewById(R.id.to_station)).setText("Mumbai Central (BCT)");
        ((TextView) search.findViewById(R.id.search_date)).setText(new SimpleDateFormat("E, dd MMM yy", Locale.ENGLISH).format(day.getTime()));
        search.findViewById(R.id.show_trains).performClick();
        TrainListActivity list = Robolectric.buildActivity(TrainListActivity.class, startedActivity(search, TrainListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.trainsList);
        TrainSearchTest.row(rows, "12952").findViewById(R.id.rb_fare_class_3A).performClick();
        // The first Book asks the class's bookable days; once they show, Book opens the form for the first.
        TrainSearchTest.row(rows, "12952").findViewById(R.id.tv_book_on_cleartrip).performClick();
        AuthTestSupport.waitFor(() -> TrainSearchTest.row(rows, "12952").findViewById(R.id.tv_availability).getVisibility() == View.VISIBLE);
        TrainSearchTest.row(rows, "12952").findViewById(R.id.tv_book_on_cleartrip).performClick();
        // The Rajdhani's fares rise as it fills: the list says so, and the user goes on.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_continue).performClick();
        TrainBookingActivity form = Robolectric.buildActivity(TrainBookingActivity.class, startedActivity(list, TrainBookingActivity.class)).setup().get();
        Spinner boarding = form.findViewById(R.id.sp_boarding_station);
        AuthTestSupport.waitFor(() -> boarding.getAdapter() != null && boarding.getAdapter().getCount() == 3);
        boarding.setSelection(2);
        form.findViewById(R.id.btn_add_passenger).performClick();
        LinearLayout passengers = form.findViewById(R.id.ll_passengers);
        String[][] typed = {{"Asha Rao", "34"}, {"Ravi Rao", "61"}};
        for (int i = 0; i < typed.length; i++) {
            ((EditText) passengers.getChildAt(i).findViewById(R.id.et_passenger_name)).setText(typed[i][0]);
            ((EditText) passengers.getChildAt(i).findViewById(R.id.et_passenger_age)).setText(typed[i][1]);
        }
        assertEquals("9812345670", ((EditText) form.findViewById(R.id.et_mobile)).getText().toString());
        form.findViewById(R.id.btn_book).performClick();

        AuthTestSupport.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent review = shadowOf(form).getNextStartedActivity();
        assertTrue(review.getComponent().getClassName().endsWith("booking.ui.TrainBookingConfirmationActivity"));
        response = (TrainPreBookResponse) review.getSerializableExtra("KEY_TRAIN_PRE_BOOK_RESPONSE");
        assertEquals(15 * 60_000L, response.getIrctcSessionTimeoutInMillis());
        BookingRoutes.Trip trip = BookingRoutes.of(server).trip(response.getTripId());
        assertEquals(Arrays.asList("Asha Rao", "Ravi Rao"), trip.passengers);
        assertEquals("BRC", trip.boarding);
        assertEquals("asharao42", trip.loginId);

        // The review screen counts the session down; paying hands the time left on in milliseconds.
        TrainBookingConfirmationActivity reviewScreen = Robolectric.buildActivity(TrainBookingConfirmationActivity.class, review)
                .setup().get();
        shadowOf(reviewScreen.countDownTimer).invokeTick(12 * 60_000L + 5_000L);
        assertEquals("12:05", ((TextView) reviewScreen.findViewById(R.id.tv_timer)).getText().toString());
        reviewScreen.findViewById(R.id.btn_pay_now).performClick();
        Intent pay = shadowOf(reviewScreen).getNextStartedActivity();
        assertEquals(TrainPaymentActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(12 * 60_000L + 5_000L, pay.getLongExtra("KEY_TIME_LEFT_TO_COMPLETE_BOOKING", 0));

        // The payment screen opens the trip's payment at the gateway and shows its options.
        payment = Robolectric.buildActivity(TrainPaymentActivity.class, pay).setup().get();
        AuthTestSupport.waitFor(() -> payment.paymentTransactionId != null);
        assertEquals(payment.paymentTransactionId, payment.paymentTxnId);
        PaymentRoutes.Transaction transaction = PaymentRoutes.of(server).transaction(payment.paymentTransactionId);
        assertEquals(response.getTripId(), transaction.tripId);
        assertEquals(trip.fare, transaction.amount, 0.001);
        AuthTestSupport.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG) != null);
        return reviewScreen;
    }

    @Test
    public void aPaidTripBookedAtTheRailwayGetsItsPnr() throws Exception {
        TrainBookingConfirmationActivity reviewScreen = bookToThePayment();
        // The session running out on the review screen says so instead of counting on.
        shadowOf(reviewScreen.countDownTimer).invokeFinish();
        assertEquals(View.GONE, reviewScreen.findViewById(R.id.ll_timer).getVisibility());

        TrainIRCTCActivity railway = payAndOpenTheRailwayPage();
        // Its bar shows the page's own title, not the screen's label.
        assertNotEquals(String.valueOf(railway.getTitle()), String.valueOf(((androidx.appcompat.widget.Toolbar) railway.findViewById(R.id.toolbar)).getTitle()));
        Intent result = submitTheRailwayPage(railway);
        assertEquals(201, shadowOf(railway).getResultCode());

        // The payment screen hands the booking on to the status page, which shows the PNR the server keeps.
        shadowOf(payment).receiveResult(railwayPageIntent, 201, result);
        Intent statusIntent = shadowOf(payment).getNextStartedActivity();
        TrainBookingStatusActivity status = Robolectric.buildActivity(TrainBookingStatusActivity.class, statusIntent).setup().get();
        String pnr = BookingRoutes.of(server).trip(response.getTripId()).pnr;
        PnrStore.Booking booking = PnrStore.of(server).find(pnr);
        assertEquals(Arrays.asList("Asha Rao", "Ravi Rao"), booking.passengers);
        assertEquals("BRC", booking.from);
        // The PNR's day is its boarding's: the train reaches BRC the day after it leaves NDLS.
        assertEquals(new SimpleDateFormat("ddMMyyyy", Locale.US).format(RailwayData.addDays(BookingRoutes.of(server).trip(response.getTripId()).date, 1)), booking.date);
        assertTrue(PaymentTestSupport.texts(status).contains("Ticket booked. PNR " + pnr + " (trip " + response.getTripId() + ")"));
        assertTrue(payment.isFinishing());

        // The trip's transaction shows the booking, and its PNR button opens the PNR's trip, looked up as it is not in the trips yet.
        TransactionDetailActivityOld detail = openTransactionDetail();
        assertEquals("Booked", ((TextView) detail.findViewById(R.id.status_text)).getText().toString());
        assertEquals("BRC - BCT", ((TextView) detail.findViewById(R.id.route_text)).getText().toString());
        detail.findViewById(R.id.view_pnr_button).performClick();
        TrainPnrDetailActivity viewed = Robolectric.buildActivity(TrainPnrDetailActivity.class,
                startedActivity(detail, TrainPnrDetailActivity.class)).setup().get();
        assertEquals(pnr, ((TextView) viewed.findViewById(com.jalrono.lib.hotels.R.id.tv_toolbar_title)).getText().toString());
        TextView trainNumber = viewed.findViewById(com.jalrono.mypnrlib.R.id.train_no);
        AuthTestSupport.waitFor(() -> trainNumber.getText().toString().contains(BookingRoutes.of(server).trip(response.getTripId()).train));

        // The PNR, entered again on the trips screen as the home opens it (View PNR stored it), leaves BRC at 04:15, India's time; its fare is the
        // booked journey's from NDLS (two in 3A: the 5638 paid less the 20 service charge), not the fare from BRC (2072).
        PNRMainActivity trips = Robolectric.buildActivity(PNRMainActivity.class, new Intent().setClassName(
                RuntimeEnvironment.getApplication(), "com.jalrono.train.mypnr.PNRMainActivity")).setup().get();
        trips.findViewById(R.id.fab_add_trains).performClick();
        trips.getSupportFragmentManager().executePendingTransactions();
        ((EditText) trips.findViewById(com.jalrono.mypnrlib.R.id.et_pnr)).setText(pnr);
        trips.findViewById(com.jalrono.mypnrlib.R.id.btn_add_pnr).performClick();
        TrainPnrDetailActivity pnrDetail = Robolectric.buildActivity(TrainPnrDetailActivity.class,
                startedActivity(trips, TrainPnrDetailActivity.class)).setup().get();
        TextView depart = pnrDetail.findViewById(com.jalrono.mypnrlib.R.id.departText);
        AuthTestSupport.waitFor(() -> depart.getText().toString().contains(":"));
        assertEquals("04:15", depart.getText().toString());
        assertEquals(5638, PaymentRoutes.of(server).transaction(payment.paymentTransactionId).amount, 0.001);
        assertEquals("\u20b95618", ((TextView) pnrDetail.findViewById(com.jalrono.mypnrlib.R.id.tv_fare)).getText().toString());

        // The hourly sync brings the booked trip as the server keeps it, its schedule known: opened from the trips, it shows its arrival at BCT.
        new com.jalrono.mypnrlib.helper.TripSyncHelper(trips).sync();
        trips.onDisplayTrainDetails(com.jalrono.mypnrlib.database.OrmDatabaseHelper.getInstance(trips).getTrainItineraryDao().queryForEq("pnr", pnr).get(0));
        TrainPnrDetailActivity synced = Robolectric.buildActivity(TrainPnrDetailActivity.class, startedActivity(trips, TrainPnrDetailActivity.class)).setup().get();
        assertEquals("08:35", ((TextView) synced.findViewById(com.jalrono.mypnrlib.R.id.arriveText)).getText().toString());
    }

    @Test
    public void theBottomBarShowsWhatIsLeftToPayAfterTheAppMoney() throws Exception {
        bookToThePayment();
        // The server also words the net fare after deductions, and the user has 100 of app money, applied.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        com.google.gson.JsonObject json = gson.toJsonTree(response).getAsJsonObject();
        com.google.gson.JsonObject detail = json.getAsJsonObject("availability");
        long fare = response.getReservationClassDetail().getCharges().getFareInfo().getNetAmount().longValue();
        detail.getAsJsonObject("charges").add("netFareAfterDeductions",
                com.google.gson.JsonParser.parseString("{\"text\":\"Net fare\",\"value\":\"₹" + fare + "\"}"));
        detail.add("ixiMoneyInfo", com.google.gson.JsonParser.parseString(
                "{\"ixiMoney\":{\"balanceUsable\":100,\"availableBalance\":100,\"defaultCheck\":true},\"ixiMoneyMax\":{}}"));
        Intent review = new Intent(RuntimeEnvironment.getApplication(), TrainBookingConfirmationActivity.class)
                .putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", gson.fromJson(json, TrainPreBookResponse.class));
        TrainBookingConfirmationActivity reviewScreen = Robolectric.buildActivity(TrainBookingConfirmationActivity.class, review)
                .setup().get();
        assertEquals("₹" + (fare - 100), ((TextView) reviewScreen.findViewById(R.id.tv_total_fare)).getText().toString());
    }

    @Test
    public void anUnpaidPaymentIsOfferedAgainWithItsFailure() throws Exception {
        bookToThePayment();
        String firstPayment = payment.paymentTransactionId;
        PaymentOptionsFragment pane = (PaymentOptionsFragment) payment.getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG);
        AuthTestSupport.waitFor(pane::hasPaymentOptions);
        // The gateway takes no money: the payment fails, and the screen asks the server to retry the trip.
        pane.getPaymentActionListener().onPaymentModeSelected(
                new Wallet("w-1", "Town Wallet", "TOWNWALLET", true, true, "wt-9", 800.0, null), false);

        // The trip is paid again in a new payment, whose options open with the failure's message.
        AuthTestSupport.waitFor(() -> !firstPayment.equals(payment.paymentTransactionId));
        assertFalse(PaymentRoutes.of(server).transaction(firstPayment).paid);
        assertEquals(response.getTripId(), PaymentRoutes.of(server).transaction(payment.paymentTransactionId).tripId);
        AuthTestSupport.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG) != pane);
        PaymentInfoParams info = (PaymentInfoParams) payment.getSupportFragmentManager()
                .findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG).getArguments().getSerializable("KEY_PAYMENT_INFO_PARAMS");
        assertEquals("Payment failed", info.getTitle());
        assertEquals("The payment was not completed and no money was taken.", info.getDescription());
    }

    @Test
    public void aPnrTheRailwayNoLongerKnowsIsSaidOverItsTransaction() throws Exception {
        bookToThePayment();
        submitTheRailwayPage(payAndOpenTheRailwayPage());
        PnrStore.of(server).cancel(BookingRoutes.of(server).trip(response.getTripId()).pnr);
        TransactionDetailActivityOld detail = openTransactionDetail();
        detail.findViewById(R.id.view_pnr_button).performClick();
        // The transaction stays drawn under the spinner while the PNR is looked up.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.progress_view).getVisibility());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.content_view).getVisibility());
        // The lookup's failure is said over the transaction (the railway's own hours, near midnight, say theirs).
        List<String> errors = Arrays.asList(detail.getString(com.jalrono.mypnrlib.R.string.error_pnr_check),
                detail.getString(com.jalrono.mypnrlib.R.string.error_irctc_check));
        AuthTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && errors.contains(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString()));
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After OK the transaction is left as it was, its button ready for another try.
        assertEquals(View.GONE, detail.findViewById(R.id.progress_view).getVisibility());
        assertTrue(detail.findViewById(R.id.view_pnr_button).isEnabled());
        assertFalse(detail.isFinishing());
    }

    /** The trip's transaction, as its row in the transaction list (opened as the payment screen does) opens it. */
    private TransactionDetailActivityOld openTransactionDetail() {
        Intent listIntent = new Intent(payment, TransactionActivity.class).putExtra("KEY_CURRENT_TAB", "ALL");
        TransactionActivity list = Robolectric.buildActivity(TransactionActivity.class, listIntent).setup().get();
        LinearLayout rows = list.findViewById(R.id.transactions_container);
        AuthTestSupport.waitFor(() -> rows.getChildCount() == 1);
        String status = BookingRoutes.of(server).trip(response.getTripId()).pnr != null ? "Booked" : "Booking failed";
        assertTrue(((TextView) rows.getChildAt(0).findViewById(R.id.status_text)).getText().toString()
                .endsWith("BRC - BCT\n" + status + " · " + com.jalrono.lib.utils.CurrencyUtils.getInstance().getCurrencySymbol() + PaymentRoutes.of(server).transaction(payment.paymentTransactionId).amount));
        rows.getChildAt(0).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(response.getTripId(), intent.getStringExtra("KEY_TRIP_ID"));
        TransactionDetailActivityOld detail = Robolectric.buildActivity(TransactionDetailActivityOld.class, intent).setup().get();
        AuthTestSupport.waitFor(() -> detail.findViewById(R.id.content_view).getVisibility() == View.VISIBLE
                && detail.findViewById(R.id.progress_view).getVisibility() == View.GONE);
        return detail;
    }

    @Test
    public void aBookingTheRailwayRefusesIsRetriedWithThePaymentMade() throws Exception {
        bookToThePayment();
        BookingRoutes.Trip trip = BookingRoutes.of(server).trip(response.getTripId());
        String day = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.US).format(trip.date);
        // Others take the seats while this party pays: one place is left on the waiting list, two are asked.
        int taken = RailwayData.get().free(trip.train, trip.cls, trip.quota, day) + 199;
        RailwayData.get().book(trip.train, trip.cls, trip.quota, day, taken);
        try {
            TrainIRCTCActivity railway = payAndOpenTheRailwayPage();
            Intent result = submitTheRailwayPage(railway);
            assertEquals(205, shadowOf(railway).getResultCode());

            // Till it is booked again, the trip's transaction shows the failure and the fare's refund.
            TransactionDetailActivityOld detail = openTransactionDetail();
            AuthTestSupport.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.refund_rows_container)).getChildCount() == 1);
            assertEquals("Booking failed", ((TextView) detail.findViewById(R.id.status_text)).getText().toString());
            View refund = ((LinearLayout) detail.findViewById(R.id.refund_rows_container)).getChildAt(0);
            assertEquals("Refund initiated", ((TextView) refund.findViewById(R.id.tv_refund_status)).getText().toString());
            assertTrue(((TextView) refund.findViewById(R.id.tv_refund_amount)).getText().toString().endsWith(String.valueOf((double) trip.fare)));

            // The payment screen asks the server for a new session and opens the railway page again, paid.
            shadowOf(payment).receiveResult(railwayPageIntent, 205, result);
            AuthTestSupport.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG) != null);
            Button book = (Button) payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG).getView();
            assertEquals("Book with the payment made", book.getText().toString());
            book.performClick();
            Intent again = railwayPageStarted();
            assertEquals(server.baseUrl() + "/trips/" + trip.id, again.getStringExtra("KEY_ACTION_URL"));
            assertEquals(1, PaymentRoutes.of(server).paymentModes().size());
            assertEquals("PAYMENT_STARTED", trip.status);
        } finally {
            RailwayData.get().book(trip.train, trip.cls, trip.quota, day, -taken);
        }
    }

    @Test
    public void aBookingTheRailwayRefusesAgainOffersTheRefundChoice() throws Exception {
        bookToThePayment();
        BookingRoutes.Trip trip = BookingRoutes.of(server).trip(response.getTripId());
        String day = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.US).format(trip.date);
        int taken = RailwayData.get().free(trip.train, trip.cls, trip.quota, day) + 199;
        RailwayData.get().book(trip.train, trip.cls, trip.quota, day, taken);
        try {
            TrainIRCTCActivity railway = payAndOpenTheRailwayPage();
            shadowOf(payment).receiveResult(railwayPageIntent, 205, submitTheRailwayPage(railway));
            AuthTestSupport.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG) != null);
            payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG).getView().performClick();
            railwayPageIntent = railwayPageStarted();

            // Refused again with the payment made: the payment screen reads the booking's record and opens the failed booking's page.
            railway = Robolectric.buildActivity(TrainIRCTCActivity.class, railwayPageIntent).setup().get();
            Intent result = submitTheRailwayPage(railway);
            assertEquals(202, shadowOf(railway).getResultCode());
            shadowOf(payment).receiveResult(railwayPageIntent, 202, result);
            Intent failedIntent = startedActivity(payment, BookingFailedActivity.class);
            assertEquals(payment.paymentTransactionId, failedIntent.getStringExtra("KEY_TRAIN_PAYMENT_TRANSACTION_ID"));
            BookingFailedActivity failed = Robolectric.buildActivity(BookingFailedActivity.class, failedIntent).setup().get();
            assertEquals("Booking failed", ((TextView) failed.findViewById(R.id.tv_failure_title)).getText().toString());

            // The fare is within the instant refund limit: the instant refund is offered and chosen.
            RadioButton instant = failed.findViewById(R.id.rb_refund_instant);
            AuthTestSupport.waitFor(() -> instant.getVisibility() == View.VISIBLE);
            assertTrue(instant.getText().toString().endsWith(String.valueOf((double) trip.fare)));
            assertTrue(instant.isChecked());
            failed.findViewById(R.id.btn_confirm_refund).performClick();
            TextView done = failed.findViewById(R.id.tv_refund_mode_status);
            AuthTestSupport.waitFor(() -> done.getText().length() > 0);
            assertEquals("Instant refund requested", done.getText().toString());
            assertEquals("INSTANT", trip.refundMode);

            // The trip's transaction shows the refund made at once.
            TransactionDetailActivityOld detail = openTransactionDetail();
            AuthTestSupport.waitFor(() -> ((LinearLayout) detail.findViewById(R.id.refund_rows_container)).getChildCount() == 1);
            View refund = ((LinearLayout) detail.findViewById(R.id.refund_rows_container)).getChildAt(0);
            assertEquals("Refunded instantly", ((TextView) refund.findViewById(R.id.tv_refund_status)).getText().toString());
        } finally {
            RailwayData.get().book(trip.train, trip.cls, trip.quota, day, -taken);
        }
    }

    @Test
    public void theChosenRefundIsStillSaidAfterTheFailedBookingsPageIsRecreated() throws Exception {
        bookToThePayment();
        BookingRoutes.Trip trip = BookingRoutes.of(server).trip(response.getTripId());
        String day = new java.text.SimpleDateFormat("ddMMyyyy", java.util.Locale.US).format(trip.date);
        int taken = RailwayData.get().free(trip.train, trip.cls, trip.quota, day) + 199;
        RailwayData.get().book(trip.train, trip.cls, trip.quota, day, taken);
        try {
            TrainIRCTCActivity railway = payAndOpenTheRailwayPage();
            shadowOf(payment).receiveResult(railwayPageIntent, 205, submitTheRailwayPage(railway));
            AuthTestSupport.waitFor(() -> payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG) != null);
            payment.getSupportFragmentManager().findFragmentByTag(TrainZeroPaymentFragment.TAG).getView().performClick();
            railwayPageIntent = railwayPageStarted();
            railway = Robolectric.buildActivity(TrainIRCTCActivity.class, railwayPageIntent).setup().get();
            shadowOf(payment).receiveResult(railwayPageIntent, 202, submitTheRailwayPage(railway));
            org.robolectric.android.controller.ActivityController<BookingFailedActivity> failed = Robolectric.buildActivity(
                    BookingFailedActivity.class, startedActivity(payment, BookingFailedActivity.class)).setup();
            RadioButton instant = failed.get().findViewById(R.id.rb_refund_instant);
            AuthTestSupport.waitFor(() -> instant.getVisibility() == View.VISIBLE);
            failed.get().findViewById(R.id.btn_confirm_refund).performClick();
            AuthTestSupport.waitFor(() -> ((TextView) failed.get().findViewById(R.id.tv_refund_mode_status)).getText().length() > 0);

            // Turned, the page says again the refund that was asked for, not a refund to the source.
            android.content.res.Configuration turned = new android.content.res.Configuration(failed.get().getResources().getConfiguration());
            turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
            failed.configurationChange(turned);
            assertEquals("Instant refund requested",
                    ((TextView) failed.get().findViewById(R.id.tv_refund_mode_status)).getText().toString());
        } finally {
            RailwayData.get().book(trip.train, trip.cls, trip.quota, day, -taken);
        }
    }

    @Test
    public void aBookingTheRailwayHasNotConfirmedOpensThePendingPage() throws Exception {
        bookToThePayment();
        BookingRoutes.of(server).holdAtRailway(response.getTripId());
        TrainIRCTCActivity railway = payAndOpenTheRailwayPage();
        Intent result = submitTheRailwayPage(railway);
        assertEquals(206, shadowOf(railway).getResultCode());

        // The payment screen puts the pending page over train home; it says what became of the payment.
        shadowOf(payment).receiveResult(railwayPageIntent, 206, result);
        Intent pendingIntent = startedActivity(payment, PostBookingRefundActivity.class);
        PostBookingRefundActivity pending = Robolectric.buildActivity(PostBookingRefundActivity.class, pendingIntent).setup().get();
        assertEquals("Booking pending at the railway", ((TextView) pending.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(((TextView) pending.findViewById(R.id.tv_description)).getText().toString()
                .startsWith("Paid " + PaymentRoutes.of(server).transaction(payment.paymentTransactionId).amount));

        // Its link leads to the trip's transaction, over the transactions list.
        pending.findViewById(R.id.tv_info_link).performClick();
        Intent detail = startedActivity(pending, TransactionDetailActivityOld.class);
        assertEquals(response.getTripId(), detail.getStringExtra("KEY_TRIP_ID"));
        assertTrue(pending.isFinishing());
    }

    @Test
    public void aPreBookThatSendsTheUserHomeOpensTrainHomeOnce() throws Exception {
        bookToThePayment();
        Intent again = new Intent(payment.getIntent());
        TrainPreBookResponse home = (TrainPreBookResponse) again.getSerializableExtra("KEY_TRAIN_PRE_BOOK_RESPONSE");
        home.setAction(TrainPreBookResponse.Action.HOME_PAGE);
        TrainPaymentActivity leaving = Robolectric.buildActivity(TrainPaymentActivity.class,
                again.putExtra("KEY_TRAIN_PRE_BOOK_RESPONSE", home)).setup().get();
        int homes = 0;
        for (Intent next; (next = shadowOf(leaving).getNextStartedActivity()) != null; ) {
            homes += next.getComponent().getClassName().equals(com.jalrono.train.ixitrain.TrainActivity.class.getName()) ? 1 : 0;
        }
        // Back from train home leaves the app instead of showing train home again.
        assertEquals(1, homes);
        assertTrue(leaving.isFinishing());
    }

    @Test
    public void aPendingBookingWhoseAnswerHasNoRefundTextsOpensItsPage() {
        PostBookResponse answer = new com.google.gson.Gson().fromJson(
                "{\"tripId\":\"T-1\",\"bookingStatus\":\"PENDING\",\"eligibleForAction\":false}", PostBookResponse.class);
        TrainPreBookResponse preBook = new com.google.gson.Gson().fromJson("{\"tripId\":\"T-1\"}", TrainPreBookResponse.class);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), PostBookingRefundActivity.class.getName())
                .putExtra("KEY_POST_BOOK_DATA", answer).putExtra("KEY_TRIP_ID", "T-1")
                .putExtra("KEY_PRE_BOOK_RESPONSE", preBook).putExtra("KEY_BOOKING_ERROR_RESPONSE_MODE", "MODE_BOOKING_PENDING");
        PostBookingRefundActivity pending = Robolectric.buildActivity(PostBookingRefundActivity.class, intent).setup().get();
        assertEquals("", ((TextView) pending.findViewById(R.id.tv_description)).getText().toString());
        assertEquals("Booking ID: T-1", String.valueOf(((androidx.appcompat.widget.Toolbar) pending.findViewById(R.id.toolbar)).getTitle()));
    }

    /** The started activity of the class, among those the screen started (a task stack starts several). */
    private static Intent startedActivity(android.app.Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        AuthTestSupport.waitFor(() -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The gateway takes the payment (a wallet); a paid payment leads to the railway's booking page of the trip. */
    private TrainIRCTCActivity payAndOpenTheRailwayPage() {
        HyperServices.setPaid(true);
        PaymentOptionsFragment pane = (PaymentOptionsFragment) payment.getSupportFragmentManager().findFragmentByTag(PaymentOptionsFragment.FRAGMENT_TAG);
        AuthTestSupport.waitFor(pane::hasPaymentOptions);
        pane.getPaymentActionListener().onPaymentModeSelected(
                new Wallet("w-1", "Town Wallet", "TOWNWALLET", true, true, "wt-9", 800.0, null), false);
        railwayPageIntent = railwayPageStarted();
        assertTrue(PaymentRoutes.of(server).transaction(payment.paymentTransactionId).paid);
        return Robolectric.buildActivity(TrainIRCTCActivity.class, railwayPageIntent).setup().get();
    }

    /** The railway page the payment screen starts next for its result. */
    private Intent railwayPageStarted() {
        Intent[] found = new Intent[1];
        AuthTestSupport.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            while (found[0] == null && (next = shadowOf(payment).getNextStartedActivityForResult()) != null) {
                if (next.intent.getComponent().getClassName().equals(TrainIRCTCActivity.class.getName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The user sends the railway page's form with the railway password (the web view runs no pages here). */
    private Intent submitTheRailwayPage(TrainIRCTCActivity railway) throws Exception {
        IRCTCBookingWebFragment page = (IRCTCBookingWebFragment) railway.getSupportFragmentManager()
                .findFragmentByTag(IRCTCBookingBaseFragment.TAG);
        String pageUrl = shadowOf(page.webView).getLastLoadedUrl();
        assertEquals(server.baseUrl() + "/trips/" + response.getTripId(), pageUrl);
        java.util.regex.Matcher action = java.util.regex.Pattern.compile("action=\"([^\"]+)\"").matcher(fetch(pageUrl));
        assertTrue(action.find());
        String returned = action.group(1) + "?tripId=" + response.getTripId() + "&password=rail-secret";
        fetch(returned);
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, returned, null);
        AuthTestSupport.waitFor(railway::isFinishing);
        return shadowOf(railway).getResultIntent();
    }

    private static String fetch(String url) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(url).openConnection(java.net.Proxy.NO_PROXY);
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
