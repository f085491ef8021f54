package com.jalrono.train.ixitrain.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.cabslib.CabsTestSupport;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.BusHostActivity;
import com.jalrono.lib.bus.BusTestSupport;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.loader.BusItineraryLoader;
import com.jalrono.lib.bus.payment.activity.BusPaymentWebViewActivity;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.train.ixitrain.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.BusRoutes;
import stubserver.StubServer;

/** A bus found on the search form, its seats and passengers, paid for and confirmed, screen by screen; a ticket cancelled from its page. */
@RunWith(RobolectricTestRunner.class)
public class BusBookingJourneyTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private static void settle(AppCompatActivity screen) {
        screen.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
    }

    /** The screen the given one started, opened as Android opens it. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void pickCity(AppCompatActivity screen, int switcherId, String typed, String city) {
        screen.findViewById(switcherId).performClick();
        screen.getSupportFragmentManager().executePendingTransactions();
        ((TextView) screen.findViewById(R.id.et_search_station)).setText(typed);
        ViewGroup options = screen.findViewById(R.id.ll_auto_completer_options);
        waitFor(() -> options.getChildCount() > 0);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((TextView) options.getChildAt(i).findViewById(R.id.tv_auto_complete_name)).getText().toString().startsWith(city + ",")) {
                options.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickPoint(AppCompatActivity screen, String locality) {
        settle(screen);
        List<View> points = all(screen.getWindow().getDecorView(), R.id.rv_points, new ArrayList<>());
        RecyclerView shown = (RecyclerView) points.get(points.size() - 1);
        layOut(shown);
        for (int i = 0; i < shown.getChildCount(); i++) {
            if (((TextView) shown.getChildAt(i).findViewById(R.id.tv_pickup_drop_point)).getText().toString().contains(locality)) {
                shown.getChildAt(i).performClick();
            }
        }
        settle(screen);
    }

    private static void check(RadioGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof RadioButton && ((RadioButton) group.getChildAt(i)).getText().toString().equals(text)) {
                group.check(group.getChildAt(i).getId());
            }
        }
    }

    private static List<View> all(View view, int id, List<View> found) {
        if (view.getId() == id) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    private static List<View> freeSeats(Activity screen) {
        ViewGroup deck = screen.findViewById(R.id.rl_lower_seat);
        List<View> free = new ArrayList<>();
        for (int i = 0; deck != null && i < deck.getChildCount(); i++) {
            if (deck.getChildAt(i).getTag() != null && deck.getChildAt(i).isEnabled()) {
                free.add(deck.getChildAt(i));
            }
        }
        return free;
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aBusSearchedOnTheFormIsBookedPaidAndConfirmed() throws Exception {
        // The server starts before the app, whose start fetches the settings (the sellers' numbers among them).
        BusSearchFormActivity form = Robolectric.buildActivity(BusSearchFormActivity.class).setup().get();
        assertEquals("Search buses", String.valueOf(form.getSupportActionBar().getTitle()));
        CabsTestSupport.signIn(form);
        pickCity(form, R.id.ts_origin, "Bang", "Bangalore");
        pickCity(form, R.id.ts_destination, "Chen", "Chennai");
        form.findViewById(R.id.cv_depart_date).performClick();
        form.getSupportFragmentManager().executePendingTransactions();
        form.findViewById(R.id.ll_tomorrow).performClick();
        settle(form);
        form.findViewById(R.id.btn_search_buses).performClick();

        BusResultActivity results = next(form, BusResultActivity.class);
        assertEquals("Bangalore to Chennai", String.valueOf(results.getSupportActionBar().getTitle()));
        RecyclerView buses = results.findViewById(R.id.rv_bus_results);
        waitFor(() -> buses.getAdapter() != null && buses.getAdapter().getItemCount() == 3);
        layOut(buses);
        buses.getChildAt(1).performClick();

        // The bus's page: the second seller's fare is booked.
        BusDetailActivity detail = next(results, BusDetailActivity.class);
        settle(detail);
        ViewGroup sellers = detail.findViewById(R.id.ll_providers);
        sellers.getChildAt(2).performClick();

        SeatSelectionActivity seats = next(detail, SeatSelectionActivity.class);
        waitFor(() -> freeSeats(seats).size() > 1);
        freeSeats(seats).get(0).performClick();
        freeSeats(seats).get(1).performClick();
        seats.findViewById(R.id.btn_seats_selected).performClick();
        pickPoint(seats, "Silk Board");
        pickPoint(seats, "Guindy");
        ((EditText) seats.findViewById(R.id.et_user_email)).setText("asha@example.com");
        ((EditText) seats.findViewById(R.id.et_mobile_number)).setText("9812345670");
        List<View> names = all(seats.getWindow().getDecorView(), R.id.et_traveller_name, new ArrayList<>());
        List<View> ages = all(seats.getWindow().getDecorView(), R.id.et_age, new ArrayList<>());
        ((EditText) names.get(0)).setText("Asha Rao");
        ((EditText) ages.get(0)).setText("34");
        ((EditText) names.get(1)).setText("Ravi Rao");
        ((EditText) ages.get(1)).setText("36");
        List<View> genders = all(seats.getWindow().getDecorView(), R.id.sp_gender, new ArrayList<>());
        ((Spinner) genders.get(0)).setSelection(1);
        ((Spinner) genders.get(1)).setSelection(0);
        for (View gender : genders) {
            layOut(gender);
        }
        shadowOf(Looper.getMainLooper()).idle();
        seats.findViewById(R.id.btn_continue_booking).performClick();
        // The seats are held, then the payment screen opens with seven minutes to pay.
        waitFor(() -> shadowOf(seats).peekNextStartedActivity() != null);
        PaymentOptionsActivity payment = next(seats, PaymentOptionsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(((TextView) payment.findViewById(R.id.tv_timer)).getText().toString().startsWith("6:5"));
        settle(payment);
        RadioGroup modes = payment.findViewById(R.id.rg_payment_options);
        waitFor(() -> modes.getChildCount() > 0);
        check(modes, "Net Banking");
        payment.findViewById(R.id.btn_pay_securely).performClick();
        settle(payment);
        check(payment.findViewById(R.id.rg_top_banks1), "State Bank");
        check(payment.findViewById(R.id.rg_top_banks2), "State Bank");
        payment.findViewById(R.id.btn_net_banking_pay_amount).performClick();
        waitFor(() -> shadowOf(payment).peekNextStartedActivity() != null);

        // The gateway's page, paid.
        Intent gatewayIntent = shadowOf(payment).peekNextStartedActivity();
        BusPaymentWebViewActivity gateway = next(payment, BusPaymentWebViewActivity.class);
        BusRoutes.of(server).pay(gatewayIntent.getStringExtra("KEY_IXI_TRANSACTION_ID"));
        gateway.paymentResponse(true);
        waitFor(gateway::isFinishing);
        shadowOf(payment).receiveResult(gatewayIntent, shadowOf(gateway).getResultCode(), shadowOf(gateway).getResultIntent());

        BusBookingConfirmationActivity confirmation = next(payment, BusBookingConfirmationActivity.class);
        settle(confirmation);
        assertEquals("Night Rider Coaches", ((TextView) confirmation.findViewById(R.id.tv_bus_name)).getText().toString());
        String call = "For concerns and questions call +912241000222";
        assertEquals(call, ((TextView) confirmation.findViewById(R.id.tv_query_concerns)).getText().toString());
        confirmation.findViewById(R.id.btn_view_trip_details).performClick();
        BusBookingDetailActivity ticket = next(confirmation, BusBookingDetailActivity.class);
        assertEquals("Bangalore to Chennai", ((TextView) ticket.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Only the ticket's own title shows in its bar.
        assertNull(((androidx.appcompat.widget.Toolbar) ticket.findViewById(R.id.toolbar)).getTitle());
        assertEquals(2, all(ticket.getWindow().getDecorView(), R.id.tv_traveller_name, new ArrayList<>()).size());
        assertTrue(((TextView) ticket.findViewById(R.id.tv_pnr)).getText().toString().startsWith("PNR  PNR"));
        // The 23:00 bus boards at Silk Board 40 minutes later, read on the 24-hour clock as on the payment screen.
        assertEquals("Boarding time - 23:40", ((TextView) ticket.findViewById(R.id.tv_boarding_time)).getText().toString());
        assertEquals(call, ((TextView) ticket.findViewById(R.id.tv_query_concerns)).getText().toString());
    }

    @Test
    public void aBookedTicketIsCancelledFromItsPageAndShowsItsRefund() throws Exception {
        BusHostActivity host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
        String transaction = BusTestSupport.hold(host, 1, "Asha Rao").getSeatBlock().getIxiTransactionId();
        BusRoutes.of(server).pay(transaction);
        CabsTestSupport.signIn(host);
        BusItinerary booked = new BusItineraryLoader(host, transaction).loadInBackground();

        // The ticket's page, as my bookings opens it; cancel, and yes to the question.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), BusBookingDetailActivity.class).putExtra("KEY_BUS_ITINERARY", booked);
        BusBookingDetailActivity ticket = Robolectric.buildActivity(BusBookingDetailActivity.class, open).setup().get();
        settle(ticket);
        ticket.findViewById(R.id.tv_cancel_ticket).performClick();
        AlertDialog sure = ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's buttons answer once its window has drawn a frame.
        waitFor(() -> !sure.isShowing());
        ShadowActivity.IntentForResult asked = shadowOf(ticket).getNextStartedActivityForResult();
        assertEquals(CancelBusTicketActivity.class.getName(), asked.intent.getComponent().getClassName());

        CancelBusTicketActivity cancel = Robolectric.buildActivity(CancelBusTicketActivity.class, asked.intent).setup().get();
        View proceed = cancel.findViewById(R.id.btn_proceed);
        waitFor(() -> proceed.getVisibility() == View.VISIBLE);
        String refund = ((TextView) cancel.findViewById(R.id.tv_refund_amount)).getText().toString();
        proceed.performClick();
        String done = cancel.getString(R.string.cancel_successful_message);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(cancel::isFinishing);
        shadowOf(ticket).receiveResult(asked.intent, shadowOf(cancel).getResultCode(), shadowOf(cancel).getResultIntent());
        settle(ticket);

        // The page shows the ticket cancelled with the refund the server gives back (the cancel screen offered it), and no cancel button.
        BusItinerary after = new BusItineraryLoader(host, transaction).loadInBackground();
        assertEquals(BusBookingStatusEnum.CANCELLED, after.getBusBookingStatus());
        assertTrue(after.getRefundAmount() > 0);
        assertEquals(after.getRefundAmount(), amount(refund), 1);
        assertEquals(after.getRefundAmount(), amount(((TextView) ticket.findViewById(R.id.tv_refund_amount)).getText().toString()), 1);
        assertEquals(ticket.getString(R.string.cancelled), ((TextView) ticket.findViewById(R.id.tv_trip_status)).getText().toString());
        assertEquals(null, ticket.findViewById(R.id.tv_cancel_ticket));
    }

    private static double amount(String shown) {
        return Double.parseDouble(shown.replaceAll("[^0-9.]", ""));
    }
}
