package com.jalrono.lib.bus;

import static com.jalrono.lib.auth.AuthTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrono.cabslib.CabsTestSupport;
import com.jalrono.lib.auth.AuthTestSupport;
import com.jalrono.lib.bus.booking.entity.BusBookingStatusEnum;
import com.jalrono.lib.bus.booking.entity.BusItinerary;
import com.jalrono.lib.bus.booking.entity.TravellerSeatDetail;
import com.jalrono.lib.bus.booking.fragment.BusBookingDetailFragment;
import com.jalrono.lib.bus.booking.fragment.BusBookingFooterFragment;
import com.jalrono.lib.bus.booking.fragment.CancelTicketFragment;
import com.jalrono.lib.bus.booking.loader.BusItineraryLoader;
import com.jalrono.lib.bus.detail.entity.BusBookingDetail;
import com.jalrono.lib.bus.searchform.fragment.SearchFormFragment;
import com.jalrono.lib.social.SocialManager;
import com.jalrono.lib.utils.CurrencyConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.BusRoutes;
import stubserver.StubServer;

/** A booked ticket found on the search form, its page, and one of its two passengers cancelled. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusCancellationTest {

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

    private void settle() {
        host.getSupportFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> texts(ViewGroup group, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView text = group.getChildAt(i).findViewById(textId);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    private List<String> lines() {
        List<String> lines = new ArrayList<>();
        for (int id : new int[] {R.id.tv_boarding_point, R.id.tv_boarding_time, R.id.tv_pnr}) {
            lines.add(((TextView) host.findViewById(id)).getText().toString());
        }
        return lines;
    }

    @Test
    public void cancellingOnePassengerLeavesTheOtherBookedWithARefund() throws Exception {
        BusBookingDetail booking = BusTestSupport.hold(host, 1, "Asha Rao", "Ravi Rao");
        String transaction = booking.getSeatBlock().getIxiTransactionId();
        BusRoutes.of(server).pay(transaction);

        // The signed-in buyer finds the ticket among the upcoming ones on the search form.
        CabsTestSupport.signIn(host);
        SearchFormFragment form = SearchFormFragment.newInstance();
        host.show(form);
        form.setListener(host);
        waitFor(() -> host.findViewById(R.id.ll_upcoming_booking) != null
                && host.findViewById(R.id.ll_upcoming_booking).getVisibility() == View.VISIBLE);
        host.findViewById(R.id.ll_upcoming_booking).performClick();
        BusItinerary ticket = (BusItinerary) host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(transaction, ticket.getIxiTransactionId());

        host.show(BusBookingDetailFragment.newInstance(ticket));
        settle();
        assertEquals("PNR  " + ticket.getTicketPNR(), ((TextView) host.findViewById(R.id.tv_pnr)).getText().toString());
        assertEquals(2, texts(host.findViewById(R.id.ll_travellers), R.id.tv_traveller_name).size());
        List<String> opened = lines();
        host.show(BusBookingFooterFragment.newInstance(ticket));
        host.findViewById(R.id.tv_cancel_ticket).performClick();
        assertEquals("cancel " + ticket.getId(), host.handedOn.get(host.handedOn.size() - 1));

        host.show(CancelTicketFragment.newInstance(ticket));
        View proceed = host.findViewById(R.id.btn_proceed);
        waitFor(() -> proceed.getVisibility() == View.VISIBLE);
        // Both seats start selected: both boxes ticked (filled inside, not an X), the refund both seats'.
        List<View> boxes = boxes(host.findViewById(R.id.ll_select_passengers), new ArrayList<>());
        int first = ((CheckBox) boxes.get(0)).getText().toString().contains("Asha") ? 0 : 1;
        CheckBox asha = (CheckBox) boxes.get(first);
        CheckBox ravi = (CheckBox) boxes.get(1 - first);
        TextView refund = host.findViewById(R.id.tv_max_refund_fare);
        String both = refund.getText().toString();
        assertTrue(asha.isChecked() && ravi.isChecked());
        assertTrue(centreAlpha(asha.getButtonDrawable()) > 0);
        // Asha travels: unticking her leaves Ravi's seat's refund; an unticked box is empty inside.
        asha.setChecked(false);
        assertEquals(0, centreAlpha(asha.getButtonDrawable()));
        String ravisRefund = refund.getText().toString();
        assertNotEquals(both, ravisRefund);
        // With none ticked, nothing is cancelled: the message asks for one.
        ravi.setChecked(false);
        proceed.performClick();
        assertEquals(host.getString(R.string.at_Least_one_passenger_required_cancellation), ShadowToast.getTextOfLatestToast());
        ravi.setChecked(true);
        assertEquals(ravisRefund, refund.getText().toString());
        // The refund's arrow points down while its details are closed, up while they are open.
        ImageView arrow = host.findViewById(R.id.iv_refund_info_arrow);
        assertTrue(topHeavier(arrow.getDrawable()) > 0);
        host.findViewById(R.id.ll_refund_amount).performClick();
        assertTrue(topHeavier(arrow.getDrawable()) < 0);
        host.findViewById(R.id.ll_refund_amount).performClick();
        proceed.performClick();
        String done = host.getString(R.string.cancel_successful_message);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && done.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog cancelledDialog = ShadowAlertDialog.getLatestAlertDialog();
        cancelledDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !cancelledDialog.isShowing());
        BusItinerary cancelled = (BusItinerary) host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(BusBookingStatusEnum.PARTIALLY_CANCELLED, cancelled.getBusBookingStatus());
        // The ticket's page takes the cancelled ticket back, as its activity hands it on, and reads each line once, as when opened.
        BusBookingDetailFragment page = BusBookingDetailFragment.newInstance(ticket);
        host.show(page);
        settle();
        page.refreshItinerary(cancelled);
        assertEquals("Boarding time - 23:00", lines().get(1));
        assertEquals(opened, lines());

        // The ticket and the server have Ravi's seat cancelled with the refund shown, and Asha's still booked.
        BusItinerary after = new BusItineraryLoader(host, transaction).loadInBackground();
        List<TravellerSeatDetail> seats = new ArrayList<>(after.getTravellerSeatDetails());
        seats.addAll(cancelled.getTravellerSeatDetails());
        for (TravellerSeatDetail seat : seats) {
            boolean isRavi = seat.getTraveller().getFullName().startsWith("Ravi");
            assertEquals(isRavi ? BusBookingStatusEnum.CANCELLED : BusBookingStatusEnum.BOOKED, seat.getBookingStatus());
        }
        assertEquals(4, seats.size());
        assertEquals(cancelled.getRefundAmount(), after.getRefundAmount(), 0.01);
        assertTrue(ravisRefund.endsWith(String.valueOf(Math.round(after.getRefundAmount()))));
    }

    private static int centreAlpha(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        return Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    /** How much more of the picture is drawn in its top half than in its bottom half. */
    private static int topHeavier(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
        int more = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                more += Integer.signum(bitmap.getHeight() - 1 - 2 * y) * Color.alpha(bitmap.getPixel(x, y));
            }
        }
        return more;
    }

    private static List<View> boxes(View view, List<View> found) {
        if (view instanceof CheckBox) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                boxes(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }
}
