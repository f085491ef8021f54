package com.jalrono.train.ixitrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalrono.lib.utils.FontUtils;
import com.jalrono.lib.utils.http.CacheManager;
import com.jalrono.train.ixitrain.fragments.CoachLayoutFragment;
import com.jalrono.train.ixitrain.ui.widget.CleareableAutoCompleteTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Coach position, opened from the drawer: a train picked, its coaches at a station, then a coach's seat layout. */
@RunWith(RobolectricTestRunner.class)
public class CoachPositionTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.start();
        CacheManager.init(RuntimeEnvironment.getApplication(), null, null, "test-key", null);
        FontUtils.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void pickedTrainShowsItsCoachesAndACoachItsSeatLayout() throws Exception {
        TrainCoachPositionActivity search = Robolectric.buildActivity(TrainCoachPositionActivity.class, new Intent()).setup().get();
        final CleareableAutoCompleteTextView trainView = search.findViewById(R.id.coach_train_name_or_number);
        trainView.setText("rajdhani");
        PlatformLocatorActivityTest.waitFor(() -> trainView.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(search);
        suggestions.setAdapter(trainView.getAdapter());
        trainView.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        search.findViewById(R.id.coach_get_trains).performClick();
        Intent composition = null;
        for (int i = 0; i < 200 && composition == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            composition = shadowOf(search).getNextStartedActivity();
        }
        assertNotNull(composition);
        assertEquals("12951", composition.getStringExtra("KEY_TRAIN_NUMBER"));

        CoachCompositionActvity coaches = Robolectric.buildActivity(CoachCompositionActvity.class, composition).setup().get();
        final LinearLayout rows = coaches.findViewById(R.id.coachRowContainer);
        PlatformLocatorActivityTest.waitFor(() -> rows.getChildCount() > 1);
        List<String> shown = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.coach_number)).getText() + ","
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.coach_type)).getText());
        }
        // 3A has 144 seats (three coaches of 64), 2A 46 and 1A 18 (one coach each).
        assertEquals(Arrays.asList("L,ENG", "SLR,SLR", "B1,3A", "B2,3A", "B3,3A", "A1,2A", "H1,1A", "SLR,SLR"), shown);

        rows.getChildAt(6).performClick();
        Intent layout = shadowOf(coaches).getNextStartedActivity();
        assertEquals(CoachSeatLayOutActivity.class.getName(), layout.getComponent().getClassName());
        CoachSeatLayOutActivity seats = Robolectric.buildActivity(CoachSeatLayOutActivity.class, layout).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoachLayoutFragment fragment = (CoachLayoutFragment) seats.getSupportFragmentManager().findFragmentByTag(CoachLayoutFragment.CANONICAL_NAME);
        assertEquals(Arrays.asList("2A_LHB.png"), fragment.getArguments().getStringArrayList("KEY_IMAGES"));

        // A long train: its last coach can be scrolled to and shows whole.
        CoachCompositionActvity longTrain = Robolectric.buildActivity(CoachCompositionActvity.class,
                new Intent(composition).putExtra("KEY_TRAIN_NUMBER", "12621")).setup().get();
        final LinearLayout longRows = longTrain.findViewById(R.id.coachRowContainer);
        PlatformLocatorActivityTest.waitFor(() -> longRows.getChildCount() > 1);
        View last = longRows.getChildAt(longRows.getChildCount() - 1);
        assertEquals("SLR", ((TextView) last.findViewById(R.id.coach_number)).getText().toString());
        last.requestRectangleOnScreen(new Rect(0, 0, last.getWidth(), last.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect onScreen = new Rect();
        assertTrue(last.getGlobalVisibleRect(onScreen) && onScreen.height() == last.getHeight());
    }

    @Test
    public void theSearchedTrainIsInTheFieldWhenTheScreenOpensAgain() throws Exception {
        TrainCoachPositionActivity search = Robolectric.buildActivity(TrainCoachPositionActivity.class, new Intent()).setup().get();
        ((TextView) search.findViewById(R.id.coach_train_name_or_number)).setText("12951");
        search.findViewById(R.id.coach_get_trains).performClick();
        PlatformLocatorActivityTest.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        TrainCoachPositionActivity again = Robolectric.buildActivity(TrainCoachPositionActivity.class, new Intent()).setup().get();
        assertEquals("12951", ((TextView) again.findViewById(R.id.coach_train_name_or_number)).getText().toString());
    }

    /** Seat map, opened from the home page on a phone's screen: the classes listed, one picked, its coach images shown. */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void seatMapListsClassesAndShowsAClassLayout() throws Exception {
        SeatMapActivity map = Robolectric.buildActivity(SeatMapActivity.class, new Intent()).setup().get();
        RecyclerView classes = map.findViewById(R.id.rv_seat_type);
        shadowOf(Looper.getMainLooper()).idle();
        // The screen holds the whole list: every header and class is shown.
        assertEquals(classes.getAdapter().getItemCount(), classes.getChildCount());
        View secondAc = classes.getLayoutManager().findViewByPosition(2);
        assertEquals("Second AC", ((TextView) secondAc.findViewById(R.id.tv_class_name)).getText().toString());
        secondAc.performClick();
        Intent layout = shadowOf(map).getNextStartedActivity();
        assertEquals(SeatLayOutActivity.class.getName(), layout.getComponent().getClassName());
        SeatLayOutActivity seats = Robolectric.buildActivity(SeatLayOutActivity.class, layout).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        CoachLayoutFragment fragment = (CoachLayoutFragment) seats.getSupportFragmentManager().findFragmentByTag(CoachLayoutFragment.CANONICAL_NAME);
        assertEquals(Arrays.asList("2a_1.png", "2a_2.png"), fragment.getArguments().getStringArrayList("KEY_IMAGES"));
    }

    /** The seat map on a high-density phone: each coach image is as wide as the screen, not several screens wide. */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void seatMapImagesAreAsWideAsAHighDensityScreen() throws Exception {
        SeatMapActivity map = Robolectric.buildActivity(SeatMapActivity.class, new Intent()).setup().get();
        RecyclerView classes = map.findViewById(R.id.rv_seat_type);
        shadowOf(Looper.getMainLooper()).idle();
        classes.getLayoutManager().findViewByPosition(2).performClick();
        SeatLayOutActivity seats = Robolectric.buildActivity(SeatLayOutActivity.class, shadowOf(map).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = seats.findViewById(R.id.webview);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains(" width=411px>"));
    }
}
