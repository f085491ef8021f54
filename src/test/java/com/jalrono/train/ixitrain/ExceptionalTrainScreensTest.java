package com.jalrono.train.ixitrain;

import static com.jalrono.train.ixitrain.ExtrasTestSupport.rowText;
import static com.jalrono.train.ixitrain.trainstatus.TrainStatusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jalrono.lib.auth.login.BaseLazyLoginFragment;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.fragments.CancelledTrainsFragment;
import com.jalrono.train.ixitrain.fragments.PartiallyCancelledTrainsFragment;
import com.jalrono.train.ixitrain.model.CancelledTrain;
import com.jalrono.train.ixitrain.model.DivertedTrain;
import com.jalrono.train.ixitrain.model.RescheduledTrain;
import com.jalrono.train.ixitrain.model.Train;
import com.jalrono.mypnrlib.util.MyPNRLibUtils;
import com.jalrono.train.ixitrain.seatavailability.SeatAvailabilityCalendarActivity;
import com.jalrono.train.ixitrain.seatavailability.SeatBookingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import stubserver.StubServer;

/** The exceptional-train screens as the home's drawer opens them, and the seat calendar as the train options open it. */
@RunWith(RobolectricTestRunner.class)
public class ExceptionalTrainScreensTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The screen as the drawer starts it, and its list of today's trains: the partly cancelled ones' page when asked. */
    private static ListView listed(Class<? extends Activity> screen, boolean partly) throws InterruptedException {
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(screen,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName())).setup().get();
        if (partly) {
            ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        }
        waitFor(() -> {
            ListView list = list(activity, partly);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return list(activity, partly);
    }

    private static ListView list(FragmentActivity activity, boolean partly) {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (partly && page instanceof PartiallyCancelledTrainsFragment) {
                return page.getView().findViewById(R.id.cancelled_trains_list);
            }
        }
        return partly ? null : activity.findViewById(R.id.cancelled_trains_list);
    }

    @Test
    public void cancelledRescheduledAndDivertedTrainsOfToday() throws Exception {
        ListView cancelled = listed(CancelledTrainActivity.class, false);
        assertEquals("12123", ((CancelledTrain) cancelled.getAdapter().getItem(0)).getTrainNumber());
        View row = cancelled.getAdapter().getView(0, null, cancelled);
        assertEquals("Starts", ((TextView) row.findViewById(R.id.startTimeTxt)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.cancelFromLayout).getVisibility());
        // A partly cancelled train says from where to where it does not run.
        assertTrue(rowText(listed(CancelledTrainActivity.class, true), 0).endsWith("From | Gwalior Jn [GWL] | To | Bhopal Jn [BPL]"));
        ListView rescheduled = listed(RescheduledTrainActivity.class, false);
        assertEquals("12627", ((RescheduledTrain) rescheduled.getAdapter().getItem(0)).getTrainNumber());
        assertTrue(rowText(rescheduled, 0).matches(".*\\| Starts \\| [^|]+ \\| Rescheduled to \\| [^|]+ \\| Delayed \\| 02:30"));
        ListView divertedList = listed(DivertedTrainActivity.class, false);
        DivertedTrain diverted = (DivertedTrain) divertedList.getAdapter().getItem(0);
        assertEquals("12952", diverted.getTrainNumber());
        assertTrue(rowText(divertedList, 0).endsWith("From | Kota Jn[KOTA] | To | Vadodara Jn[BRC]"));
    }

    @Test
    public void afterTurningTheCancelledTrainsScreenItsSearchStillFiltersTheTrains() throws Exception {
        org.robolectric.android.controller.ActivityController<CancelledTrainActivity> screen = Robolectric.buildActivity(
                CancelledTrainActivity.class, new Intent().setClassName(RuntimeEnvironment.getApplication(),
                        CancelledTrainActivity.class.getName())).setup();
        screen.recreate();
        CancelledTrainActivity turned = screen.get();
        waitFor(() -> {
            ListView list = list(turned, false);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });

        // A number no train has leaves the list empty.
        turned.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(4645));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.widget.EditText) turned.findViewById(R.id.et_search)).setText("99999");
        waitFor(() -> list(turned, false).getAdapter().getCount() == 0);
    }

    /** Yesterday's tab picked, then the page's view made again (as on coming back to it): today's tab shows today's trains. */
    @Test
    public void cancelledTrainsPageMadeAgainAfterAnotherDayShowsTodaysTrains() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(CancelledTrainActivity.class,
                new Intent().setClassName(RuntimeEnvironment.getApplication(), CancelledTrainActivity.class.getName())).setup().get();
        Fragment page = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CancelledTrainsFragment) {
                page = fragment;
            }
        }
        final Fragment cancelled = page;
        waitFor(() -> firstTrain(cancelled).equals("12123"));
        cancelled.getView().findViewById(R.id.tv_date_3).performClick();
        waitFor(() -> firstTrain(cancelled).equals("12015"));
        screen.getSupportFragmentManager().beginTransaction().detach(cancelled).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(cancelled).commitNow();
        waitFor(() -> firstTrain(cancelled).equals("12123"));
    }

    private static String firstTrain(Fragment page) {
        ListView list = page.getView().findViewById(R.id.cancelled_trains_list);
        return list.getAdapter() == null || list.getAdapter().getCount() == 0 ? ""
                : ((CancelledTrain) list.getAdapter().getItem(0)).getTrainNumber();
    }

    @Test
    public void seatCalendarOfATrainLoadsItsScheduleThenAMonthOfCells() throws Exception {
        Train train = new Train();
        train.setTrainNumber("12952");
        train.setTrainName("Delhi Mumbai Rajdhani Express");
        train.setBoard("NDLS");
        train.setDeBoard("BCT");
        train.setBinDays("1111111");
        train.setDay(1);
        train.setFareClasses(new ArrayList<>(Arrays.asList("1A", "2A", "3A")));
        Activity options = Robolectric.buildActivity(Activity.class).setup().get();
        // As the train options screen starts it, before its schedule has loaded.
        Intent intent = SeatAvailabilityCalendarActivity.createIntent(options,
                SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE, train, null, null, null, new Date());
        SeatAvailabilityCalendarActivity calendar = Robolectric.buildActivity(SeatAvailabilityCalendarActivity.class, intent).setup().get();
        RecyclerView cells = calendar.findViewById(R.id.rv_availability);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() > 27);
        assertTrue(((TextView) calendar.findViewById(R.id.tv_month)).getText().length() > 0);
        // Each date stands beside its own row of cells; the refresh button shows its icon.
        RecyclerView dates = calendar.findViewById(R.id.rv_date);
        assertEquals(cells.getChildAt(0).getHeight(), dates.getChildAt(0).getHeight());
        assertTrue(((android.widget.ImageView) calendar.findViewById(R.id.fab_refresh)).getDrawable() != null);
    }

    /** The seat calendar from Kota to Vadodara as the train options start it, with an open seat's booking dialog showing. */
    private static ActivityController<SeatAvailabilityCalendarActivity> bookingDialogShown() throws InterruptedException {
        // The start fetched the server's settings, which turn on booking in the app.
        waitFor(MyPNRLibUtils::isTrainNativeBookingEnabled);
        Train train = new Train();
        train.setTrainNumber("12952");
        train.setTrainName("Delhi Mumbai Rajdhani Express");
        train.setBoard("KOTA");
        train.setDeBoard("BRC");
        train.setBoardStation("Kota Jn");
        train.setDeBoardStation("Vadodara Jn");
        train.setBinDays("1111111");
        train.setDay(1);
        train.setFareClasses(new ArrayList<>(Arrays.asList("1A", "2A", "3A")));
        Activity options = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = SeatAvailabilityCalendarActivity.createIntent(options,
                SeatAvailabilityCalendarActivity.Mode.MODE_STATIONS_ALTERABLE, train, null, null, null, new Date());
        ActivityController<SeatAvailabilityCalendarActivity> calendar = Robolectric.buildActivity(SeatAvailabilityCalendarActivity.class, intent).setup();
        RecyclerView cells = calendar.get().findViewById(R.id.rv_availability);
        waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getItemCount() > 27);
        cells.measure(0, 0);
        cells.layout(0, 0, 480, 2000);
        View seat = null;
        for (int i = 0; seat == null && i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i).findViewById(R.id.ll_availability);
            TextView status = cells.getChildAt(i).findViewById(R.id.tv_seat_status);
            if (cell.getVisibility() == View.VISIBLE && !status.getText().toString().contains("NOT AVL")) {
                seat = cell;
            }
        }
        seat.performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        return calendar;
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void aSeatTappedBetweenIntermediateStopsNamesThoseStopsInTheBookingDialog() throws Exception {
        SeatAvailabilityCalendarActivity calendar = bookingDialogShown().get();
        SeatBookingDialog dialog = (SeatBookingDialog) calendar.getSupportFragmentManager().findFragmentByTag(SeatBookingDialog.TAG);
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith("Kota Jn to Vadodara Jn\n"));
    }

    @Test
    @LazyApplication(LazyApplication.LazyLoad.ON)
    public void theBookingDialogStillLeadsToLoginAfterTheScreenIsRotated() throws Exception {
        SeatAvailabilityCalendarActivity calendar = bookingDialogShown().recreate().get();
        SeatBookingDialog dialog = (SeatBookingDialog) calendar.getSupportFragmentManager().findFragmentByTag(SeatBookingDialog.TAG);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(calendar.getSupportFragmentManager().findFragmentByTag(BaseLazyLoginFragment.TAG2) != null);
    }
}
