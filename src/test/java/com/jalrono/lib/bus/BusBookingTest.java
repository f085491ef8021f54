package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.auth.common.AuthError;
import com.jalrono.lib.bus.booking.fragment.PassengerInfoFragment;
import com.jalrono.lib.bus.booking.fragment.SelectPickUpDropPointFragment;
import com.jalrono.lib.bus.booking.loader.SeatBlockLoader;
import com.jalrono.lib.bus.common.entity.BusFare;
import com.jalrono.lib.bus.common.entity.BusResult;
import com.jalrono.lib.bus.common.entity.BusSearchRequest;
import com.jalrono.lib.bus.common.entity.BusSeatDetail;
import com.jalrono.lib.bus.common.entity.PickupDropPoint;
import com.jalrono.lib.bus.detail.activity.BusWebViewActivity;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.detail.entity.SeatBlock;
import com.jalrono.lib.bus.detail.fragment.BusDetailFragment;
import com.jalrono.lib.bus.searchform.fragment.SeatLayoutFragment;
import com.jalrono.lib.utils.CurrencyConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** A bus's page, its seats, boarding and dropping points, the passengers, and the seats held for payment. */
@RunWith(RobolectricTestRunner.class)
public class BusBookingTest {

    private StubServer server;
    private BusHostActivity host;
    private BusSearchRequest request;

    @Before
    public void setUp() {
        server = AuthTestSupport.start();
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
        host = Robolectric.buildActivity(BusHostActivity.class).setup().get();
        request = BusTestSupport.tomorrowsSearch();
    }

    @After
    public void tearDown() {
        AuthTestSupport.stop(server);
    }

    private void settle() {
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        view.measure(0, 0);
        view.layout(0, 0, 1080, 4000);
    }

    /** The free seats of the lower deck shown. */
    private List<View> freeSeats() {
        ViewGroup deck = host.findViewById(R.id.rl_lower_seat);
        List<View> free = new ArrayList<>();
        for (int i = 0; i < deck.getChildCount(); i++) {
            View seat = deck.getChildAt(i);
            if (seat.getTag() != null && seat.isEnabled()) {
                free.add(seat);
            }
        }
        return free;
    }

    private void pickPoint(String locality) {
        settle();
        RecyclerView points = host.findViewById(R.id.rv_points);
        layOut(points);
        for (int i = 0; i < points.getChildCount(); i++) {
            if (((TextView) points.getChildAt(i).findViewById(R.id.tv_pickup_drop_point)).getText().toString().contains(locality)) {
                points.getChildAt(i).performClick();
            }
        }
        settle();
    }

    @Test
    public void seatsChosenForTwoPassengersAreHeldAndNoLongerFree() throws Exception {
        BusResult bus = BusTestSupport.pick(host, request, 1);

        // The bus's page lists both sellers; the second one's fare is booked here.
        host.show(BusDetailFragment.newInstance(request, bus, host.providers));
        ViewGroup sellers = host.findViewById(R.id.ll_providers);
        sellers.getChildAt(2).performClick();
        BusFare fare = (BusFare) host.handedOn.get(1);
        assertEquals(2, fare.getProviderId());

        SeatLayoutFragment seats = SeatLayoutFragment.newInstance(host.searchToken, fare, bus);
        seats.setListener(host);
        host.show(seats);
        waitFor(() -> !freeSeats().isEmpty());
        int free = freeSeats().size();
        freeSeats().get(0).performClick();
        freeSeats().get(1).performClick();
        host.findViewById(R.id.btn_seats_selected).performClick();
        @SuppressWarnings("unchecked")
        Map<String, BusSeatDetail> chosen = (Map<String, BusSeatDetail>) host.handedOn.get(2);
        assertEquals(2, chosen.size());

        // What the seat selection screen keeps of the choices, for the hold.
        BusBookingDetail booking = new BusBookingDetail();
        booking.setBusFare(fare);
        booking.setLeaveDate(request.getLeaveDate());
        for (BusSeatDetail seat : chosen.values()) {
            booking.getSeatMap().put(seat, booking.newUserBookingDetail());
        }
        host.show(SelectPickUpDropPointFragment.newInstance(SelectPickUpDropPointFragment.Mode.BOARDING_POINT, bus));
        pickPoint("Silk Board");
        booking.setPickupPoint((PickupDropPoint) host.handedOn.get(3));
        host.show(SelectPickUpDropPointFragment.newInstance(SelectPickUpDropPointFragment.Mode.DROPPING_POINT, bus));
        pickPoint("Guindy");
        booking.setDropPoint((PickupDropPoint) host.handedOn.get(4));

        PassengerInfoFragment passengers = PassengerInfoFragment.newInstance(booking.getSeatMap(), request, fare.getProviderId(), bus.isIdProofRequired());
        passengers.setListener(host);
        host.show(passengers);
        settle();
        ((EditText) host.findViewById(R.id.et_user_email)).setText("asha@example.com");
        ((EditText) host.findViewById(R.id.et_mobile_number)).setText("9812345670");
        List<View> names = all(host.getWindow().getDecorView(), R.id.et_traveller_name, new ArrayList<>());
        List<View> ages = all(host.getWindow().getDecorView(), R.id.et_age, new ArrayList<>());
        ((EditText) names.get(0)).setText("Asha Rao");
        ((EditText) ages.get(0)).setText("34");
        host.findViewById(R.id.btn_continue_booking).performClick();
        // The co-traveller's form is not filled in yet.
        assertEquals(6, host.handedOn.size());
        ((EditText) names.get(1)).setText("Ravi Rao");
        ((EditText) ages.get(1)).setText("36");
        List<View> genders = all(host.getWindow().getDecorView(), R.id.sp_gender, new ArrayList<>());
        ((Spinner) genders.get(0)).setSelection(1);
        ((Spinner) genders.get(1)).setSelection(0);
        for (View gender : genders) {
            layOut(gender);
        }
        shadowOf(Looper.getMainLooper()).idle();
        host.findViewById(R.id.btn_continue_booking).performClick();
        assertEquals("asha@example.com 91 9812345670", host.handedOn.get(6));
        booking.setSeatMap((Map<BusSeatDetail, BusBookingDetail.UserBookingDetail>) host.handedOn.get(7));
        booking.setEmail("asha@example.com");
        booking.setMobileNumber("9812345670");

        SeatBlock held = (SeatBlock) new SeatBlockLoader(host, booking).loadInBackground();
        assertTrue(held.getIxiTransactionId().startsWith("IXB"));
        // The held seats are no longer free on the seat map, and a second hold of them is refused.
        SeatLayoutFragment again = SeatLayoutFragment.newInstance(host.searchToken, fare, bus);
        again.setListener(host);
        host.show(again);
        waitFor(() -> !freeSeats().isEmpty());
        assertEquals(free - 2, freeSeats().size());
        AuthError refused = (AuthError) new SeatBlockLoader(host, booking).loadInBackground();
        assertEquals(20004, refused.getCode());
    }

