package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.jalrono.lib.components.fragments.CalendarFragment;
import com.jalrono.lib.utils.CurrencyConverter;
import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.mypnrlib.http.TrainPNRStatusHelper;
import com.jalrono.mypnrlib.model.PNRStatusEnum;
import com.jalrono.mypnrlib.model.train.TrainItinerary;
import com.squareup.timessquare.CalendarCellView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/** Refund calculator, opened from the drawer: date, time, passengers, class and fare typed, then the refund detail. */
@RunWith(RobolectricTestRunner.class)
public class RefundCalculatorTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        FontUtils.init(RuntimeEnvironment.getApplication());
        CurrencyConverter.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void chargesForAConfirmedAndAWaitlistedTicket() throws Exception {
        RefundCalculatorActivity screen = Robolectric.buildActivity(RefundCalculatorActivity.class, new Intent()).setup().get();

        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 2);
        if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            day = Calendar.getInstance();
        }
        screen.findViewById(R.id.ll_departure_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CalendarFragment calendar = (CalendarFragment) screen.getSupportFragmentManager().findFragmentByTag(CalendarFragment.CANONICAL_NAME);
        cellOf(calendar.getView(), day).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(String.format("%1$td/%1$tm/%1$tY", day), ((TextView) screen.findViewById(R.id.tv_journey_date)).getText().toString());
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag(CalendarFragment.CANONICAL_NAME));

        screen.findViewById(R.id.ll_search_time).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("fragment_time_picker")).getDialog();
        time.updateTime(10, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10:30", ((TextView) screen.findViewById(R.id.tv_depart_time)).getText().toString());

        ((Spinner) screen.findViewById(R.id.sp_passengers)).setSelection(1);
        ((Spinner) screen.findViewById(R.id.sp_train_class)).setSelection(2);
        ((TextView) screen.findViewById(R.id.et_ticket_amount)).setText("2000");
        screen.findViewById(R.id.btn_calculate).performClick();

        Intent detail = null;
        for (int i = 0; i < 200 && detail == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            detail = shadowOf(screen).getNextStartedActivity();
        }
        assertNotNull(detail);
        assertEquals(RefundCalculatorDetailActivity.class.getName(), detail.getComponent().getClassName());

        RefundCalculatorDetailActivity result = Robolectric.buildActivity(RefundCalculatorDetailActivity.class, detail).setup().get();
        String rupee = CurrencyConverter.getInstance().getCurrentCurrencySymbol();
        // 3A: clerkage 180 a passenger; a quarter of the fare 48 hours before, half 12 hours before, all of it 4 hours before.
        List<String> reserved = refunds(result.findViewById(R.id.ll_reserved_card));
        assertEquals(4, reserved.size());
        assertTrue(reserved.toString(), reserved.contains(rupee + "1640"));
        assertTrue(reserved.toString(), reserved.contains(rupee + "1500"));
        assertTrue(reserved.toString(), reserved.contains(rupee + "1000"));
        assertTrue(reserved.toString(), reserved.contains("no refund"));
        // The minimum charge has no date; the next row's refund is after its date.
        LinearLayout card = result.findViewById(R.id.ll_reserved_card);
        assertFalse(card.getChildAt(0).findViewById(R.id.refund_tv_date).isShown());
        assertTrue(((TextView) card.getChildAt(1).findViewById(R.id.refund_tv_date)).getText().toString().startsWith("After "));
        // Waitlisted: 60 a passenger, nothing back in the last half hour.
        assertEquals(rupee + "1880", refunds(result.findViewById(R.id.ll_wait_listed_card)).get(0));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_wait_listed).getVisibility());
    }

    /** From a trip's page: its fare, class, quota, passengers and their status go to the server; the trip's own card shows. */
    @Test
    public void detailOfATripLoadsTheChargesForItsStatus() throws Exception {
        TrainItinerary trip = TrainPNRStatusHelper.getTripDetail(RuntimeEnvironment.getApplication(), "6102030405");
        assertEquals("GN", trip.getQuota());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundCalculatorDetailActivity.class);
        intent.setAction("ACTION_LOAD_FROM_ITINERARY");
        intent.putExtra("KEY_ITINERARY", trip);
        RefundCalculatorDetailActivity screen = Robolectric.buildActivity(RefundCalculatorDetailActivity.class, intent).setup().get();
        View disclaimer = screen.findViewById(R.id.tv_refund_disclaimer);
        for (int i = 0; i < 200 && disclaimer.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        String status = trip.getPassengers().iterator().next().getStatus();
        boolean confirmed = PNRStatusEnum.CNF.matches(status) && !status.contains("RAC");
        // CC: clerkage 180 a confirmed passenger; 60 for any other status.
        View card = screen.findViewById(confirmed ? R.id.ll_reserved_card : R.id.ll_wait_listed_card);
        assertEquals(CurrencyConverter.getInstance().getCurrentCurrencySymbol() + (trip.getFare() - (confirmed ? 180 : 60)), refunds(card).get(0));
        assertEquals(View.GONE, screen.findViewById(confirmed ? R.id.ll_wait_listed : R.id.ll_reserved_ticket).getVisibility());
    }

    /** The refund of each row of a card, or "no refund" for a row that gives none. */
    private static List<String> refunds(View card) {
        List<String> list = new ArrayList<>();
        LinearLayout layout = (LinearLayout) card;
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView value = layout.getChildAt(i).findViewById(R.id.tv_refund_value);
            list.add(value == null || value.getText().length() == 0 ? "no refund" : value.getText().toString());
        }
        return list;
    }

    private static View cellOf(View view, Calendar day) throws Exception {
        if (view instanceof CalendarCellView && view.getTag() != null) {
            Method getDate = view.getTag().getClass().getDeclaredMethod("getDate");
            getDate.setAccessible(true);
            Calendar c = Calendar.getInstance();
            c.setTime((Date) getDate.invoke(view.getTag()));
            if (c.get(Calendar.YEAR) == day.get(Calendar.YEAR) && c.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)
                    && ((CalendarCellView) view).isCurrentMonth()) {
                return view;
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View cell = cellOf(((ViewGroup) view).getChildAt(i), day);
                if (cell != null) {
                    return cell;
                }
            }
        }
        return null;
    }
}
