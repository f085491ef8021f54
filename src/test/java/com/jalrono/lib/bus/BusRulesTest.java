package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.fragment.CancelTicketFragment;
import com.jalrono.lib.bus.booking.fragment.PassengerInfoFragment;
import com.jalrono.lib.bus.booking.loader.BusItineraryLoader;
import com.jalrono.lib.bus.common.BusItineraryParser;
import com.jalrono.lib.bus.common.BusUrls;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.CancellationCharge;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.fragment.CancellationPolicyFragment;
import com.jalrono.lib.bus.searchform.fragment.SeatLayoutFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.http.CacheManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import stubserver.BusRoutes;
import stubserver.StubServer;

/** The rules the booking rests on: seats a booking may take, seats kept for women, a whole ticket cancelled. */
@RunWith(RobolectricTestRunner.class)
public class BusRulesTest {

    private StubServer server;
    private BusHostActivity host;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    /** The seats of the lower deck shown, by seat number. */
    private Map<String, View> seats() {
        ViewGroup deck = host.findViewById(R.id.rl_lower_seat);
        Map<String, View> seats = new LinkedHashMap<>();
        for (int i = 0; i < deck.getChildCount(); i++) {
            if (deck.getChildAt(i).getTag() != null) {
                seats.put(((BusSeatDetail) deck.getChildAt(i).getTag()).getSeatNumber(), deck.getChildAt(i));
            }
        }
        return seats;
    }

    @Test
    public void aBookingTakesAtMostSixSeatsAndASeatKeptForWomenOnlyAWoman() {
        BusSearchRequest request = BusTestSupport.tomorrowsSearch();
        BusResult bus = BusTestSupport.pick(host, request, 0);
        BusFare fare = ((TreeSet<BusFare>) bus.getFares()).first();
        SeatLayoutFragment layout = SeatLayoutFragment.newInstance(host.searchToken, fare, bus);
        layout.setListener(host);
        host.show(layout);
        waitFor(() -> !seats().isEmpty());
        List<View> free = new ArrayList<>();
        for (View seat : seats().values()) {
            if (seat.isEnabled()) {
                free.add(seat);
            }
        }
        for (View seat : free.subList(0, 7)) {
            seat.performClick();
        }
        assertEquals("You can book at most 6 seats", ShadowToast.getTextOfLatestToast());
        host.findViewById(R.id.btn_seats_selected).performClick();
        @SuppressWarnings("unchecked")
        Map<String, BusSeatDetail> chosen = (Map<String, BusSeatDetail>) host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(6, chosen.size());

        // Seat 1 is kept for women: its passenger can only be a woman.
        BusBookingDetail booking = new BusBookingDetail();
        BusSeatDetail kept = chosen.get("1");
        assertEquals(BusSeatDetail.Gender.FEMALE, kept.getGender());
        booking.getSeatMap().put(kept, booking.newUserBookingDetail());
        PassengerInfoFragment passengers = PassengerInfoFragment.newInstance(booking.getSeatMap(), request, fare.getProviderId(), false);
        host.show(passengers);
        host.getSupportFragmentManager().executePendingTransactions();
        Spinner gender = host.findViewById(R.id.sp_gender);
        assertEquals("Female", gender.getSelectedItem());
        assertFalse(gender.isEnabled());
    }

    /** Holds and pays a one-seat ticket, opens its cancel screen and waits for it to load; gives the transaction. */
    private String openCancelScreenOfAPaidTicket() throws Exception {
        BusBookingDetail booking = BusTestSupport.hold(host, 2, "Ravi Rao");
        String transaction = booking.getSeatBlock().getIxiTransactionId();
        BusRoutes.of(server).pay(transaction);
        BusItinerary ticket = new BusItineraryLoader(host, transaction).loadInBackground();

        host.show(CancelTicketFragment.newInstance(ticket));
        View proceed = host.findViewById(R.id.btn_proceed);
        waitFor(() -> proceed.getVisibility() == View.VISIBLE);
        return transaction;
    }