    @Test
    public void aSellersPageKeepsItsScriptsAndLinksInTheAppWhenTheScreenIsRecreated() {
        // The extras the bus's page puts for a seller that books on its own site.
        Intent intent = new Intent(host, BusWebViewActivity.class).setAction("ACTION_LOAD_REDIRECTION_URL")
                .putExtra("REQUEST_URL", "https://seller.example/bus").putExtra("PROVIDER_URL", "seller.example");
        Bundle saved = new Bundle();
        Robolectric.buildActivity(BusWebViewActivity.class, intent).setup().saveInstanceState(saved);
        // The screen made again from its saved state, as after a rotation or a process restore.
        WebView page = Robolectric.buildActivity(BusWebViewActivity.class, intent).setup(saved).get().findViewById(R.id.webViewRedirect);
        assertTrue(page.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(page).getWebViewClient());
    }

    /** The web view's form post, kept as the seller's page would receive it (the test host has no browser engine to send it). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        static String body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            body = new String(postData);
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void aSellersBookingFormGetsTheContactAndPickupAsTyped() throws Exception {
        BusBookingDetail booking = new BusBookingDetail();
        BusSeatDetail seat = new BusSeatDetail();
        seat.setSeatNumber("L1");
        booking.getSeatMap().put(seat, booking.newUserBookingDetail());
        PickupDropPoint pickup = new PickupDropPoint();
        pickup.setLandmark("Gate 2 & 3");
        booking.setPickupPoint(pickup);
        booking.setEmail("asha+bus@example.com");
        Intent intent = new Intent(host, BusWebViewActivity.class).setAction("ACTION_LOAD_NATIVE_BOKKING_URL")
                .putExtra("REQUEST_URL", "https://seller.example/book").putExtra("KEY_BUS_BOOKING_DETAIL", booking);
        Robolectric.buildActivity(BusWebViewActivity.class, intent).setup();
        // The seller's server reads the body as a form: pairs split on '&', each value decoded.
        Map<String, String> form = new HashMap<>();
        for (String pair : PostingWebView.body.split("&")) {
            String[] field = pair.split("=", 2);
            form.put(field[0], field.length == 2 ? URLDecoder.decode(field[1], "UTF-8") : "");
        }
        assertEquals(booking.getContactJson().toString(), form.get("user"));
        assertEquals(booking.getPickupPointJson().toString(), form.get("pickup"));
    }

    @Test
    public void aSeatMapThatCannotBeLoadedTakesItsProgressAwayAndSaysSo() {
        BusResult bus = BusTestSupport.pick(host, request, 1);
        BusFare fare = new BusFare();
        fare.setProviderId(2);
        fare.setBusId("no-such-bus");
        host.show(SeatLayoutFragment.newInstance(host.searchToken, fare, bus));
        waitFor(() -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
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
}