    @Test
    public void aWholeTicketCancelledIsRefundedWhatWasPaidLessTheCharge() throws Exception {
        String transaction = openCancelScreenOfAPaidTicket();
        View proceed = host.findViewById(R.id.btn_proceed);
        // One passenger: nothing to choose, the whole ticket goes.
        assertEquals(View.GONE, host.findViewById(R.id.cv_select_passengers).getVisibility());
        proceed.performClick();
        String done = host.getString(R.string.cancel_successful_message);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog cancelledDialog = ShadowAlertDialog.getLatestAlertDialog();
        cancelledDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !cancelledDialog.isShowing());
        BusItinerary cancelled = (BusItinerary) host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(BusBookingStatusEnum.CANCELLED, cancelled.getBusBookingStatus());

        BusItinerary after = new BusItineraryLoader(host, transaction).loadInBackground();
        assertEquals(BusBookingStatusEnum.CANCELLED, after.getBusBookingStatus());
        assertTrue(after.getCancellationCharge() > 0);
        assertEquals(after.getTotalPrice(), after.getRefundAmount() + after.getCancellationCharge(), 0.01);
    }

    @Test
    public void theCancelScreenShowsTheSameRefundWhenTheBuyerComesBackToIt() throws Exception {
        openCancelScreenOfAPaidTicket();
        String refund = ((TextView) host.findViewById(R.id.tv_refund_amount)).getText().toString();
        String deduction = ((TextView) host.findViewById(R.id.tv_deduction)).getText().toString();

        // Another screen opens over it, and back comes the cancel screen, which loads the ticket again.
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new Fragment())
                .addToBackStack(null).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().popBackStackImmediate();
        View again = host.findViewById(R.id.btn_proceed);
        waitFor(() -> again.getVisibility() == View.VISIBLE);
        assertEquals(refund, ((TextView) host.findViewById(R.id.tv_refund_amount)).getText().toString());
        assertEquals(deduction, ((TextView) host.findViewById(R.id.tv_deduction)).getText().toString());
    }

    @Test
    public void aTicketInAStateTheAppDoesNotKnowIsRefusedAsMalformed() throws Exception {
        String transaction = BusTestSupport.hold(host, 0, "Asha Rao").getSeatBlock().getIxiTransactionId();
        JSONObject ticket = new JSONObject(CacheManager.getInstance().get(String.class, BusUrls.bookingUrl(transaction))).getJSONObject("data");
        ticket.put("paymentStatus", "INITIATED");
        // The loaders give no ticket on a JSON fault; any other exception would end the app.
        try {
            new BusItineraryParser().parseItinerary(ticket);
            fail();
        } catch (JSONException expected) {
        }
    }

    @Test
    public void theCancellationPolicyShowsASlabsShareOfTheFare() {
        // A bus of 1000 that keeps 35% when cancelled within a day of leaving.
        BusResult bus = new BusResult();
        bus.setBusOperator("Green Line Travels");
        bus.setFare(1000);
        Calendar departure = Calendar.getInstance();
        departure.add(Calendar.DAY_OF_YEAR, 2);
        bus.setDepartureTime(departure.getTime());
        CancellationCharge slab = new CancellationCharge();
        slab.setFromDate(new Date(departure.getTimeInMillis() - TimeUnit.HOURS.toMillis(24)));
        slab.setToDate(departure.getTime());
        slab.setCancellationChargePercent(35);
        bus.setCancellationCharges(new TreeSet<>(List.of(slab)));

        host.show(CancellationPolicyFragment.newInstance(bus));
        String rupee = CurrencyConverter.getInstance().getCurrencySymbol("INR");
        assertEquals(rupee + "350", ((TextView) host.findViewById(R.id.tv_charges_value)).getText().toString());
        assertEquals(rupee + "650", ((TextView) host.findViewById(R.id.tv_refund_value)).getText().toString());
    }
}
